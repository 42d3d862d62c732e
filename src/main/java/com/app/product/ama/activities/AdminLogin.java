/*
 * Checks the admin ID and password on the device, then posts them on a background thread to
 * admin_login.php through RequestHandler and reads the "res" field of the JSON reply. LoginTask
 * shows a modal progress dialog while the request runs. On "ok" it hides the form and shows the
 * panel; any other reply or any error shows a failure toast. The panel's buttons are wired in
 * onCreate, and each one starts another admin screen, using intent extras to say which job to do.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Admin sign-in (admin_login.php); on success the form is replaced by the admin panel, whose
 * buttons open the admin-only screens.
 */
public class AdminLogin extends AppCompatActivity {

    EditText editTextId, editTextPassword;
    View form, panel;
    /**
     * Holds the dialog of the most recent request: it is created in LoginTask.onPreExecute and
     * dismissed in onPostExecute.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);

        Toolbar toolbar = findViewById(R.id.toolbar_admin_login);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.admin_login_title);

        editTextId = findViewById(R.id.admin_input_id);
        editTextPassword = findViewById(R.id.admin_input_password);
        form = findViewById(R.id.admin_form);
        panel = findViewById(R.id.admin_panel);

        findViewById(R.id.admin_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is trimmed but the password is sent exactly as typed, so any spaces
                // around it remain part of it.
                String id = editTextId.getText().toString().trim();
                String password = editTextPassword.getText().toString();
                // Only one error is shown at a time: an empty ID is reported first, and the
                // password is checked only when the ID is present.
                if (id.isEmpty()) {
                    editTextId.setError("Value is required");
                } else if (password.isEmpty()) {
                    editTextPassword.setError("Value is required");
                } else {
                    new LoginTask().execute(id, password);
                }
            }
        });

        findViewById(R.id.admin_btn_pricing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdminLogin.this, InfoPricing.class);
                // The "admin" flag tells InfoPricing it was opened from the admin panel.
                i.putExtra("admin", true);
                startActivity(i);
            }
        });
        findViewById(R.id.admin_btn_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdminLogin.this, AllCategories.class);
                // Mode 1 is passed on by AllCategories to SelectRegion for whichever category is
                // picked.
                i.putExtra("mode", 1);
                startActivity(i);
            }
        });
        // The three send buttons share one listener class and differ only in the source value
        // passed on: 1 for a message, 2 for a file, 3 for pictures.
        findViewById(R.id.admin_btn_send_message).setOnClickListener(new SendListener(1));
        findViewById(R.id.admin_btn_send_file).setOnClickListener(new SendListener(2));
        findViewById(R.id.admin_btn_send_pictures).setOnClickListener(new SendListener(3));
        findViewById(R.id.admin_btn_view_students).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdminLogin.this, SelectCourseViewStudent.class));
            }
        });
        findViewById(R.id.admin_btn_view_marks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdminLogin.this, SelectCourseViewMarks.class));
            }
        });
    }

    /**
     * Opens SelectCourseSendMessage with the stored source value as the "source" extra.
     */
    class SendListener implements View.OnClickListener {
        int source;

        SendListener(int source) {
            this.source = source;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(AdminLogin.this, SelectCourseSendMessage.class);
            i.putExtra("source", source);
            startActivity(i);
        }
    }

    private class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AdminLogin.this);
            dialog.setMessage("Loading");
            // Because the dialog cannot be cancelled, it stays up until onPostExecute dismisses
            // it, and the login button cannot be pressed again in the meantime.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> data = new HashMap<>();
            data.put("id", strings[0]);
            data.put("password", strings[1]);
            // Any network or JSON failure, including a reply without "res", becomes an empty
            // string, which onPostExecute treats as a failed login.
            try {
                String json = new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "admin_login.php", data);
                return new JSONObject(json).getString("res");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String res) {
            dialog.dismiss();
            // The comparison ignores case, so "OK" and "ok" both open the panel.
            if (res.equalsIgnoreCase("ok")) {
                form.setVisibility(View.GONE);
                panel.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(AdminLogin.this, "Login failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
