/*
 * Shows the static about-us page by handing its title and body string resources to InfoPage's
 * shared layout.
 */
package com.app.product.ama.activities;

import android.os.Bundle;

import com.app.product.ama.R;

public class AboutUs extends InfoPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.string.about_us_title, R.string.about_us_text);
    }
}
