/*
 * Shows the contact-us page by handing its title and body string resources to InfoPage's shared
 * layout.
 */
package com.app.product.ama.activities;

import android.os.Bundle;

import com.app.product.ama.R;

public class ContactUs extends InfoPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.string.contact_us_title, R.string.contact_us_text);
    }
}
