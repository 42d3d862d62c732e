/*
 * Shows one provider's details. The name, image and address come from the launching Intent. A
 * background POST to the server's view_p_details.php then fills in email, phone, both ratings and
 * a location string. After a successful fetch, the screen loads banner URLs from Firestore's
 * member_banners collection into an auto-cycling slider and requests the map, whose onMapReady
 * callback places a marker from that location. For users whose stored type is 1, changing the
 * personal rating bar posts the value to add_rating.php, and on success the details are fetched
 * again so the shown ratings refresh. Both tasks share the one progress dialog field.
 */
package com.app.product.ama.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.app.product.ama.R;
import com.app.product.ama.utilities.HomeSliderItem;
import com.app.product.ama.utilities.RequestHandler;
import com.app.product.ama.utilities.SliderAdapter;
import com.app.product.ama.utilities.TouchImageView;
import com.app.product.ama.utilities.WorkaroundMapFragment;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ViewProviderDetails extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Sent with every details request. A value of 1 makes rating(View) return early, so the rating
     * panel is never shown. It is 0 when the Intent has no extra.
     */
    int mode = 0;
    private FirebaseFirestore db;
    private GoogleMap mMap;

    SliderView sliderView;
    SliderAdapter adapter;
    ImageView imageView;
    Bitmap bitmap;
    File file;
    LinearLayout linearLayoutRating;

    String f_path;

    Uri filePath;
    String image;
    ProgressDialog dialog;
    SharedPreferences preferences;
    /**
     * Read from the mtype preference. Only 1 fills the personal rating bar and attaches a listener
     * that sends changes to the server.
     */
    int type;
    /**
     * Provider id from the Intent. It is sent as id to the details endpoint, as mid to the rating
     * endpoint and in the banner query, and it starts the saved image's file name.
     */
    int serial;
    /**
     * Category id, used only when no image URL was passed, to find the category's image in
     * Firestore.
     */
    int cat;
    String user_id;
    NestedScrollView nsv;

    TextView textViewName, naOverlay;
    TextView textViewEmail;
    TextView textViewAddress;
    TextView textViewPhone;
    RatingBar ratingBar;
    RatingBar ratingBarUser;
    String name;
    String address;
    String email;
    String phone;
    /**
     * Starts as the Intent's rating and is overwritten by the server's average rating. It becomes
     * 0 when the server sends null.
     */
    float rating;
    /**
     * The current user's own rating from the server. The rating bar listener compares against it
     * to skip repeat posts.
     */
    float u_rating;

    /**
     * Server text of the form latitude,longitude. It is written in doInBackground and read in
     * onMapReady, which is only requested after that write.
     */
    String loc;

    /**
     * Replaces the shared dialog field with a new progress dialog that back presses and outside
     * taps can't close. Each task's onPostExecute dismisses whatever dialog the field holds at
     * that moment.
     */
    void showDialog(String message) {
        dialog = new ProgressDialog(ViewProviderDetails.this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_p_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle("Details");
        db = FirebaseFirestore.getInstance();
        // Both preference reads fall back to defaults: type 0 and an empty user id when nothing is
        // stored.
        preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        type = preferences.getInt("mtype", 0);
        user_id = preferences.getString(getString(R.string.key_stu_uid), "");
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        Log.d("mode" , "" + mode);
        name = intent.getStringExtra("name");
        image = intent.getStringExtra("image");
        address = intent.getStringExtra("address");
        serial = intent.getIntExtra("serial", 0);
        cat = intent.getIntExtra("cat" , 0);
        rating = intent.getFloatExtra("rating", 0);
        imageView = findViewById(R.id.imageView_view_student_pic);
        sliderView = findViewById(R.id.imageSlider);
        nsv = findViewById(R.id.scrl);
        naOverlay = findViewById(R.id.na_overlay);
        linearLayoutRating = findViewById(R.id.linearLayout_rating);
        // The slider adapter is created once and reused by every details reload. The banner
        // callback empties it before adding items.
        adapter = new SliderAdapter(ViewProviderDetails.this, 2);
        setTitle("");
        // A passed URL is loaded at once. Without one, the Firestore lookup below supplies the URL
        // asynchronously, so the picture may appear after the other fields.
        if(image != null)
            Glide.with(ViewProviderDetails.this).load(image).into(imageView);
        else
        {
            // No image passed in: fall back to the category's image
            db.collection("categories")
                    .document("all_categories")
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            try {
                            // The document keeps two parallel arrays, id and image. The position
                            // of cat in id picks the URL in image; for ids [3, 7] and cat 7,
                            // position 1 selects the second image. Firestore numbers arrive as
                            // Long, so cat is cast to long before indexOf. An unknown cat gives
                            // -1, get throws, and the catch leaves the ImageView empty.
                            List<Long> ids = (List<Long>) documentSnapshot.get("id");
                            List<String> images = (List<String>) documentSnapshot.get("image");
                            int position = ids.indexOf((long)cat);
                            image = images.get(position);
                            Glide.with(ViewProviderDetails.this).load(image).into(imageView);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                        }
                    });

        }
        textViewName = findViewById(R.id.textview_bname);
        textViewEmail = findViewById(R.id.textview_bemail);
        textViewAddress = findViewById(R.id.textview_baddress);
        textViewPhone = findViewById(R.id.textview_bcontact);
        ratingBar = findViewById(R.id.brating);
        ratingBarUser = findViewById(R.id.urating);
        // Name and address show straight from the Intent. onPostExecute sets them again together
        // with the fetched fields.
        textViewName.setText(name);
        textViewAddress.setText(address);

        // The provider id goes to the task as its only string argument.
        new GetDetailsTask().execute(String.valueOf(serial));

    }

    /**
     * Hides the rating panel that rating(View) makes visible.
     */
    public void close(View view)
    {
        linearLayoutRating.setVisibility(View.GONE);
    }
    /**
     * Shows the bitmap, scaled so its longer side is 600 px, in a full-screen dialog with close
     * and save buttons. A null bitmap shows nothing.
     */
    void showImage(Bitmap bitmap)
    {
        if(bitmap != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewProviderDetails.this);
            View root = ((LayoutInflater) ViewProviderDetails.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_inflater_view_all, null, false);
            ((TouchImageView) (root.findViewById(R.id.touchImageView_viewBanner))).setImageBitmap(getResizedBitmap(bitmap, 600));
            builder.setTitle("");
            builder.setView(root);
            final AlertDialog dialog = builder.create();
            ImageView close = root.findViewById(R.id.imageView_viewAllClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ImageView save = root.findViewById(R.id.imageView_viewAllSave);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On Android 6.0 and later, a missing storage write permission is requested
                    // with request code 1. This click then returns without saving, so the user
                    // must tap save again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                    // The file name is serial followed by the current Date text with spaces
                    // replaced by underscores and a .png suffix, placed in the Download folder.
                    // Try-with-resources closes the stream even when compress or the open throws,
                    // and any such failure shows the error toast.
                    try (FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + serial + (new Date()).toString().replace(" ", "_") + ".png")) {
                        // Writes the full bitmap passed to showImage, not the 600 px copy on
                        // screen. PNG is lossless, so the quality value 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        Toast.makeText(ViewProviderDetails.this, "Image saved in downloads", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ViewProviderDetails.this, "Error saving image!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The copied attributes get MATCH_PARENT width and height. They are applied after
            // show() so the window already exists and the dialog fills the screen.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = params.MATCH_PARENT;
            params.height = params.MATCH_PARENT;
            dialog.show();
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio. For 1200x800 and
     * 600, the ratio is 1.5, giving 600x400. For 800x1200, the ratio is about 0.667, giving height
     * 600 and width 400. A square image takes the else branch and becomes maxSize square. Smaller
     * images are scaled up the same way.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Opens the rating panel unless mode is 1.
     */
    public void rating(View view) {
        if (mode == 1)
            return;
         linearLayoutRating.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng latLng;
        if (!loc.contains(","))
            return;
        findViewById(R.id.na_overlay).setVisibility(View.GONE);
        // Only the first two comma parts are used. parseDouble trims surrounding spaces but throws
        // on other non-numeric text.
        double lat = Double.parseDouble(loc.split(",")[0]);
        double lng = Double.parseDouble(loc.split(",")[1]);
        latLng = new LatLng(lat, lng);
        mMap.addMarker(new MarkerOptions().position(latLng).title("Located here"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
    }

    /**
     * Fetches details for the id in args[0]. It returns true only when res equals ok (ignoring
     * case) and every key read below is present, because getString throws on a missing key and the
     * catch then leaves flag false.
     */
    private class GetDetailsTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("Loading");
        }
        @Override
        protected Boolean doInBackground(String ... args) {
            HashMap<String, String> map = new HashMap<>();
            boolean flag = false;
            map.put("id", args[0]);
            // uid is the stored user id, or an empty string when none is saved, so the server can
            // return this user's own rating.
            map.put("uid", user_id);
            map.put("mode", String.valueOf(mode));
            try {
                String response = (new RequestHandler()).sendPostRequest(getString(R.string.host_addr) + "view_p_details.php", map);
                Log.d("json", response);
                JSONObject jsonObject = new JSONObject(response);
                String res = jsonObject.getString("res");
                if (res.equalsIgnoreCase("ok")) {

                    email = jsonObject.getString("email");
                    String r, u_r;
                    r = jsonObject.getString("rating");
                    u_r = jsonObject.getString("u_rating");
                    // A JSON null arrives from getString as the text "null". That is mapped to 0
                    // here instead of letting parseFloat throw, while "4.5" gives 4.5.
                    if (r != null && !r.equalsIgnoreCase("null"))
                        rating = Float.parseFloat(r);
                    else
                        rating = 0;
                    if (u_r != null && !u_r.equalsIgnoreCase("null"))
                        u_rating = Float.parseFloat(u_r);
                    else
                        u_rating = 0;
                    phone = jsonObject.getString("phone");
                    loc = jsonObject.getString("location");
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON " + e.toString());
            }
            return flag;
        }
        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);
            // Closes the progress dialog opened in onPreExecute on both outcomes.
            dialog.dismiss();
            if (flag) {
                textViewName.setText(name);
                textViewEmail.setText(email);
                textViewEmail.setSelected(true);

                textViewAddress.setText(address);
                textViewPhone.setText(phone);
                ratingBar.setRating(rating);
                // The stored value is set before the listener is attached on the first load. On
                // later reloads, the listener from the previous load is still attached and fires,
                // and the equality check below stops it from posting again.
                if (type == 1) {
                    ratingBarUser.setRating(u_rating);
                    ratingBarUser.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // Skips the post when the bar already equals the stored user rating,
                            // as happens when the fetched value is set programmatically.
                            if (u_rating == rating)
                                return;
                            if (type == 1)
                                new UpdateRatingTask().execute(user_id, String.valueOf(serial), String.valueOf(rating));
                            else
                                ratingBar.setRating(ViewProviderDetails.this.rating);
                        }
                    });
                }

                // mid is compared as a string, so serial is turned into text. Documents storing
                // mid as a number would not match. A failed query leaves the slider unchanged.
                db.collection("member_banners").whereEqualTo("mid", "" + serial).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        // The details reload after each rating, so the banners are not appended twice.
                        adapter.deleteAll();
                        for (DocumentSnapshot document : querySnapshot.getDocuments()) {
                            String url = document.getString("url");
                            HomeSliderItem item = new HomeSliderItem(0, url, "", "");
                            adapter.addItem(item);
                        }
                        sliderView.setSliderAdapter(adapter);
                        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
                        // The slider moves back and forth every 4 seconds once the banners are
                        // set.
                        sliderView.setScrollTimeInSec(4); //set scroll delay in seconds
                        sliderView.startAutoCycle();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

                // The map is requested only after a successful fetch, so onMapReady can read loc.
                // When the map fragment reports a touch, the NestedScrollView is told not to
                // intercept, so drags pan the map instead of scrolling the page.
                WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) ViewProviderDetails.this
                        .getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(ViewProviderDetails.this);
                mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        nsv.requestDisallowInterceptTouchEvent(true);
                    }
                });
            }
            else {
                // On failure, an OK-only dialog that back presses and outside taps can't dismiss
                // closes the whole activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewProviderDetails.this);
                builder.setTitle("Error!");
                builder.setMessage("Error fetching Data from server!");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ViewProviderDetails.this.finish();
                    }
                });
                final AlertDialog dialog1 = builder.create();
                dialog1.setCancelable(false);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.show();
            }
        }
    }

    /**
     * Posts uid, mid and rt to add_rating.php. Success reruns GetDetailsTask, which opens its own
     * progress dialog and refreshes both rating bars and the banners.
     */
    private class UpdateRatingTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("Please Wait");
        }
        @Override
        protected Boolean doInBackground(String ... args) {
            HashMap<String, String> map = new HashMap<>();
            boolean flag = false;
            map.put("uid", args[0]);
            map.put("mid", args[1]);
            map.put("rt", args[2]);
            try {
                String response = (new RequestHandler()).sendPostRequest(getString(R.string.host_addr) + "add_rating.php", map);
                Log.d("json", response);
                JSONObject jsonObject = new JSONObject(response);
                String res = jsonObject.getString("res");
                if (res.equalsIgnoreCase("ok")) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log_tag", "Error converting to JSON " + e.toString());
            }
            return flag;
        }
        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);

            dialog.dismiss();
            if (flag) {
                new GetDetailsTask().execute(String.valueOf(serial));
            }
            else {
                // On failure the screen stays open, and the personal rating bar keeps the value
                // the user picked.
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewProviderDetails.this);
                builder.setTitle("Error!");
                builder.setMessage("Error adding rating. Try again later.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                final AlertDialog dialog1 = builder.create();
                dialog1.setCancelable(false);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.show();
            }
        }
    }
}
