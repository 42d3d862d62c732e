/*
 * Collects a user's partner search criteria from a form and posts them to the server.
 * registerButtonHandler takes a View so it can act as a button click handler; it checks every
 * field, copies the accepted values into String fields, and only when all required ones pass calls
 * finalCreate. finalCreate shows the loading view and starts FinalUpload, which sends those fields
 * with the stored uid on a background thread and reports the result in a toast.
 */
package com.app.product.ama.activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class MatrimonialMatchCriteria extends AppCompatActivity {

    EditText editTextMinAge;
    EditText editTextMaxAge;
    EditText editTextCity;
    EditText editTextMinFeet;
    EditText editTextMinInches;
    EditText editTextMaxFeet;
    EditText editTextMaxInches;
    Spinner spinnerGender;
    Spinner spinnerReligion;
    Spinner spinnerCountry;
    Spinner spinnerMaritalStatus;
    Spinner spinnerEducation;
    Spinner spinnerJob;
    Spinner spinnerBodyType;
    Spinner spinnerSkinTone;
    Spinner spinnerFamilyType;
    SharedPreferences preferences;
    String uid;
    LinearLayout loading;
    /**
     * These fields are written only when their input passes validation and are read later by
     * FinalUpload, so the upload uses values from the most recent fully valid press.
     */
    String min_age;
    String max_age;
    String country_sel;
    String city;
    String religion;
    String marital_status;
    String gender;
    String family_type;
    String job_type;
    String minFeet;
    String minInches;
    String maxFeet;
    String maxInches;
    String education_type;
    String body_type;
    String skin_tone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match_criteria);

        final Toolbar toolbar = findViewById(R.id.toolbar_register);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTitle("Your Partner Criteria");

        loading = findViewById(R.id.loading);

        preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        // An empty string is used when no uid was stored, and it is sent unchanged.
        uid = preferences.getString(getString(R.string.key_stu_uid), "");


        editTextMinAge = findViewById(R.id.mat_input_min_age);
        editTextMaxAge = findViewById(R.id.mat_input_max_age);
        editTextCity = findViewById(R.id.mat_input_region);
        editTextMinFeet = findViewById(R.id.mat_min_height_feet);
        editTextMaxFeet = findViewById(R.id.mat_max_height_feet);
        editTextMinInches = findViewById(R.id.mat_min_height_inches);
        editTextMaxInches = findViewById(R.id.mat_max_height_inches);

        spinnerGender = findViewById(R.id.mat_gender);
        spinnerReligion = findViewById(R.id.mat_religion);
        spinnerCountry = findViewById(R.id.mat_country);
        spinnerMaritalStatus = findViewById(R.id.mat_marital_status);
        spinnerEducation = findViewById(R.id.mat_edu_level);
        spinnerJob = findViewById(R.id.mat_job_type);
        spinnerBodyType = findViewById(R.id.mat_body_type);
        spinnerSkinTone = findViewById(R.id.mat_skin_tone);
        spinnerFamilyType = findViewById(R.id.mat_family_type);

    }

    /**
     * Checks run in sequence without returning early, so one press marks every empty text field
     * and can queue a toast for each unselected spinner; for spinners, position 0 counts as no
     * choice.
     */
    public void registerButtonHandler(View view) {
        boolean validated = true;
        // length() counts characters, so a field holding only spaces passes this check.
        if (editTextMinAge.length() == 0) {
            editTextMinAge.setError("Min Age is required");
            validated = false;
        } else {
            editTextMinAge.setError(null);
            min_age = editTextMinAge.getText().toString();
        }
        if (editTextMaxAge.length() == 0) {
            editTextMaxAge.setError("Max Age is required");
            validated = false;
        } else {
            editTextMaxAge.setError(null);
            max_age = editTextMaxAge.getText().toString();
        }
        if (spinnerGender.getSelectedItemPosition() == 0) {
            Toast.makeText(MatrimonialMatchCriteria.this, "Please specify gender!", Toast.LENGTH_SHORT).show();
            validated = false;
        } else {
            gender = spinnerGender.getSelectedItem().toString();
        }
        if (spinnerReligion.getSelectedItemPosition() == 0) {
            Toast.makeText(MatrimonialMatchCriteria.this, "Please specify religion!", Toast.LENGTH_SHORT).show();
            validated = false;
        } else {
            religion = spinnerReligion.getSelectedItem().toString();
        }

        if (spinnerCountry.getSelectedItemPosition() == 0) {
            Toast.makeText(MatrimonialMatchCriteria.this, "Please specify country!", Toast.LENGTH_SHORT).show();
            validated = false;
        } else {
            country_sel = spinnerCountry.getSelectedItem().toString();
        }
        if (editTextCity.length() == 0) {
            editTextCity.setError("Please specify city!");
            validated = false;
        } else {
            editTextCity.setError(null);
            city = editTextCity.getText().toString();
        }
        if (spinnerMaritalStatus.getSelectedItemPosition() == 0) {
            Toast.makeText(MatrimonialMatchCriteria.this, "Please specify marital status!", Toast.LENGTH_SHORT).show();
            validated = false;
        } else {
            marital_status = spinnerMaritalStatus.getSelectedItem().toString();
        }
        if (spinnerEducation.getSelectedItemPosition() == 0) {
            Toast.makeText(MatrimonialMatchCriteria.this, "Please specify education!", Toast.LENGTH_SHORT).show();
            validated = false;
        } else if (spinnerEducation.getSelectedItemPosition() == 2) {
            education_type = spinnerEducation.getSelectedItem().toString();
        } else {
            education_type = spinnerEducation.getSelectedItem().toString();
        }
        if (spinnerJob.getSelectedItemPosition() == 0) {
            Toast.makeText(MatrimonialMatchCriteria.this, "Please specify job!", Toast.LENGTH_SHORT).show();
            validated = false;
        } else if (spinnerJob.getSelectedItemPosition() == 2) {
            job_type = spinnerJob.getSelectedItem().toString();
        } else {
            job_type = spinnerJob.getSelectedItem().toString();
        }
        if (editTextMinFeet.length() == 0) {
            editTextMinFeet.setError("Min height is required");
            validated = false;
        } else {
            editTextMinFeet.setError(null);
            minFeet = editTextMinFeet.getText().toString();
        }
        // Inches are required even for whole feet; the error text tells the user to enter 0.
        if (editTextMinInches.length() == 0) {
            editTextMinInches.setError("Please specify min height! Enter 0 for no input in inches");
            validated = false;
        } else {
            editTextMinInches.setError(null);
            minInches = editTextMinInches.getText().toString();
        }
        if (editTextMaxFeet.length() == 0) {
            editTextMaxFeet.setError("Max height is required");
            validated = false;
        } else {
            editTextMaxFeet.setError(null);
            maxFeet = editTextMaxFeet.getText().toString();
        }
        if (editTextMaxInches.length() == 0) {
            editTextMaxInches.setError("Please specify max height! Enter 0 for no input in inches");
            validated = false;
        } else {
            editTextMaxInches.setError(null);
            maxInches = editTextMaxInches.getText().toString();
        }
        if (spinnerBodyType.getSelectedItemPosition() == 0) {
            Toast.makeText(MatrimonialMatchCriteria.this, "Please specify your body build type!", Toast.LENGTH_SHORT).show();
            validated = false;
        } else {
            body_type = spinnerBodyType.getSelectedItem().toString();
        }
        if (spinnerSkinTone.getSelectedItemPosition() == 0) {
            Toast.makeText(MatrimonialMatchCriteria.this, "Please specify the skin tone!", Toast.LENGTH_SHORT).show();
            validated = false;
        } else {
            skin_tone = spinnerSkinTone.getSelectedItem().toString();
        }
        // Family type is the only optional spinner: position 0 becomes an empty string instead of
        // failing validation.
        if (spinnerFamilyType.getSelectedItemPosition() == 0) {
            family_type = "";
        } else {
            family_type = spinnerFamilyType.getSelectedItem().toString();
        }

        // A single failed check blocks the upload; the fields already copied stay set until the
        // next press.
        if (validated)
            finalCreate();
    }

    void finalCreate() {
        // The loading view is shown here on the UI thread and hidden again only in onPostExecute.
        loading.setVisibility(View.VISIBLE);
        new FinalUpload().execute();
    }

    /**
     * Runs the network request off the UI thread and maps its result to 1 for success or -1 for
     * anything else.
     */
    private class FinalUpload extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String[] strings) {

            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("uid", uid);
                data.put("country", country_sel);
                data.put("city", city);
                // Feet and inches are joined as text with a dot, not converted to a decimal value;
                // 5 and 7 give "5.7", and 5 and 10 give "5.10".
                data.put("min_height", minFeet + "." + minInches);
                data.put("max_height", maxFeet + "." + maxInches);
                // The chosen gender is sent as the "looking_for" value.
                data.put("looking_for", gender);
                data.put("religion", religion);
                data.put("marital_status", marital_status);
                data.put("education_type", education_type);
                data.put("job_type", job_type);
                data.put("body_type", body_type);
                data.put("skin_tone", skin_tone);
                data.put("family_type", family_type);
                data.put("min_age", min_age);
                data.put("max_age", max_age);

                RequestHandler rh = new RequestHandler();
                // The endpoint is the host address string resource with the script name appended;
                // the reply must be a JSON object with a "res" field.
                String replyJson = rh.sendPostRequest(getString(R.string.host_addr) + "add_criteria.php", data);
                Log.d("log_json", replyJson);
                JSONObject jsonObject = new JSONObject(replyJson);

                // The match is case-insensitive, so "ok" and "OK" both count as success.
                if (jsonObject.getString("res").equalsIgnoreCase("OK"))
                    return 1;


            } catch (Exception ignored) {

            }
            // Reached on a res other than OK, on a reply that is not JSON, or on any exception
            // during the request, all of which are swallowed.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The loading view is hidden before the outcome is checked, so it clears on success
            // and on failure.
            loading.setVisibility(View.GONE);

            // Only 1 counts as saved; every other value shows the server error toast, which the
            // user can answer by pressing the button again to retry.
            if (integer == 1) {
                Toast.makeText(getApplicationContext(), "Search Criteria Saved", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "Error contacting server. Please try after some time", Toast.LENGTH_SHORT).show();

            }
        }
    }

}
