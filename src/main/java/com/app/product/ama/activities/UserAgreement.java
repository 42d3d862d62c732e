/*
 * Shows the user agreement with a back toolbar. The accept button records acceptance in the "fr"
 * preferences and replaces the whole task with Login.
 */
package com.app.product.ama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;

public class UserAgreement extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        Toolbar toolbar = findViewById(R.id.toolbar_agreement);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.agreement_title);

        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes the flag to disk asynchronously but updates the in-memory
                // preferences at once, so later reads in this process see it.
                getSharedPreferences("fr", MODE_PRIVATE).edit().putBoolean("accept", true).apply();
                Intent home = new Intent(UserAgreement.this, Login.class);
                // CLEAR_TASK needs NEW_TASK alongside it. Together they drop this screen from the
                // back stack, so pressing back from Login cannot return here.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
            }
        });
    }
}
