/*
 * Shows a three-column grid of profiles fetched from a server, with a shimmer animation while the
 * fetch runs. onCreate reads the stored uid from shared preferences, sets up the grid and a tap
 * listener, then starts GetMatTaskGen. That task posts the uid with mode "all", turns the parallel
 * JSON arrays in the reply into the shared list on a background thread, and returns a status code.
 * onPostExecute uses that code either to install CustomAdapter over the list or to show a toast.
 * Each bound cell then reads a Firestore document keyed by the profile's uid and loads its "url"
 * field through Glide; tapping a cell passes that row's MatProfileData to ViewMatDetailsDemo
 * through a static field.
 */
package com.app.product.ama.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.product.ama.R;
import com.app.product.ama.utilities.MatProfileData;
import com.app.product.ama.utilities.RequestHandler;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatProfilesPreview extends AppCompatActivity {

    RecyclerView recyclerView;
    CustomAdapter adapter;
    /**
     * Set by GetMatTaskGen on its background thread and read by the tap handler and the adapter;
     * it is null until a reply with res "ok" is parsed, but taps only reach it once the adapter
     * exists.
     */
    ArrayList<MatProfileData> list;
    ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Sent as the "uid" form field; it is an empty string when the preference was never stored.
     */
    String uid;
    /**
     * Used by the adapter, not by this activity, to look up each profile's image URL as cells are
     * bound.
     */
    private FirebaseFirestore db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_categories);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTitle("People with Matrimonial Profiles");

        db = FirebaseFirestore.getInstance();
        recyclerView = findViewById(R.id.recycler);
        SharedPreferences preferences;
        preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        // The empty default means a missing login still sends a request, with an empty uid.
        uid = preferences.getString(getString(R.string.key_stu_uid), "");
        shimmerFrameLayout = findViewById(R.id.shimmer);


        // A span count of 3 lays the profiles out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MatProfilesPreview.this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(MatProfilesPreview.this, recyclerView, new ViewListProviders.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The chosen profile travels through a static field rather than the Intent, so
                // ViewMatDetailsDemo must read it after this assignment and before it is
                // overwritten by another tap.
                ViewMatDetailsDemo.profileData = list.get(position);
                Intent i = new Intent(MatProfilesPreview.this, ViewMatDetailsDemo.class);
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // A new fetch starts on each onCreate, for example after a configuration change recreates
        // the activity.
        new GetMatTaskGen().execute();

    }

    /**
     * Turns raw touches on the grid into tap and long-press callbacks with the adapter position of
     * the cell under the finger, without consuming the events.
     */
    private static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ViewListProviders.ClickListener clickListener;

        RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ViewListProviders.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true only for the up event that ends a single tap makes
                    // gestureDetector.onTouchEvent true once per tap, so onClick is not fired on
                    // down or move events.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The cell is found from the press coordinates; a press over empty space
                    // yields null and no callback.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of short-circuit evaluation, the detector is fed the event only when a cell
            // lies under the touch and a listener exists.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves every event to the RecyclerView, so scrolling and flinging
            // keep working while taps are observed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }


    /**
     * Any gender other than "male" in any letter case gets the female placeholder; gender must be
     * non-null or equalsIgnoreCase throws.
     */
    void displayImage(String url,final  ImageView imageViewProfile, String gender){
        Glide.with(this).load(url).centerCrop()
                .placeholder(gender.equalsIgnoreCase("male")?R.drawable.ic_mat_profile_male:R.drawable.ic_mat_profile_female)
                .into(imageViewProfile);
    }


    private class GetMatTaskGen extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the shimmer shows for the whole
            // fetch.
            shimmerFrameLayout.startShimmerAnimation();
        }

        @Override
        protected Integer doInBackground(String... strings) {

            HashMap<String, String> data = new HashMap<>();
            data.put("uid", uid);
            // Mode "all" is the only mode this screen requests.
            data.put("mode", "all");

            try {
                String json;
                RequestHandler rh = new RequestHandler();
                // The endpoint is the host address string resource with the script name appended.
                json = rh.sendPostRequest(getString(R.string.host_addr) + "get_mat_profile_home.php", data);

                Log.d("tag", json);

                JSONObject jsonObj = new JSONObject(json);

                // Any res other than "ok" skips parsing and falls through to return 0.
                if (jsonObj.getString("res").equalsIgnoreCase("ok")) {
                    JSONArray m_serial = jsonObj.getJSONArray("m_serial");
                    JSONArray m_name = jsonObj.getJSONArray("m_name");
                    JSONArray m_age = jsonObj.getJSONArray("m_age");
                    JSONArray m_gender = jsonObj.getJSONArray("m_gender");
                    JSONArray m_religion = jsonObj.getJSONArray("m_religion");
                    JSONArray m_edu = jsonObj.getJSONArray("m_edu");
                    JSONArray m_non_v = jsonObj.getJSONArray("m_nonv");
                    JSONArray m_about = jsonObj.getJSONArray("m_about");
                    JSONArray m_job = jsonObj.getJSONArray("m_job");
                    JSONArray m_height = jsonObj.getJSONArray("m_height");
                    JSONArray m_body_type = jsonObj.getJSONArray("m_body_type");
                    JSONArray m_skin_tone = jsonObj.getJSONArray("m_skin_tone");
                    JSONArray m_smoke = jsonObj.getJSONArray("m_smoke");
                    JSONArray m_drink = jsonObj.getJSONArray("m_drink");

                    list = new ArrayList<>();

                    // The arrays are read as parallel columns sized by m_serial; if another array
                    // is shorter, say m_serial has 3 entries and m_name 2, then getString(2)
                    // throws, the catch below logs it and the task returns 0.
                    for (int k = 0; k < m_serial.length(); k++) {
                        MatProfileData matData = new MatProfileData();
                        matData.setUid(m_serial.getInt(k));
                        matData.setName(m_name.getString(k));
                        matData.setAge(m_age.getInt(k));
                        matData.setBody_type(m_body_type.getString(k));
                        matData.setHeight(m_height.getString(k));
                        matData.setJob_type(m_job.getString(k));
                        matData.setReligion(m_religion.getString(k));
                        matData.setSkin_tone(m_skin_tone.getString(k));
                        matData.setGender(m_gender.getString(k));
                        matData.setEducation_level(m_edu.getString(k));
                        matData.setNon_veg(m_non_v.getString(k));
                        matData.setAbout(m_about.getString(k));
                        matData.setSmokes(m_smoke.getString(k));
                        matData.setDrinks(m_drink.getString(k));

                        list.add(matData);
                    }

                    // Status codes: 1 means at least one profile, 2 an empty list, 0 a non-ok
                    // reply or any parse or network exception.
                    if (list.size() == 0) return 2;
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON " + e.toString());
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            // The shimmer is stopped and hidden on every outcome, including failures.
            shimmerFrameLayout.stopShimmerAnimation();
            shimmerFrameLayout.setVisibility(View.GONE);
            // Codes 0 and 2 both end in the same "No Profiles found!" toast and leave the grid
            // without an adapter.
            if (res == 1) {
                adapter = new CustomAdapter(list);
                recyclerView.setAdapter(adapter);
            }
            else
                Toast.makeText(MatProfilesPreview.this, "No Profiles found!", Toast.LENGTH_SHORT).show();
        }
    }

    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.SimpleViewHolder> {

        /**
         * Holds the same list object the task built, so the grid shows exactly what the tap
         * handler indexes into.
         */
        ArrayList<MatProfileData> list;

        CustomAdapter(ArrayList<MatProfileData> list) {
            this.list = list;
        }

        class SimpleViewHolder extends RecyclerView.ViewHolder {
            ImageView imageViewProfile;
            TextView textViewName;
            TextView textViewCity;

            SimpleViewHolder(View itemView) {
                super(itemView);
                imageViewProfile = itemView.findViewById(R.id.imageView_custom_p_image);
                textViewName = itemView.findViewById(R.id.textView_custom_p_title);
                textViewCity = itemView.findViewById(R.id.textView_custom_p_city);
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids equal positions, so they identify slots rather than profiles.
            return position;
        }

        @NonNull
        @Override
        public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_mat_match_g_all, parent, false);
            return new SimpleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final SimpleViewHolder holder, final int position) {

            //Use the provided View Holder on the onCreateViewHolder method to populate the current row on the RecyclerView
            final MatProfileData mdata = list.get(position);
            // Age is written into the view named for the city.
            holder.textViewCity.setText("Age: " + mdata.getAge());
            holder.textViewName.setText(mdata.getName());
            
            // The gender drawable is set first so a recycled holder does not keep the previous
            // row's photo while the Firestore read is pending.
            if (mdata.getGender().equalsIgnoreCase("male"))
                holder.imageViewProfile.setImageResource(R.drawable.ic_mat_profile_male);
            else
                holder.imageViewProfile.setImageResource(R.drawable.ic_mat_profile_female);

            // One Firestore read per bind, rebinds during scrolling included; the document id is
            // the numeric uid as text, for example 42 becomes "42".
            db.collection("mat_profile").document(String.valueOf(mdata.getUid())).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // Skipped when the screen is closed or the holder now shows another row.
                            if (documentSnapshot != null && !isDestroyed() && holder.getAdapterPosition() == position) {
                                String url = documentSnapshot.getString("url");
                                displayImage(url, holder.imageViewProfile, mdata.getGender());
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                // Failures are ignored, leaving the gender drawable in place.
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });


        }

        @Override
        public int getItemCount() {
            return list.size(); //returns the number of profiles in the list
        }
    }

}
