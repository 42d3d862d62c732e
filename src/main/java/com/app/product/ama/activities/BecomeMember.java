/*
 * Collects a business's membership request and posts it to register_member.php. On creation it
 * starts two independent loads: categories from the Firestore categories document, and states from
 * get_states.php over Volley. Picking a state then fetches that state's cities from
 * get_cities.php. Spinner positions index the id lists directly, and submit rejects position 0 in
 * every spinner. The request itself runs on an AsyncTask: an "ok" reply closes the screen, "dup"
 * keeps it open with a notice, and anything else shows a generic error.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.app.product.ama.utilities.RequestHandler;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Membership request form: business details, category, city and plan, posted to
 * register_member.php. The membership becomes active once the payment is confirmed.
 */
public class BecomeMember extends AppCompatActivity {
    /**
     * Plan spinner positions 1 to 4 map to PLANS[position - 1]; for example, position 3 sends a
     * 6-month pkg. Position 0 is the spinner's prompt and is rejected before this array is
     * indexed.
     */
    static final int[] PLANS = {1, 3, 6, 12};

    /**
     * Shared by showDialog and every callback that dismisses it; each showDialog call replaces the
     * reference with a new dialog.
     */
    ProgressDialog dialog;
    EditText ename, eaddress, eemail;
    Spinner category, state, city, plan;
    // Index 0 of every list is the placeholder, so spinner position i maps to index i.
    ArrayList<String> categories = new ArrayList<>();
    ArrayList<Long> category_id = new ArrayList<>();
    ArrayList<String> states = new ArrayList<>();
    ArrayList<Integer> state_id = new ArrayList<>();
    ArrayList<String> cities = new ArrayList<>();
    ArrayList<Integer> city_id = new ArrayList<>();
    /**
     * Read from shared preferences in onCreate and sent with the request; if a key is unset, the
     * default given there is used.
     */
    String uid, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_member);

        Toolbar toolbar = findViewById(R.id.toolbar_bm);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.bm_title));

        SharedPreferences preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        uid = preferences.getString(getString(R.string.key_stu_uid), "");
        phone = preferences.getString(getString(R.string.key_stu_contact), "");

        ename = findViewById(R.id.bm_name);
        eaddress = findViewById(R.id.bm_address);
        eemail = findViewById(R.id.bm_email);
        category = findViewById(R.id.bm_category);
        state = findViewById(R.id.bm_state);
        city = findViewById(R.id.bm_city);
        plan = findViewById(R.id.bm_plan);

        // The category list starts with only the prompt, so the spinner is usable before Firestore
        // replies and position 0 is never a real category.
        categories.add("Select category");
        category_id.add(0L);
        category.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, categories));
        // Until a state is chosen, the city spinner shows a single prompt row, and submit rejects
        // its position 0.
        city.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new String[]{"Select State first"}));

        // Both loads run concurrently, and only the state load shows a progress dialog, so the
        // categories may arrive before or after that dialog closes.
        loadCategories();
        loadStates();
    }

    /**
     * The dialog cannot be cancelled or dismissed by touching outside it, so the user waits until
     * the matching response or error callback dismisses it.
     */
    void showDialog(String mssg) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(mssg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    void loadCategories() {
        FirebaseFirestore.getInstance().collection("categories").document("all_categories").get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // A missing field gives a null list and the loop throws, which lands in
                        // the catch with the same toast as a failed fetch.
                        try {
                            List<Long> ids = (List<Long>) documentSnapshot.get("id");
                            List<String> titles = (List<String>) documentSnapshot.get("title");
                            for (int i = 0; i < ids.size(); i++) {
                                // Entries are appended after the prompt, so Firestore entry i
                                // lands at list index i + 1, matching spinner position i + 1.
                                category_id.add(ids.get(i));
                                categories.add(titles.get(i));
                            }
                            // A new adapter is set so the spinner shows the entries added after
                            // the initial prompt.
                            category.setAdapter(new ArrayAdapter<String>(BecomeMember.this, android.R.layout.simple_dropdown_item_1line, categories));
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Error loading categories", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), "Error loading categories", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    void loadStates() {
        showDialog("Loading");
        String url = getString(R.string.host_addr) + "get_states.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog closes whether or not the reply parses.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any res other than "ok" is treated as a server error and leaves the state
                    // spinner without entries.
                    if (jsonObject.getString("res").equalsIgnoreCase("ok")) {
                        JSONArray j_state_id = jsonObject.getJSONArray("state_id");
                        JSONArray j_state_name = jsonObject.getJSONArray("state_name");
                        // The lists are rebuilt rather than appended to, so reloading never
                        // duplicates entries; the prompt goes in first at index 0.
                        states = new ArrayList<>();
                        state_id = new ArrayList<>();
                        state_id.add(0);
                        states.add("Select");
                        for (int i = 0; i < j_state_id.length(); i++) {
                            state_id.add(j_state_id.getInt(i));
                            states.add(j_state_name.getString(i));
                        }
                        state.setAdapter(new ArrayAdapter<String>(BecomeMember.this, android.R.layout.simple_dropdown_item_1line, states));
                        // Position 0 is the prompt and resets the city list. Any other position
                        // looks up the state id at the same index; for example, position 2 loads
                        // cities for state_id.get(2), the second state from the server.
                        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (position == 0) {
                                    city.setAdapter(new ArrayAdapter<String>(BecomeMember.this, android.R.layout.simple_dropdown_item_1line, new String[]{"Select State first"}));
                                } else {
                                    loadCities(String.valueOf(state_id.get(position)));
                                }
                            }

                            // Does nothing, so the city list keeps whatever it last showed.
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Error connecting to server!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting to server", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error connecting to server", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // get_states.php is sent an empty POST body.
                return new HashMap<>();
            }
        };
        queue.add(sr);
    }

    /**
     * On success this replaces the city spinner's adapter, which moves its selection back to the
     * prompt, so choosing a new state forces a new city choice.
     */
    void loadCities(final String id) {
        showDialog("Loading");
        String url = getString(R.string.host_addr) + "get_cities.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("res").equalsIgnoreCase("ok")) {
                        JSONArray j_city_id = jsonObject.getJSONArray("city_id");
                        JSONArray j_city_name = jsonObject.getJSONArray("city_name");
                        cities = new ArrayList<>();
                        city_id = new ArrayList<>();
                        city_id.add(0);
                        cities.add("Select");
                        for (int i = 0; i < j_city_id.length(); i++) {
                            city_id.add(j_city_id.getInt(i));
                            cities.add(j_city_name.getString(i));
                        }
                        city.setAdapter(new ArrayAdapter<String>(BecomeMember.this, android.R.layout.simple_dropdown_item_1line, cities));
                    } else {
                        Toast.makeText(getApplicationContext(), "Error connecting to server!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting to server", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error connecting to server", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // The state id is taken from state_id at the selected position and passed in as a
                // string.
                params.put("state_id", id);
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Checks run in order and stop at the first problem: name, then address, then category, then
     * state and city together, then plan. The email is sent without any check.
     */
    public void submit(View v) {
        String name = ename.getText().toString().trim();
        String address = eaddress.getText().toString().trim();
        if (name.isEmpty()) {
            ename.setError("Enter business name");
            return;
        }
        if (address.isEmpty()) {
            eaddress.setError("Enter address");
            return;
        }
        // Using <= 0 rejects both the prompt at position 0 and the -1 a spinner reports when
        // nothing is selected.
        if (category.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Select a category", Toast.LENGTH_SHORT).show();
            return;
        }
        if (state.getSelectedItemPosition() <= 0 || city.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Select both state and city", Toast.LENGTH_SHORT).show();
            return;
        }
        if (plan.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Select a plan", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("name", name);
        params.put("address", address);
        params.put("email", eemail.getText().toString().trim());
        params.put("phone", phone);
        // Spinner positions index the id lists directly because both start with the prompt; for
        // example, position 2, the second real category, sends category_id.get(2).
        params.put("cat", String.valueOf(category_id.get(category.getSelectedItemPosition())));
        params.put("city_id", String.valueOf(city_id.get(city.getSelectedItemPosition())));
        params.put("pkg", String.valueOf(PLANS[plan.getSelectedItemPosition() - 1]));

        // The dialog is shown here on the main thread and dismissed in onPostExecute.
        showDialog("Submitting");
        new RegisterTask().execute(params);
    }

    private class RegisterTask extends AsyncTask<HashMap<String, String>, Void, String> {
        @Override
        protected String doInBackground(HashMap<String, String>... maps) {
            // Runs on a background thread and returns the raw reply unparsed, so all JSON handling
            // happens in onPostExecute.
            return new RequestHandler().sendPostRequest(getString(R.string.host_addr) + "register_member.php", maps[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            try {
                // A reply that is not JSON or lacks "res" throws and falls through to the generic
                // error toast below, as does any res other than "ok" or "dup".
                String res = new JSONObject(s).getString("res");
                if (res.equalsIgnoreCase("ok")) {
                    Toast.makeText(getApplicationContext(), "Membership request submitted. Your membership becomes active once the payment is confirmed.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } else if (res.equalsIgnoreCase("dup")) {
                    Toast.makeText(getApplicationContext(), "A membership request already exists for your account.", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), "Error contacting server. Please try after some time", Toast.LENGTH_SHORT).show();
        }
    }
}
