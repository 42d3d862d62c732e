/*
 * Reuses InfoPage's setup, then passes showPage the refund policy's title and text string
 * resources.
 */
package com.app.product.ama.activities;

import android.os.Bundle;

import com.app.product.ama.R;

public class RefundPolicy extends InfoPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(R.string.refund_title, R.string.refund_text);
    }
}
