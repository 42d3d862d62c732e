/*
 * Lets a user choose a state and then a city before moving on to ViewListProviders for a category
 * passed in by the caller. On creation it reads the stored user id and the intent extras, queues a
 * visit record, and requests the state list. When the states arrive, a state listener is installed
 * that fetches that state's cities. All requests share one Volley queue, which is stopped when the
 * screen is destroyed. Names and ids are kept in parallel lists whose index 0 is a "Select"
 * placeholder, so a spinner position indexes both lists directly.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.product.ama.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectRegion extends AppCompatActivity {
    ProgressDialog dialog;
    Spinner state, city;
    /**
     * states/state_id and cities/city_id are parallel lists filled together, where entry i of the
     * names list belongs to entry i of the ids list.
     */
    ArrayList<String> states = new ArrayList<>();
    ArrayList<String> cities = new ArrayList<>();
    ArrayList<Integer> state_id = new ArrayList<>();
    ArrayList<Integer> city_id = new ArrayList<>();
    SharedPreferences preferences;
    String uid;
    int cat, mode;
    String cat_name, image;
    RequestQueue queue; // shared by the requests of this screen, stopped with it

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_city);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.setTitle("Select Region");

        preferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        uid = preferences.getString(getString(R.string.key_stu_uid), "");

        state = findViewById(R.id.state);
        city = findViewById(R.id.city);

        // The category arrives as a long extra with a default of 0 and is narrowed to int. proceed
        // forwards it to ViewListProviders as an int extra.
        cat = (int) getIntent().getLongExtra("cat", 0);
        mode = getIntent().getIntExtra("mode", 0);
        cat_name = getIntent().getStringExtra("cat_name");
        image = getIntent().getStringExtra("image");

        queue = Volley.newRequestQueue(this);
        // The visit record and the state request go onto the same queue. Neither waits for the
        // other.
        addVisit();

        getStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // after the screen is gone.
        queue.stop();
    }

    /**
     * getStates and getCities both store their dialog here, and their response and error callbacks
     * dismiss whatever dialog the field then holds.
     */
    void showDialog(String msg) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts the user id and category name to add_visits.php. The reply is parsed but changes
     * nothing on screen, and network errors are ignored.
     */
    public void addVisit() {

        String url = getString(R.string.host_addr) + "add_visits.php";
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("res");

                    if (res.equalsIgnoreCase("ok")) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("data", cat_name);
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Loads all states with an empty POST. A successful reply rebuilds the state lists, attaches
     * the state listener, and resets the city spinner to its hint entry.
     */
    public void getStates() { //for getting states

        showDialog("Loading");

        String url = getString(R.string.host_addr) + "get_states.php";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("res");

                    if (res.equalsIgnoreCase("ok")) {
                        JSONArray j_state_id = jsonObject.getJSONArray("state_id");
                        JSONArray j_state_name = jsonObject.getJSONArray("state_name");
                        states = new ArrayList<>();
                        state_id = new ArrayList<>();
                        // The placeholder keeps spinner positions aligned with the ids. For
                        // example, ids [4, 7] and names [A, B] give state_id [0, 4, 7] and states
                        // [Select, A, B], so choosing position 2 requests the cities of state 7.
                        state_id.add(0);
                        states.add("Select");
                        for (int i = 0; i < j_state_id.length(); i++) {
                            state_id.add(j_state_id.getInt(i));
                            states.add(j_state_name.getString(i));
                        }

                        //now set Adapter
                        ArrayAdapter<String> adapterState = new ArrayAdapter<String>(SelectRegion.this, android.R.layout.simple_dropdown_item_1line, states);
                        state.setAdapter(adapterState);
                        // The listener is attached only after a successful load, so no city
                        // request can be made before states exist.
                        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Going back to "Select" replaces the cities with a single hint
                                // entry at position 0, and proceed refuses that entry.
                                if (position == 0) {
                                    ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(SelectRegion.this, android.R.layout.simple_dropdown_item_1line, new String[]{"Select State first"});
                                    city.setAdapter(adapterCity);
                                } else {
                                    getCities(String.valueOf(state_id.get(position)));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // The city spinner shows the hint from the start, before any state has
                        // been chosen.
                        ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(SelectRegion.this, android.R.layout.simple_dropdown_item_1line, new String[]{"Select State first"});
                        city.setAdapter(adapterCity);
                    } else {
                        // Any res other than "ok" counts as a failure, and the state spinner keeps
                        // whatever adapter it had before.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                return params;
            }
        }; //string request ends

        queue.add(sr);
    } //getStates method ends

    /**
     * Loads the cities of one state by POSTing its id to get_cities.php. A successful reply
     * replaces both city lists, so the previous state's cities are no longer offered.
     */
    public void getCities(String id) { //for getting cities

        showDialog("Loading");

        String url = getString(R.string.host_addr) + "get_cities.php";

        //initiate the request
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //called when request is successfully executed
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("res");

                    if (res.equalsIgnoreCase("ok")) {
                        JSONArray j_city_id = jsonObject.getJSONArray("city_id");
                        JSONArray j_city_name = jsonObject.getJSONArray("city_name");

                        cities = new ArrayList<>();
                        city_id = new ArrayList<>();
                        // The city lists get the same index-0 placeholder as the states, so
                        // city.getSelectedItemPosition() indexes both city_id and cities.
                        city_id.add(0);
                        cities.add("Select");
                        for (int i = 0; i < j_city_id.length(); i++) {
                            city_id.add(j_city_id.getInt(i));
                            cities.add(j_city_name.getString(i));
                        }

                        //now set Adapter
                        ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(SelectRegion.this, android.R.layout.simple_dropdown_item_1line, cities);
                        city.setAdapter(adapterCity);

                    } else {
                        // A res other than "ok" only shows a toast, and the city spinner keeps its
                        // previous adapter.
                        Toast.makeText(getApplicationContext(), "Invalid Credentials", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting to server", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //called when request is not successfully executed
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error connecting to server", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //put all the req variables of POST method
                HashMap<String, String> params = new HashMap<>();
                params.put("state_id", id); //1st para - key as name in php file, 2nd value
                return params;
            }
        }; //string request ends

        queue.add(sr);
    } //getCities method ends

    /**
     * Checks that states were loaded and that both spinners are past their first entry. It then
     * passes the chosen city's id and name, along with the incoming category, mode and image, to
     * ViewListProviders.
     */
    public void proceed(View v) {
        // A successful state load always adds the placeholder, so an empty state_id means the
        // state list never loaded. In that case the screen closes instead of waiting.
        if (state_id.size() == 0) {
            Toast.makeText(this, "Error connecting to server!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Position 0 is either the "Select" placeholder or the lone "Select State first" hint,
            // so either one blocks moving on.
            if (state.getSelectedItemPosition() == 0 || city.getSelectedItemPosition() == 0) {
                Toast.makeText(this, "Select both state and city", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, ViewListProviders.class);
                intent.putExtra("cat", cat);
                // The city spinner's position is reused as the index into city_id and cities. This
                // relies on both lists having been built in the same loop as the adapter's
                // contents.
                intent.putExtra("city_id", city_id.get(city.getSelectedItemPosition()));
                intent.putExtra("cname", cities.get(city.getSelectedItemPosition()));
                intent.putExtra("mode", mode);
                intent.putExtra("image", image);
                startActivity(intent);
            }
        }
    }
}
