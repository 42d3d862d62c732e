/*
 * Works only as a loader. onCreate shows a progress dialog and starts GetProfileTask at once,
 * which posts the uid extra to member_profile.php off the main thread. On an "ok" reply,
 * onPostExecute copies the record's serial, name, address, category and rating into extras and
 * opens ViewProviderDetails. On any other reply or a parse error it shows a toast. Either way this
 * activity then finishes.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Looks up the signed-in member's provider record and shows it in ViewProviderDetails.
 */
public class ViewProfileMember extends AppCompatActivity {
    ProgressDialog dialog;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile_member);

        Toolbar toolbar = findViewById(R.id.toolbar_vpm);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.vpm_title));

        uid = getIntent().getStringExtra("uid");
        // A missing extra is sent as an empty uid instead of null.
        if (uid == null)
            uid = "";

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Shown before the task starts and not cancelable, so only onPostExecute dismisses it.
        dialog.show();
        new GetProfileTask().execute();
    }

    private class GetProfileTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            return new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "member_profile.php", params);
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("res").equalsIgnoreCase("ok")) {
                    Intent intent = new Intent(ViewProfileMember.this, ViewProviderDetails.class);
                    // getInt and getString throw when a key is missing or of the wrong type, which
                    // falls to the catch below and its toast.
                    intent.putExtra("serial", jsonObject.getInt("serial"));
                    intent.putExtra("name", jsonObject.getString("name"));
                    intent.putExtra("address", jsonObject.getString("address"));
                    intent.putExtra("cat", jsonObject.getInt("category"));
                    // rating is optional: a missing value becomes 0f rather than an error.
                    intent.putExtra("rating", (float) jsonObject.optDouble("rating", 0));
                    // mode 1: the member's own page, rating is not offered.
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Error fetching profile from server!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fetching profile from server!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Runs on every path, so going back from ViewProviderDetails skips this screen, and
            // after an error the user lands on the previous screen.
            finish();
        }
    }
}
