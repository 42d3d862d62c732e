/*
 * Shows an intro screen with a toolbar whose back arrow finishes it. Its proceed handler starts
 * BecomeMember and leaves this screen on the back stack, so leaving the form returns here.
 */
package com.app.product.ama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;

/**
 * Explains the free-membership offer and continues to the membership form.
 */
public class BecomeMemberIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_member_intro);

        Toolbar toolbar = findViewById(R.id.toolbar_bmi);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.bmi_title));
    }

    /**
     * Takes the clicked View so it can serve as a button's click handler; it does not finish this
     * activity, so going back from the form returns here.
     */
    public void proceed(View v) {
        startActivity(new Intent(this, BecomeMember.class));
    }
}
