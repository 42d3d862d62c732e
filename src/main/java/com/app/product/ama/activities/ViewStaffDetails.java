/*
 * Shows a staff member's name, login ID or contact, password and reference code, all read from the
 * launching Intent with no network call. Each value sits under its label on a new line.
 * showMembers opens ViewMatchedProfiles and passes the reference code as the extra named
 * reference.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;

public class ViewStaffDetails extends AppCompatActivity {
    String name;
    String contact;
    int serial;
    String reference;
    String password;
    ProgressDialog dialog;
    TextView textViewName;
    TextView textViewID;
    TextView textViewPassword;
    TextView textViewRef;

    void showDialog(String message) {
        dialog = new ProgressDialog(ViewStaffDetails.this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_s_details);
        Toolbar toolbar = findViewById(R.id.toolbar_view_student_details);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle("Staff Details");

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        contact = intent.getStringExtra("contact");
        // serial defaults to 0 when the Intent lacks it.
        serial = intent.getIntExtra("serial", 0);
        reference = intent.getStringExtra("reference");
        password = intent.getStringExtra("password");

        textViewName = findViewById(R.id.textview_bname);
        textViewID = findViewById(R.id.textview_bcontact);
        textViewPassword = findViewById(R.id.textview_bpassword);
        textViewRef = findViewById(R.id.textview_breference);

        // String concatenation turns any missing extra into the text null under its label.
        textViewName.setText("Name:\n" + name);
        textViewID.setText("Login ID/Contact:\n" + contact);
        textViewPassword.setText("Password:\n" + password);
        textViewRef.setText("Reference Code:\n" + reference);
    }

    /**
     * Forwards only the reference code; the next screen gets nothing else from here.
     */
    public void showMembers(View view) {
        Intent intent = new Intent(this, ViewMatchedProfiles.class);
        intent.putExtra("reference", reference);
        startActivity(intent);

    }
}
