/*
 * Posts a typed text message, with the course and type extras, to the server's send_message.php
 * script. send checks and trims the input, shows a non-cancelable progress dialog and starts
 * SendTask. The task posts on a background thread, and onPostExecute closes the dialog, then
 * finishes on an "ok" reply or shows an error toast.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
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
 * Sends a text message to the students of the course passed in the extras.
 */
public class SendMessage extends AppCompatActivity {
    ProgressDialog dialog;
    EditText message;
    String course;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        Toolbar toolbar = findViewById(R.id.toolbar_sm);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.sm_title));

        course = getIntent().getStringExtra("course");
        // A missing extra gives type 0, which is sent as the text "0".
        type = getIntent().getIntExtra("type", 0);
        message = findViewById(R.id.sm_message);
    }

    public void send(View v) {
        // Trimmed first, so input of only spaces counts as empty, and the trimmed text is what
        // gets sent.
        String text = message.getText().toString().trim();
        if (text.isEmpty()) {
            message.setError("Enter a message");
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("Sending");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The text is read here on the UI thread and handed to the task, so the background work
        // never touches the EditText.
        new SendTask().execute(text);
    }

    private class SendTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            params.put("course", course);
            params.put("type", String.valueOf(type));
            params.put("message", strings[0]);
            // No try block is needed: sendPostRequest returns an empty string on failure, and that
            // fails the JSON parse in onPostExecute.
            return new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "send_message.php", params);
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Only res equal to ok, in any case, finishes the activity. Any other reply shows
                // the error toast and leaves the text in place for a retry.
                if (jsonObject.getString("res").equalsIgnoreCase("ok")) {
                    Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), "Error sending message. Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
