/*
 * Shows the disclaimer page by handing its title and body string resources to InfoPage's shared
 * layout.
 */
package com.app.product.ama.activities;

import android.os.Bundle;

import com.app.product.ama.R;

public class Disclaimer extends InfoPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.string.disclaimer_title, R.string.disclaimer_text);
    }
}
