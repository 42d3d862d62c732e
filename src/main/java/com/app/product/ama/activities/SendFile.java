/*
 * Picks one file through the system content picker and uploads it, Base64-encoded, to the server's
 * send_file.php script. onActivityResult stores the chosen Uri and a display name. send then shows
 * a blocking progress dialog and starts SendTask, which reads and posts the file off the main
 * thread. onPostExecute finishes the activity on an "ok" reply or shows an error toast.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Sends a chosen file, Base64-encoded, to the students of the course passed in the extras.
 */
public class SendFile extends AppCompatActivity {
    /**
     * Shared between the UI thread and SendTask: send creates dialog before the task starts,
     * onActivityResult fills fileUri and name, and the task reads both while it runs.
     */
    ProgressDialog dialog;
    TextView fileName;
    String course;
    int type;
    Uri fileUri;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_file);

        Toolbar toolbar = findViewById(R.id.toolbar_sf);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getScreenTitle());

        course = getIntent().getStringExtra("course");
        type = getIntent().getIntExtra("type", 0);
        fileName = findViewById(R.id.sf_name);
    }

    /**
     * Hook read by onCreate. SendPictures overrides it and getMimeType, so the flow itself is
     * shared.
     */
    String getScreenTitle() {
        return getString(R.string.sf_title);
    }

    String getMimeType() {
        return "*/*";
    }

    /**
     * Request code 1 is what onActivityResult checks for, so the two must change together.
     */
    public void choose(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(getMimeType());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri leaves the earlier selection untouched.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            fileUri = data.getData();
            name = null;
            Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // getColumnIndex gives -1 when the provider has no display name column, and
                // moveToFirst is false on an empty cursor; either case leaves name null.
                if (index >= 0 && cursor.moveToFirst())
                    name = cursor.getString(index);
                cursor.close();
            }
            if (name == null)
                name = fileUri.getLastPathSegment();
            fileName.setText(name);
        }
    }

    public void send(View v) {
        if (fileUri == null) {
            Toast.makeText(this, "Choose a file first", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("Sending");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        new SendTask().execute();
    }

    private class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                InputStream in = getContentResolver().openInputStream(fileUri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1, so the whole file is held in memory
                // before encoding.
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                in.close();

                HashMap<String, String> params = new HashMap<>();
                params.put("course", course);
                params.put("type", String.valueOf(type));
                params.put("name", name);
                // NO_WRAP keeps the Base64 text free of line breaks. Every 3 bytes become 4
                // characters, so a 3000-byte file is sent as 4000 characters.
                params.put("file", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                return new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "send_file.php", params);
            } catch (Exception e) {
                e.printStackTrace();
                // Any read or send failure yields an empty string, which the JSON parse in
                // onPostExecute rejects, leading to the error toast.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Only a res of ok, in any case, finishes the activity. A missing res, another
                // value or unparsable text keeps it open for a retry.
                if (jsonObject.getString("res").equalsIgnoreCase("ok")) {
                    Toast.makeText(getApplicationContext(), "File sent", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), "Error sending file. Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
