/*
 * Builds the home screen: a grid of up to nine categories read from one Firestore document, a
 * banner slider, a slider of recommended providers, and two sliders of matrimonial profiles, with
 * a navigation drawer whose targets depend on values kept in shared preferences. onCreate fills
 * the grid and starts GetDataTask, which fetches the offer state, the account type and the
 * provider list on a background thread. Its onPostExecute then starts GetMatTaskGen, calls
 * check_profile when mtype is nonzero, and calls getImages. check_profile starts GetMatTask only
 * when the reported profile status is 1. The fields uid, type, state, list and gender are shared
 * across these callbacks and tasks. onResume reloads uid, phone, type and mtype, which the drawer
 * handler reads to choose the screen to open.
 */
package com.app.product.ama.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.product.ama.R;
import com.app.product.ama.utilities.CheckNetworkConnection;
import com.app.product.ama.utilities.HomeSliderItem;
import com.app.product.ama.utilities.MatCriteriaData;
import com.app.product.ama.utilities.MatProfileData;
import com.app.product.ama.utilities.ProviderData;
import com.app.product.ama.utilities.RequestHandler;
import com.app.product.ama.utilities.SliderAdapter;
import com.app.product.ama.utilities.SliderAdapterMat;
import com.app.product.ama.utilities.SliderAdapterMatGen;
import com.app.product.ama.utilities.SliderAdapterRM;
import com.app.product.ama.utilities.SliderProviderData;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener, so every navigation item click arrives in
 * onNavigationItemSelected.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate, synced again in onPostCreate and given configuration changes, so the
     * hamburger icon stays in step with the drawer.
     */
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    /**
     * The content root, used as the anchor view for the connection snackbar.
     */
    View parentLayout;

    /**
     * In order: the banner slider, recommended providers, the matched-profile slider shown after
     * check_profile, and the general profile slider filled by GetMatTaskGen.
     */
    SliderView sliderView, sliderViewRM, sliderViewMat, sliderViewMatGen;
    SliderAdapter adapter;
    SliderAdapterMatGen adapterMatGen;
    SliderAdapterRM adapterRM; //for recommended matches slider
    SliderAdapterMat adapterMat; //for matrimonial suggestions slider
    /**
     * Built by GetMatTask from the server response and passed to matchCriteria to score each
     * profile.
     */
    MatCriteriaData criteriaData;

    /**
     * uid is sent as the "uid" parameter in every per-user request. gender is set only from the
     * check_profile response and is read by displayImage to choose a placeholder.
     */
    String uid, phone, gender;
    /**
     * type comes from the preference key "mtype" with default 1, and mtype from key_has_mat_acc
     * with default 0. A nonzero mtype shows the matched-profile section and makes the drawer open
     * MatProfile instead of RegisterMatrimonial.
     */
    int type, mtype; //type - 1 - non-member, 2 - member
    /**
     * Set from the check_profile response. 0 shows the inactive message, 2 shows the blacklisted
     * message, and only 1 starts GetMatTask.
     */
    int status = 0; //mat profile status
    /**
     * Replaced in GetDataTask.doInBackground whenever the provider response is "ok". It is read in
     * onPostExecute only when the result is 1.
     */
    ArrayList<ProviderData> list;

    /**
     * Text views in the drawer header. onResume clears tid and writes the phone number into tname.
     */
    TextView tname, tid;
    SharedPreferences preferences;

    private FirebaseFirestore db;
    /**
     * Set from the free-offer response. The value "1" sends the become-member item to
     * BecomeMemberIntro. Until that response arrives it is empty, so clicks go to BecomeMember.
     */
    String state = "";
    /**
     * Placeholder animation shown while GetDataTask runs.
     */
    ShimmerFrameLayout shimmer;
    /**
     * Two alternative panels. modMenu shows l_mem for members and flip switches back to l_cat.
     */
    LinearLayout l_cat, l_mem;

    /**
     * Rows and cells of the 3x3 category grid. A row container is made visible only by the case
     * that fills its first cell.
     */
    LinearLayout linearLayout1, linearLayout2, linearLayout3, linearLayout1_1, linearLayout1_2, linearLayout1_3, linearLayout2_1, linearLayout2_2, linearLayout2_3, linearLayout3_1, linearLayout3_2, linearLayout3_3;
    ImageView imageView1_1, imageView1_2, imageView1_3, imageView2_1, imageView2_2, imageView2_3, imageView3_1, imageView3_2, imageView3_3;
    TextView textView1_1, textView1_2, textView1_3, textView2_1, textView2_2, textView2_3, textView3_1, textView3_2, textView3_3;
    ImageView imageViewMatProfile;
    TextView tstatus, tstatusGen;
    /**
     * Containers for the matched-profile section and the general-profile section.
     */
    LinearLayout ls_showcase_mat, ls_showcase_mat_g;

    /**
     * Provider showcase, hidden until GetDataTask reports result 1.
     */
    LinearLayout ls_showcase;
    RelativeLayout lsText;
    /**
     * Wires the views, the drawer and the slider adapters, requests the category document, then
     * starts GetDataTask. The grid and the provider data load independently of each other.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        shimmer = findViewById(R.id.shimmer_view_container);

        linearLayout1 = findViewById(R.id.linear_1);
        linearLayout2 = findViewById(R.id.linear_2);
        linearLayout3 = findViewById(R.id.linear_3);

        linearLayout1_1 = findViewById(R.id.linear_1_1);
        linearLayout1_2 = findViewById(R.id.linear_1_2);
        linearLayout1_3 = findViewById(R.id.linear_1_3);
        linearLayout2_1 = findViewById(R.id.linear_2_1);
        linearLayout2_2 = findViewById(R.id.linear_2_2);
        linearLayout2_3 = findViewById(R.id.linear_2_3);
        linearLayout3_1 = findViewById(R.id.linear_3_1);
        linearLayout3_2 = findViewById(R.id.linear_3_2);
        linearLayout3_3 = findViewById(R.id.linear_3_3);

        imageView1_1 = findViewById(R.id.linear_1_1_image);
        imageView1_2 = findViewById(R.id.linear_1_2_image);
        imageView1_3 = findViewById(R.id.linear_1_3_image);
        imageView2_1 = findViewById(R.id.linear_2_1_image);
        imageView2_2 = findViewById(R.id.linear_2_2_image);
        imageView2_3 = findViewById(R.id.linear_2_3_image);
        imageView3_1 = findViewById(R.id.linear_3_1_image);
        imageView3_2 = findViewById(R.id.linear_3_2_image);
        imageView3_3 = findViewById(R.id.linear_3_3_image);
        textView1_1 = findViewById(R.id.linear_1_1_text);
        textView1_2 = findViewById(R.id.linear_1_2_text);
        textView1_3 = findViewById(R.id.linear_1_3_text);
        textView2_1 = findViewById(R.id.linear_2_1_text);
        textView2_2 = findViewById(R.id.linear_2_2_text);
        textView2_3 = findViewById(R.id.linear_2_3_text);
        textView3_1 = findViewById(R.id.linear_3_1_text);
        textView3_2 = findViewById(R.id.linear_3_2_text);
        textView3_3 = findViewById(R.id.linear_3_3_text);

        tstatus = findViewById(R.id.text_mat_status);
        tstatusGen = findViewById(R.id.text_mat_status_gen);
        ls_showcase_mat = findViewById(R.id.l_showcase_mat);
        ls_showcase_mat_g = findViewById(R.id.l_showcase_mat_gen);
        imageViewMatProfile = findViewById(R.id.mat_profile_image);
        sliderViewMat = findViewById(R.id.imageSliderMat);
        sliderViewMatGen = findViewById(R.id.imageSliderMatGen);
        db = FirebaseFirestore.getInstance();
        ls_showcase = findViewById(R.id.l_showcase);
        lsText = findViewById(R.id.ls_text);
        // Hidden here so an empty or failed provider load never shows an empty showcase.
        ls_showcase.setVisibility(LinearLayout.GONE);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle needs the toolbar and both accessibility strings. syncState draws the icon
        // for the drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();
        l_cat = findViewById(R.id.l_cat);
        l_mem = findViewById(R.id.l_mem);

        parentLayout = findViewById(android.R.id.content);
        setTitle("All Marriage Arrangement");

        // Private preferences file holding the login values, the account type and the matrimonial
        // flag read in onResume.
        preferences = this.getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first header view of the drawer holds the id and name text views found below.
        View header = navigationView.getHeaderView(0);

        //code for image slider
        sliderView = findViewById(R.id.imageSlider);
        sliderViewRM = findViewById(R.id.imageSliderRM);
        // The adapters are created once per activity. Each load clears its adapter before
        // refilling it.
        adapter = new SliderAdapter(this, 1);
        adapterRM = new SliderAdapterRM(this, db);
        adapterMat = new SliderAdapterMat(this, db);
        adapterMatGen = new SliderAdapterMatGen(this, db);

        tid = header.findViewById(R.id.textView_id);
        tname = header.findViewById(R.id.textView_name);

        // One fixed document holds the whole category list, read once per onCreate.
        DocumentReference docIdRef = db.collection("categories").document("f8FnOIK99zt1AZoMULcm");

        // The Firestore listener runs on the main thread, so the grid views are updated directly.
        docIdRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (isDestroyed()) return; // the screen closed before the answer came
                // id, title and image are parallel lists: index i of each describes the same
                // category. title and image must have at least as many entries as id.
                final List<Long> id = (List<Long>) documentSnapshot.get("id");
                final List<String> title = (List<String>) documentSnapshot.get("title");
                final List<String> image = (List<String>) documentSnapshot.get("image");

                // up to nine categories are laid out in a 3x3 grid
                for (int i=0; i<id.size(); i++){
                    // A copy of i is kept because the loop variable is not effectively final and
                    // cannot be captured by the click listener.
                    int finalI = i;
                    // Index i goes to row i / 3 + 1 and column i % 3 + 1. For example, i = 4 fills
                    // linearLayout2_2. Indexes above 8 match no case and are skipped.
                    switch (i){
                        case 0 :
                            linearLayout1.setVisibility(LinearLayout.VISIBLE);
                            linearLayout1_1.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView1_1);
                            textView1_1.setText(title.get(i));
                            linearLayout1_1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each tile passes the category id (a Long), its title and its
                                    // image URL to SelectRegion.
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                        // Cases 1 and 2 leave the row visibility alone because case 0 already
                        // showed row 1.
                        case 1 :

                            linearLayout1_2.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView1_2);
                            textView1_2.setText(title.get(i));
                            linearLayout1_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                        case 2 :
                            linearLayout1_3.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView1_3);
                            textView1_3.setText(title.get(i));
                            linearLayout1_3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                        case 3 :
                            // The first cell of row 2 also reveals the row container. With exactly
                            // three categories, rows 2 and 3 stay in their layout state.
                            linearLayout2.setVisibility(LinearLayout.VISIBLE);
                            linearLayout2_1.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView2_1);
                            textView2_1.setText(title.get(i));
                            linearLayout2_1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                        case 4 :
                            linearLayout2_2.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView2_2);
                            textView2_2.setText(title.get(i));
                            linearLayout2_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                        case 5 :
                            linearLayout2_3.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView2_3);
                            textView2_3.setText(title.get(i));
                            linearLayout2_3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                        case 6 :
                            // Row 3 is revealed the same way, by its first cell at index 6.
                            linearLayout3.setVisibility(LinearLayout.VISIBLE);
                            linearLayout3_1.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView3_1);
                            textView3_1.setText(title.get(i));
                            linearLayout3_1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                        case 7 :
                            linearLayout3_2.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView3_2);
                            textView3_2.setText(title.get(i));
                            linearLayout3_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                        case 8 :
                            linearLayout3_3.setVisibility(LinearLayout.VISIBLE);
                            Glide.with(HomeActivity.this).load(image.get(i)).into(imageView3_3);
                            textView3_3.setText(title.get(i));
                            linearLayout3_3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(HomeActivity.this, SelectRegion.class);
                                    i.putExtra("cat_name", title.get(finalI));
                                    i.putExtra("cat", id.get(finalI));
                                    i.putExtra("image", image.get(finalI));
                                    startActivity(i);
                                }
                            });
                            break;

                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure only a toast appears. The grid keeps its layout visibility with no
                // tiles filled.
                Toast.makeText(HomeActivity.this, "Error getting categories", Toast.LENGTH_SHORT).show();
            }
        });



        uid = preferences.getString(getString(R.string.key_stu_uid), ""); // read by the worker before onResume runs
        // The argument "0" leaves stopRefresh false.
        new GetDataTask().execute("0");
    }


    /**
     * Loads the URL with a centre crop. The placeholder is the male icon when gender equals "male"
     * ignoring case, otherwise the female icon. gender must be set before this is called;
     * check_profile sets it before requesting the image.
     */
    void displayImage(String image_url, ImageView imageView){
        Glide.with(this)
                .load(image_url)
                .centerCrop()
                .placeholder(gender.equalsIgnoreCase("male") ? R.drawable.ic_mat_profile_male : R.drawable.ic_mat_profile_female)
                .into(imageView);
    }
    /**
     * Takes a View so its signature fits a layout click handler.
     */
    public void openMatProfile(View v){
        startActivity(new Intent(this, MatProfile.class));
    }
    /**
     * Shows "Loading...", posts uid to check_mat_profile.php with Volley, then sets the status
     * text from count and status. It also replaces the default icon with the Firestore image and
     * starts GetMatTask when status is 1. Any error shows one shared server-error message.
     */
    public void check_profile(){
        tstatus.setVisibility(TextView.VISIBLE);
        sliderViewMat.setVisibility(SliderView.GONE);
        tstatus.setText("Loading...");
        String url = getString(R.string.host_addr) + "check_mat_profile.php";
        // A new request queue is built on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            // Volley delivers this on the main thread, so the views are changed directly here.
            @Override
            public void onResponse(String response) {
                Log.d("json", response);
                try {
                    JSONObject jsonObjectm = new JSONObject(response);
                    // The keys gender, status, name and count are read with get methods that throw
                    // when a key is missing. A throw lands in the catch and shows the error text.
                    if(jsonObjectm.getString("res").equalsIgnoreCase("ok")){
                        int count;
                        gender = jsonObjectm.getString("gender");
                        status = jsonObjectm.getInt("status");
                        jsonObjectm.getString("name");

                        count = jsonObjectm.getInt("count");

                        // A positive count hides the message. Zero asks the user to create match
                        // parameters.
                        if(count>0){
                            tstatus.setVisibility(TextView.GONE);
                        }else{
                            tstatus.setVisibility(TextView.VISIBLE);
                            sliderViewMat.setVisibility(SliderView.GONE);
                            tstatus.setText("Click here to create your match parameters to be able to view matching profiles.");
                        }

                        // Status is checked after count, so its message wins. For example, count =
                        // 3 and status = 0 gives "Your profile is inactive...".
                        if(status==0){
                            tstatus.setVisibility(TextView.VISIBLE);
                            sliderViewMat.setVisibility(SliderView.GONE);
                            tstatus.setText("Your profile is inactive. Please wait for approval.");
                        }else if(status==2){
                            tstatus.setVisibility(TextView.VISIBLE);
                            sliderViewMat.setVisibility(SliderView.GONE);
                            tstatus.setText("Your profile has been blacklisted. Please contact support.");
                        }

                        // The gender icon shows at once and is replaced if the Firestore image
                        // loads.
                        if (gender.equalsIgnoreCase("male")) {
                            imageViewMatProfile.setImageResource(R.drawable.ic_mat_profile_male);
                        } else {
                            imageViewMatProfile.setImageResource(R.drawable.ic_mat_profile_female);
                        }

                        // The profile image is stored in a document keyed by uid in mat_profile.
                        DocumentReference docIdRef = db.collection("mat_profile").document(uid);
                        docIdRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // nothing is loaded once the screen has closed
                                if (documentSnapshot != null && !isDestroyed()) {
                                    String url = documentSnapshot.getString("url");
                                    displayImage(url, imageViewMatProfile);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(HomeActivity.this, "Error loading profile image!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // When status is 1, GetMatTask's onPreExecute and onPostExecute rewrite
                        // tstatus. Its result then replaces whatever message the count check left.
                        if(status==1){
                            new GetMatTask().execute();
                        }
                    }else{
                        tstatus.setVisibility(TextView.VISIBLE);
                        sliderViewMat.setVisibility(SliderView.GONE);
                        tstatus.setText("Error getting data from server!");
                    }
                } catch (Exception e) {
                    tstatus.setVisibility(TextView.VISIBLE);
                    sliderViewMat.setVisibility(SliderView.GONE);
                    tstatus.setText("Error getting data from server!");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tstatus.setVisibility(TextView.VISIBLE);
                sliderViewMat.setVisibility(SliderView.GONE);
                tstatus.setText("Error getting data from server!");
            }
        }) {
            // Supplies the form body of the POST: only the uid.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the category panel and hides the member panel, the reverse of what modMenu does for
     * members.
     */
    public void flip(View v){
        l_cat.setVisibility(LinearLayout.VISIBLE);
        l_mem.setVisibility(LinearLayout.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uid = preferences.getString(getString(R.string.key_stu_uid), "");
        phone = preferences.getString(getString(R.string.key_stu_contact), "");
        // The key "mtype" is the same one GetDataTask writes when the server reports a different
        // account type.
        type = preferences.getInt("mtype", 1);
        mtype = preferences.getInt(getString(R.string.key_has_mat_acc), 0);

        tid.setText("");
        tname.setText(phone);
        // modMenu only acts for type 2. For any other type it changes nothing.
        modMenu();

        AdView adview1 = findViewById(R.id.adView);
        AdView adview2 = findViewById(R.id.adView2);
        // A static flag on MainActivity decides whether both banners request ads or are hidden.
        if(MainActivity.adState){
            AdRequest adRequest1 = new AdRequest.Builder().build();
            adview1.loadAd(adRequest1);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            adview2.loadAd(adRequest2);
        }else{
            adview1.setVisibility(AdView.GONE);
            adview2.setVisibility(AdView.GONE);
        }
    }

    /**
     * For members (type 2), renames the become-member item to "Member Profile" and swaps the
     * category panel for the member panel. Called from onResume and after GetDataTask sees a
     * changed type.
     */
    void modMenu(){
        if(type==2){
            Menu menu = navigationView.getMenu();
            MenuItem item = menu.findItem(R.id.nav_become_mem);
            item.setTitle("Member Profile");
            l_cat.setVisibility(LinearLayout.GONE);
            l_mem.setVisibility(LinearLayout.VISIBLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passed on so the toggle can adjust to the new configuration.
        toggle.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a snackbar that stays until tapped. "Try Again" dismisses it and, if there is still no
     * connection, shows a new one. If the connection is back, it only dismisses and does not
     * repeat a request.
     */
    void showNoConnection() {
        Snackbar snackbar = Snackbar.make(parentLayout, "Connection Error!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Try Again", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                if(!CheckNetworkConnection.isConnectionAvailable(HomeActivity.this)){
                    showNoConnection();
                }
            }
        });
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Both account items need a connection. Without one, the snackbar is shown and nothing
        // opens.
        if (id == R.id.nav_pofile_mat) {
            if(CheckNetworkConnection.isConnectionAvailable(this)){
                // mtype 0 opens registration. Any other value opens the existing matrimonial
                // profile.
                if(mtype==0){
                    startActivity(new Intent(this, RegisterMatrimonial.class));
                }else{
                    startActivity(new Intent(this, MatProfile.class));
                }
            }
            else showNoConnection();
        } else if (id == R.id.nav_become_mem) {
            if(CheckNetworkConnection.isConnectionAvailable(this)){
                // Type 1 goes to BecomeMemberIntro when state is "1", otherwise to BecomeMember.
                // Any other type opens the member's own profile with uid.
                if (type == 1) {
                    if (state.equalsIgnoreCase("1")) {
                        startActivity(new Intent(this, BecomeMemberIntro.class));
                    } else {
                        startActivity(new Intent(this, BecomeMember.class));
                    }
                } else {
                    //show member profile
                    Intent i = new Intent(this, ViewProfileMember.class);
                    i.putExtra("uid", uid);
                    startActivity(i);
                }
            }else showNoConnection();

        } else if (id == R.id.nav_logout) {
            // Every preference is cleared. The task flags then remove all activities, so Back
            // cannot return to this screen after logout.
            preferences.edit().clear().apply();

            Intent i = new Intent(this, Login.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        else if (id == R.id.nav_contact) {
            startActivity(new Intent(HomeActivity.this, ContactUs.class));
        }
        else if (id == R.id.nav_about) {
            startActivity(new Intent(HomeActivity.this, AboutUs.class));
        }

        // The drawer closes after any item. Returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reads every document of "banners" and adds one slider item per "url" field. It sets the
     * adapter and starts auto-cycling only after all items are added. GetDataTask calls it at the
     * end of each run.
     */
    void getImages(){
        //delete all elements first
        adapter.deleteAll();

        db.collection("banners").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for (DocumentSnapshot ds : queryDocumentSnapshots.getDocuments()) {
                    String image_url = ds.getString("url");

                    // Only the URL is filled. The other slider item fields are 0 and empty
                    // strings.
                    HomeSliderItem item = new HomeSliderItem(0, image_url, "", "");
                    adapter.addItem(item);
                }
                //set adapter
                sliderView.setSliderAdapter(adapter);

                sliderView.setIndicatorAnimation(IndicatorAnimationType.THIN_WORM);
                sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
                sliderView.setIndicatorSelectedColor(Color.WHITE);
                sliderView.setIndicatorUnselectedColor(Color.GRAY);
                // Four seconds between slides. Back-and-forth cycling reverses at each end.
                sliderView.setScrollTimeInSec(4); //set scroll delay in seconds :

                sliderView.startAutoCycle();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the slider keeps no items because the adapter was already cleared.
                Toast.makeText(HomeActivity.this, "Error getting images", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //function to return date after adding numMonth
    public static Date addMonth(Date date, int numMonth){
        // Uses the default time zone. Calendar.add on MONTH clamps to the last valid day, so a
        // start on the 31st plus one month ends on the last day of a shorter month. A negative
        // numMonth moves back.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, numMonth);
        return cal.getTime();
    }

    /**
     * On a background thread, posts to three server scripts: the offer state, the account type,
     * and the providers. On the main thread it fills the provider slider and starts the follow-up
     * loads.
     */
    private class GetDataTask extends AsyncTask<String, Integer, Integer>{

        /**
         * Starts as the stored account type. onPostExecute compares it with the current type to
         * see whether the server reported a change.
         */
        int ttype = preferences.getInt("mtype", 1);
        /**
         * Set when the first argument is "1".
         */
        boolean stopRefresh = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shimmer runs until onPostExecute hides it, whatever the result.
            shimmer.setVisibility(ShimmerFrameLayout.VISIBLE);
            shimmer.startShimmerAnimation();

        }

        /**
         * Returns 0 on any error or an unrecognised reply, 1 when at least one provider passes the
         * filters, and 2 when none do or the server answers "none".
         */
        @Override
        protected Integer doInBackground(String... strings) {
            int result = 0;

            if(strings[0].equalsIgnoreCase("1")) stopRefresh = true;

            // Left empty and reused for both the offer request and the provider request.
            HashMap<String, String > params = new HashMap<>();

            // One try wraps all three requests. A failure in one skips the rest and leaves result
            // 0. state and ttype keep the values they had before.
            try {

                String urlMem = getString(R.string.host_addr) + "get_free_offer.php";

                String resultMem = new RequestHandler().sendPostRequest(urlMem, params);
                Log.d("tag", resultMem);

                JSONObject jsonObjectMem = new JSONObject(resultMem);

                // state changes only on an "ok" reply.
                if(jsonObjectMem.getString("res").equalsIgnoreCase("ok")){
                    state = jsonObjectMem.getString("state");
                }

                //check account type - member/non member
                HashMap<String, String > params2 = new HashMap<>();
                params2.put("uid", uid);

                String urlMem2 = getString(R.string.host_addr) + "get_account_type.php";

                String resultMem2 = new RequestHandler().sendPostRequest(urlMem2, params2);
                Log.d("tag", resultMem2);

                JSONObject jsonObjectMem2 = new JSONObject(resultMem2);

                // On any reply other than "ok", ttype keeps the stored value, so onPostExecute
                // sees no change.
                if(jsonObjectMem2.getString("res").equalsIgnoreCase("ok")){
                    ttype = jsonObjectMem2.getInt("type");
                }

                String url = getString(R.string.host_addr) + "get_members_new.php";

                String resultMembers = new RequestHandler().sendPostRequest(url, params);
                Log.d("tag", resultMembers);

                JSONObject jsonObject = new JSONObject(resultMembers);

                String res = jsonObject.getString("res");
                if(res.equalsIgnoreCase("ok")){

                    //adding data into static array list
                    list = new ArrayList<>();

                    // Parallel arrays: index i of each array describes the same provider.
                    JSONArray vSerial = jsonObject.getJSONArray("serial");
                    JSONArray vName = jsonObject.getJSONArray("name");
                    JSONArray vAddress = jsonObject.getJSONArray("address");
                    JSONArray vRating = jsonObject.getJSONArray("rating");
                    JSONArray vCategory = jsonObject.getJSONArray("category");
                    JSONArray vPstatus = jsonObject.getJSONArray("p_status");
                    JSONArray vPdate = jsonObject.getJSONArray("p_date");
                    JSONArray vPpkg = jsonObject.getJSONArray("p_pkg");

                    // at most six providers are shown
                    for (int i=0; i<vSerial.length() && list.size()!=6; i++){

                        // Providers whose p_status is "0" are skipped.
                        if(vPstatus.getString(i).equalsIgnoreCase("0")) continue;

                        String date = vPdate.getString(i);
                        String spkg = vPpkg.getString(i);
                        // Only a nonzero numeric package gets through. A non-numeric string throws
                        // outside the inner try and ends the whole parse with result 0.
                        if(spkg!=null && spkg.length()>0 && !spkg.equalsIgnoreCase("0")){
                            int pkg = Integer.parseInt(spkg);
                            // The expiry is the date part before the first space plus pkg months.
                            // For example, with pkg 3, a start four months ago expired a month ago
                            // and is skipped, while a start two months ago is kept.
                            if(date!=null && date.length()>0){
                                String format = "yyyy-MM-dd";
                                SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());

                                try {
                                    Date dateobj = df.parse(date.split(" ")[0]);
                                    Date newDate = addMonth(dateobj, pkg);
                                    if(newDate.before(new Date())) continue;
                                } catch (Exception e){
                                    // A date that does not match yyyy-MM-dd skips only this
                                    // provider.
                                    e.printStackTrace();
                                    continue;
                                }
                            }else continue; //if date does not exists
                        } else continue; //if package is 0 or does not exists

                        //if condition is satisfied, add that provider into list
                        try {

                            // A failure while building this entry drops only this provider. The
                            // loop continues.
                            ProviderData o = new ProviderData();

                            o.setSerial(vSerial.getInt(i));
                            o.setName(vName.getString(i));
                            o.setAddress(vAddress.getString(i));

                            // A category cell holding JSON null is left unset. A "null" rating
                            // becomes 0.
                            if(vCategory.get(i)!=null && !vCategory.getString(i).equalsIgnoreCase("null"))
                                o.setCategory(vCategory.getInt(i));
                            if(vRating.getString(i)!=null && !vRating.getString(i).equalsIgnoreCase("null"))
                                o.setRating(Float.parseFloat(vRating.getString(i)));
                            else o.setRating(0);

                            list.add(o);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    Log.d("log_vsize", ""+list.size());

                    // An "ok" reply whose providers were all filtered out still counts as empty.
                    if(list.size()==0) result = 2;
                    else result = 1;


                } else if (res.equalsIgnoreCase("none")){
                    // "none" means no providers. Any other res leaves result 0.
                    result = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON "+e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            shimmer.stopShimmerAnimation();
            shimmer.setVisibility(ShimmerFrameLayout.GONE);

            // The matched-profile section appears only for users with a matrimonial account.
            if(mtype!=0){
                ls_showcase_mat.setVisibility(LinearLayout.VISIBLE);
                check_profile();
            }

            // The general profile section is shown and reloaded on every run, whatever the
            // provider result.
            ls_showcase_mat_g.setVisibility(LinearLayout.VISIBLE);
            //to load 2nd listview - matrimonial matches
            new GetMatTaskGen().execute(uid);


            // When the server type differs from the stored one, it is saved and the menu
            // refreshed. For example, stored 1 and server 2 becomes type 2, the preference is
            // written, and the drawer item is renamed.
            if(type!=ttype){
                //status changed
                type = ttype;
                preferences.edit().putInt("mtype", type).apply();
                modMenu();
            }

            Log.d("log_val", ""+result);

            // Result 0 leaves the showcase as it was. Result 2 hides it.
            if (result==1){
                ls_showcase.setVisibility(LinearLayout.VISIBLE);
                //adding data to 2nd list
                //code for image slider

                ArrayList<SliderProviderData> newList = new ArrayList<>();

                // The 1-based counter decides pairing. An odd count opens a new slide with this
                // provider. An even count fills the second place of the last slide. Five providers
                // give [p0,p1], [p2,p3], [p4].
                int ind = 0;

                for(int i=0; i<list.size();i++){
                    SliderProviderData sliderProviderData = new SliderProviderData();

                    if(++ind%2!= 0){
                        sliderProviderData.setDataOdd(list.get(i));
                        newList.add(sliderProviderData);
                    } else {
                        sliderProviderData.setDataEven(list.get(i));
                        // The last slide is fetched, given its second provider, and stored back at
                        // the same index.
                        SliderProviderData s = newList.get(newList.size()-1);
                        s.setDataEven(list.get(i));
                        newList.set(newList.size()-1, s);
                    }
                }
                //delete all elements first
                adapterRM.deleteAll();

                // The adapter is emptied just above, so only the slides from this run remain.
                for(SliderProviderData s : newList){
                    adapterRM.addItem(s);
                }

                //set adapter
                sliderViewRM.setSliderAdapter(adapterRM);
                sliderViewRM.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                sliderViewRM.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
                // Provider slides change every six seconds.
                sliderViewRM.setScrollTimeInSec(6); //set scroll delay in seconds :

                sliderViewRM.startAutoCycle();

            }else if(result==2){
                ls_showcase.setVisibility(LinearLayout.GONE);

            }

            // Banners load after every run, whatever the provider result.
            getImages();
        }
    }

    /**
     * Posts uid with mode "home" to get_mat_profile_home.php and turns each returned profile into
     * a slider item. It shows the slider on success and hides the section otherwise.
     */
    private class GetMatTaskGen extends AsyncTask<String, Integer, Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows "Loading..." in place of the slider until onPostExecute decides.
            ls_showcase_mat_g.setVisibility(LinearLayout.VISIBLE);
            tstatusGen.setVisibility(TextView.VISIBLE);
            sliderViewMatGen.setVisibility(SliderView.GONE);
            tstatusGen.setText("Loading...");
        }

        @Override
        protected Integer doInBackground(String... integers) {
            // 0 means an error or a non-"ok" reply, 1 means profiles were added, and 2 means the
            // reply had none.
            int result = 0;

            HashMap<String, String > params = new HashMap<>();

            // Reads the uid field. The argument passed to execute is not used.
            params.put("uid", uid);
            params.put("mode", "home");

            try {
                String url = getString(R.string.host_addr) + "get_mat_profile_home.php";

                String resultM = new RequestHandler().sendPostRequest(url, params);
                Log.d("tag", resultM);



                JSONObject jsonObjectm = new JSONObject(resultM);
                if(jsonObjectm.getString("res").equalsIgnoreCase("ok")){

                    // Parallel arrays indexed together. A shorter array throws and leaves result
                    // 0.
                    JSONArray vSerial = jsonObjectm.getJSONArray("m_serial");
                    JSONArray vName = jsonObjectm.getJSONArray("m_name");
                    JSONArray vAge = jsonObjectm.getJSONArray("m_age");
                    JSONArray vGender = jsonObjectm.getJSONArray("m_gender");
                    JSONArray vReligion = jsonObjectm.getJSONArray("m_religion");
                    JSONArray vEducation = jsonObjectm.getJSONArray("m_edu");
                    JSONArray vNonVeg = jsonObjectm.getJSONArray("m_nonv");
                    JSONArray vAbout = jsonObjectm.getJSONArray("m_about");
                    JSONArray vOccupation = jsonObjectm.getJSONArray("m_job");
                    JSONArray vHeight = jsonObjectm.getJSONArray("m_height");
                    JSONArray vBodyType = jsonObjectm.getJSONArray("m_body_type");
                    JSONArray vSkinTone = jsonObjectm.getJSONArray("m_skin_tone");
                    JSONArray vSmokes = jsonObjectm.getJSONArray("m_smoke");
                    JSONArray vDrinks = jsonObjectm.getJSONArray("m_drink");

                    // The adapter is emptied before refilling, so counts reflect only this reply.
                    adapterMatGen.deleteAll();


                    for (int i=0; i<vSerial.length(); i++){                    //get all data from loop - mid, mreligion etc.
                        MatProfileData data = new MatProfileData();
                        data.setUid(vSerial.getInt(i));
                        data.setName(vName.getString(i));
                        data.setAge(vAge.getInt(i));
                        data.setBody_type(vBodyType.getString(i));
                        data.setHeight(vHeight.getString(i));
                        data.setJob_type(vOccupation.getString(i));

                        data.setReligion(vReligion.getString(i));
                        data.setSkin_tone(vSkinTone.getString(i));
                        data.setGender(vGender.getString(i));
                        data.setEducation_level(vEducation.getString(i));
                        data.setNon_veg(vNonVeg.getString(i));
                        data.setAbout(vAbout.getString(i));
                        data.setSmokes(vSmokes.getString(i));
                        data.setDrinks(vDrinks.getString(i));


                        adapterMatGen.addItem(data);
                    }

                    // A trailing null item is added only when at least one profile exists. With
                    // none, nothing extra is added and the result is 2.
                    if (adapterMatGen.getCount()==0){
                        result=2;
                    }else{
                        adapterMatGen.addItem(null);
                        result = 1;
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON "+e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only a result of 1 reveals the slider and starts cycling every four seconds.
            if (result==1){
                tstatusGen.setVisibility(TextView.GONE);
                sliderViewMatGen.setVisibility(SliderView.VISIBLE);
                //set adapter
                sliderViewMatGen.setSliderAdapter(adapterMatGen);

                sliderViewMatGen.setIndicatorAnimation(IndicatorAnimationType.THIN_WORM); //set indicator animation by using IndicatorAnimationType. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE and SWAP!!
                sliderViewMatGen.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                sliderViewMatGen.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
                sliderViewMatGen.setIndicatorSelectedColor(Color.WHITE);
                sliderViewMatGen.setIndicatorUnselectedColor(Color.GRAY);
                sliderViewMatGen.setScrollTimeInSec(4); //set scroll delay in seconds :

                sliderViewMatGen.startAutoCycle();

            }
            else if(result==2){
                // Results 2 and 0 take the same path: the whole section is hidden and the error
                // text is set.
                ls_showcase_mat_g.setVisibility(LinearLayout.GONE);
                tstatusGen.setVisibility(TextView.VISIBLE);
                sliderViewMatGen.setVisibility(SliderView.GONE);
                tstatusGen.setText("Error getting data from server!");
            }
            else{
                ls_showcase_mat_g.setVisibility(LinearLayout.GONE);
                tstatusGen.setVisibility(TextView.VISIBLE);
                sliderViewMatGen.setVisibility(SliderView.GONE);
                tstatusGen.setText("Error getting data from server!");
            }
        }
    }
    /**
     * Started only from check_profile when status is 1. Fetches the user's match criteria and
     * matched profiles and scores each profile against the criteria.
     */
    private class GetMatTask extends AsyncTask<String, Integer, Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Repeats the loading state, because check_profile may have left a count message in
            // tstatus.
            tstatus.setVisibility(TextView.VISIBLE);
            sliderViewMat.setVisibility(SliderView.GONE);
            tstatus.setText("Loading...");
        }

        @Override
        protected Integer doInBackground(String... integers) {
            // 0 means an error, 1 means profiles were found, 2 means an empty list or "none", and
            // 3 means "na", which asks the user to create criteria.
            int result = 0;

            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);

            try {
                String url = getString(R.string.host_addr) + "get_matched_profiles_demo.php";
                String resultM = new RequestHandler().sendPostRequest(url, params);
                Log.d("tag", resultM);
                JSONObject jsonObjectm = new JSONObject(resultM);
                String res = jsonObjectm.getString("res");
                if (res.equalsIgnoreCase("ok")) {
                    //get slider parameters
                    criteriaData = new MatCriteriaData(jsonObjectm.getInt("min_age"), jsonObjectm.getInt("max_age"),
                            jsonObjectm.getString("religion"),
                            jsonObjectm.getString("country"), jsonObjectm.getString("lives_in"),
                            jsonObjectm.getString("marital_status"), jsonObjectm.getString("education_level"),
                            jsonObjectm.getString("job_type"),
                            jsonObjectm.getString("min_height"), jsonObjectm.getString("max_height"),
                            jsonObjectm.getString("body_type"),
                            jsonObjectm.getString("skin_tone"), jsonObjectm.getString("family_type"));

                    // Parallel arrays: index i of each array describes one matched profile.
                    JSONArray vSerial = jsonObjectm.getJSONArray("m_serial");
                    JSONArray vName = jsonObjectm.getJSONArray("m_name");
                    JSONArray vContact = jsonObjectm.getJSONArray("m_contact");
                    JSONArray vPrivacy = jsonObjectm.getJSONArray("m_privacy");
                    JSONArray vAge = jsonObjectm.getJSONArray("m_age");
                    JSONArray vGender = jsonObjectm.getJSONArray("m_gender");
                    JSONArray vReligion = jsonObjectm.getJSONArray("m_religion");
                    JSONArray vCountry = jsonObjectm.getJSONArray("m_country");
                    JSONArray vLives_in = jsonObjectm.getJSONArray("m_lives_in");
                    JSONArray vMar_status = jsonObjectm.getJSONArray("m_marital_status");
                    JSONArray vEdu_level = jsonObjectm.getJSONArray("m_education_level");
                    JSONArray vJob_type = jsonObjectm.getJSONArray("m_job_type");
                    JSONArray vHeight = jsonObjectm.getJSONArray("m_height");
                    JSONArray vBodyType = jsonObjectm.getJSONArray("m_body_type");
                    JSONArray vSkinTone = jsonObjectm.getJSONArray("m_skin_tone");
                    JSONArray vFamType = jsonObjectm.getJSONArray("m_family_type");

                    // The adapter is emptied so earlier matches do not remain.
                    adapterMat.deleteAll();

                    for (int i = 0; i < vSerial.length(); i++) {
                        //get all data from loop - mid, mreligion etc.

                        MatProfileData data = new MatProfileData();
                        data.setUid(vSerial.getInt(i));
                        data.setName(vName.getString(i));
                        data.setAge(vAge.getInt(i));
                        data.setContact(vContact.getString(i));
                        data.setContact_privacy(vPrivacy.getInt(i));
                        data.setBody_type(vBodyType.getString(i));
                        data.setCountry(vCountry.getString(i));
                        data.setEducation_level(vEdu_level.getString(i));
                        data.setFamily_type(vFamType.getString(i));
                        data.setHeight(vHeight.getString(i));
                        data.setJob_type(vJob_type.getString(i));
                        data.setLives_in(vLives_in.getString(i));
                        data.setMarital_status(vMar_status.getString(i));
                        data.setReligion(vReligion.getString(i));
                        data.setSkin_tone(vSkinTone.getString(i));
                        data.setGender(vGender.getString(i));

                        // percentage of the 11 match criteria that are met
                        data.setMatchCriteria(String.valueOf((int) (data.matchCriteria(criteriaData) / 11.0 * 100.0)));

                        // With a matchCriteria result of 8, the score is 8 / 11.0 * 100 = 72.7,
                        // and the int cast truncates it to "72".
                        adapterMat.addItem(data);
                    }

                    // An "ok" reply with no profiles is treated like "none".
                    if (adapterMat.getCount() == 0) {
                        result = 2;
                    } else {
                        result = 1;
                    }

                } else if (res.equalsIgnoreCase("none")) {
                    // "none" gives 2 and "na" gives 3. Any other res keeps 0 and shows the error
                    // text.
                    result = 2;
                } else if (res.equalsIgnoreCase("na")) {
                    result = 3;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON " + e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // On success the slider replaces the status text.
            if (result==1){
                tstatus.setVisibility(TextView.GONE);
                sliderViewMat.setVisibility(SliderView.VISIBLE);
                //set adapter
                sliderViewMat.setSliderAdapter(adapterMat);
            }
            else if(result==2){
                // The text invites the user to tap and change the match parameters.
                tstatus.setVisibility(TextView.VISIBLE);
                sliderViewMat.setVisibility(SliderView.GONE);
                tstatus.setText("No matching profiles found. Click here to manage match parameters");
            }
            else  if(result==3){
                tstatus.setVisibility(TextView.VISIBLE);
                sliderViewMat.setVisibility(SliderView.GONE);
                tstatus.setText("Click here to create your match parameters to be able to view matching profiles.");
            }else{
                tstatus.setVisibility(TextView.VISIBLE);
                sliderViewMat.setVisibility(SliderView.GONE);
                tstatus.setText("Error getting data from server!");
            }
        }
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio. 1200x800 with
     * maxSize 400 has ratio 1.5 and gives 400x266. 600x900 with 300 gives 200x300. A square image
     * gets maxSize on both sides. Smaller images are enlarged.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // A ratio above 1 means a landscape image, so the width is fixed. Square and portrait
        // images fix the height.
        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        // Filtering is on (true) for smoother scaling.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Opens the full category list, since the grid holds at most nine.
     */
    public void viewAll(View v){
        startActivity(new Intent(this, AllCategories.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share, menu);
        // Returning true shows the inflated share menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.share) {

            // The store link is built from this app's package name, so it matches whatever package
            // is installed.
            String appPackageName = getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id=" + appPackageName);
            sendIntent.setType("text/plain");
            // A plain-text ACTION_SEND lets the user pick the app to share with.
            startActivity(sendIntent);
        }

        // Returns true for every item, so the superclass handler is never called.
        return true;
    }
}
