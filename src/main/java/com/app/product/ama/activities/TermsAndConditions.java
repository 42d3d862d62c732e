/*
 * Reuses InfoPage's setup, then passes showPage the terms and conditions title and text string
 * resources.
 */
package com.app.product.ama.activities;

import android.os.Bundle;

import com.app.product.ama.R;

public class TermsAndConditions extends InfoPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.string.terms_title, R.string.terms_text);
    }
}
