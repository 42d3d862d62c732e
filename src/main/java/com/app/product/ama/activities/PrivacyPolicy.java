/*
 * Reuses InfoPage's setup, then passes showPage the privacy policy's title and text string
 * resources.
 */
package com.app.product.ama.activities;

import android.os.Bundle;

import com.app.product.ama.R;

public class PrivacyPolicy extends InfoPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.string.privacy_title, R.string.privacy_text);
    }
}
