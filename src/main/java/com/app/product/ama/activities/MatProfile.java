/*
 * Loads the signed-in user's matrimonial profile in two stages. First, check_mat_profile.php is
 * posted the stored uid and returns the name, gender and a numeric status. Only after a successful
 * reply is the photo URL read from the Firestore mat_profile document keyed by the same uid. The
 * gender from the first stage chooses the placeholder drawable shown before and during the photo
 * load, so the two steps must run in that order. Two button handlers open the match-criteria and
 * matched-profiles screens.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.product.ama.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's own matrimonial profile: name, gender, approval status and photo, and the
 * way to the match criteria and the matched profiles.
 */
public class MatProfile extends AppCompatActivity {
    ProgressDialog dialog;
    ImageView image;
    TextView tname, tgender, tstatus;
    /**
     * Read once in onCreate and used both as the POST parameter and as the Firestore document id.
     */
    String uid;
    /**
     * Set from the server reply before placeholder() is first called in checkProfile.
     */
    String gender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mat_profile);

        Toolbar toolbar = findViewById(R.id.toolbar_mp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.mp_title));

        SharedPreferences preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        uid = preferences.getString(getString(R.string.key_stu_uid), "");

        image = findViewById(R.id.mp_image);
        tname = findViewById(R.id.mp_name);
        tgender = findViewById(R.id.mp_gender);
        tstatus = findViewById(R.id.mp_status);

        checkProfile();
    }

    void checkProfile() {
        // The dialog cannot be cancelled or dismissed by touching outside it, so it stays up until
        // the response or error callback dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String url = getString(R.string.host_addr) + "check_mat_profile.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed reply still closes the dialog.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("res").equalsIgnoreCase("ok")) {
                        gender = jsonObject.getString("gender");
                        // getInt throws if status is missing or not a number, which lands in the
                        // catch with the same toast as a bad res.
                        int status = jsonObject.getInt("status");
                        tname.setText(jsonObject.getString("name"));
                        tgender.setText(gender);
                        // Only 0, 1 and 2 have labels; any other status leaves the status text as
                        // the layout set it.
                        if (status == 0)
                            tstatus.setText("Awaiting approval");
                        else if (status == 1)
                            tstatus.setText("Active");
                        else if (status == 2)
                            tstatus.setText("Blacklisted");
                        // The gender-based placeholder is shown at once, and loadImage replaces it
                        // only if the Firestore document has a url.
                        image.setImageResource(placeholder());
                        loadImage();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error getting data from server!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error getting data from server!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error getting data from server!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Case-insensitive: "Male" or "MALE" gives the male drawable, and any other gender value gives
     * the female one.
     */
    int placeholder() {
        return gender.equalsIgnoreCase("male") ? R.drawable.ic_mat_profile_male : R.drawable.ic_mat_profile_female;
    }

    /**
     * Called only after the profile reply has succeeded, so gender is already set for the
     * placeholder Glide shows while loading.
     */
    void loadImage() {
        FirebaseFirestore.getInstance().collection("mat_profile").document(uid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // nothing is loaded once the screen has closed
                        if (documentSnapshot != null && documentSnapshot.getString("url") != null && !isDestroyed()) {
                            // centerCrop fills the image view by cropping the photo rather than
                            // letterboxing it.
                            Glide.with(MatProfile.this)
                                    .load(documentSnapshot.getString("url"))
                                    .centerCrop()
                                    .placeholder(placeholder())
                                    .into(image);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed read only shows a toast; the gender placeholder set earlier
                        // stays in place.
                        Toast.makeText(MatProfile.this, "Error loading profile image!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Both handlers take the clicked View so they can be bound as click handlers, and each starts
     * its screen without closing this one.
     */
    public void openCriteria(View v) {
        startActivity(new Intent(this, MatrimonialMatchCriteria.class));
    }

    public void openMatches(View v) {
        startActivity(new Intent(this, ViewMatchedProfiles.class));
    }
}
