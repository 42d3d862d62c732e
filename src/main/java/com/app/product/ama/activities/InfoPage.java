package com.app.product.ama.activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;

/**
 * Shared body of the static text pages (AboutUs, ContactUs, TermsAndConditions, RefundPolicy,
 * PrivacyPolicy, Disclaimer): a toolbar with back and one text from strings.
 */
public abstract class InfoPage extends AppCompatActivity {

    void showPage(int title, int text) {
        setContentView(R.layout.activity_info_page);

        Toolbar toolbar = findViewById(R.id.toolbar_info);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(title);

        TextView textView = findViewById(R.id.info_text);
        textView.setText(text);
    }
}
