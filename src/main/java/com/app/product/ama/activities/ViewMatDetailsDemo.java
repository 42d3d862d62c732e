/*
 * Shows one matrimonial profile that the launching screen puts in the static profileData field
 * before it starts this activity. onCreate fills the text views from that object at once. It then
 * fetches the photo URL from the Firestore "mat_profile" document named by the profile's uid and
 * loads the photo with Glide. Tapping the loaded photo passes its bitmap to showImage, which opens
 * it in a full-screen dialog. connect moves the user on to registration or to their own profile,
 * depending on a stored preference flag.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.product.ama.R;
import com.app.product.ama.utilities.MatProfileData;
import com.app.product.ama.utilities.TouchImageView;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class ViewMatDetailsDemo extends AppCompatActivity
{

	private FirebaseFirestore db;
	/**
	 * ViewMatchedProfiles sets this just before starting this screen. It must be non-null when
	 * onCreate runs, because every field is read from it without a check.
	 */
	public static MatProfileData profileData;
	SharedPreferences preferences;
	TextView  textViewName, textViewAge,textViewReligion,textViewEducation,textViewWork,textViewNonVeg,textViewSmoke,textViewDrink,textViewHeight,
			textViewBodyType,textViewSkinTone,textViewAbout;
	ImageView imageView;
	ProgressDialog dialog;
	/**
	 * Each call creates a new progress dialog and overwrites the reference, so only the latest one
	 * can be dismissed through this field; back presses and outside taps do not close it.
	 */
	void showDialog(String msg)
	{
		dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_mat_details_demo);
		Toolbar toolbar=findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitle("User Profile");
		db = FirebaseFirestore.getInstance();
		preferences=getSharedPreferences(getString(R.string.pref_name),MODE_PRIVATE);
		getIntent();
		// Replaces the "User Profile" title set a few lines above, so the toolbar ends up with no
		// title text.
		setTitle("");
		imageView = findViewById(R.id.mat_detail_image);
		textViewName=findViewById(R.id.mat_detail_name);
		textViewAge=findViewById(R.id.mat_detail_age);
		textViewReligion=findViewById(R.id.mat_detail_religion);
		textViewEducation=findViewById(R.id.mat_detail_education);
		textViewWork=findViewById(R.id.mat_detail_job);
		textViewNonVeg=findViewById(R.id.mat_detail_non_veg);
		textViewSmoke=findViewById(R.id.mat_detail_smoke);
		textViewDrink=findViewById(R.id.mat_detail_drink);
		textViewHeight=findViewById(R.id.mat_detail_height);
		textViewBodyType=findViewById(R.id.mat_detail_body_type);
		textViewSkinTone=findViewById(R.id.mat_detail_skin_tone);
		textViewAbout=findViewById(R.id.mat_detail_about);


		textViewName.setText(profileData.getName());
		textViewAge.setText("Age "+profileData.getAge());
		// The "Religion: " prefix is added only for the catch-all value, matched
		// case-insensitively; for example "Others" shows as "Religion: Others", while a named
		// religion shows unchanged.
		textViewReligion.setText(profileData.getReligion().equalsIgnoreCase("Others")?("Religion: "+profileData.getReligion()) : profileData.getReligion());
		textViewEducation.setText(profileData.getEducation_level());
		textViewWork.setText(profileData.getJob_type());
		textViewNonVeg.setText(profileData.getNon_veg());
		textViewSmoke.setText(profileData.getSmokes());
		textViewDrink.setText(profileData.getDrinks());
		// The height is stored as feet and inches separated by a literal dot, for example "5.7",
		// which shows as "5 Feet 7 inches". The value must contain a dot for heightParts[1] to
		// exist.
		String[] heightParts=profileData.getHeight().split("\\.");
		textViewHeight.setText(heightParts[0]+" Feet "+heightParts[1]+" inches");
		textViewBodyType.setText(profileData.getBody_type());
		textViewSkinTone.setText(profileData.getSkin_tone());
		textViewAbout.setText(profileData.getAbout());


				// The text fields are already filled; the photo arrives later through this
				// asynchronous Firestore read.
				db.collection("mat_profile").document(String.valueOf(profileData.getUid()))
						.get()
						.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
							@Override
							public void onSuccess(DocumentSnapshot documentSnapshot) {
								// nothing is loaded once the screen has closed
								if (documentSnapshot != null && !isDestroyed()) {
									String url=documentSnapshot.getString("url");


									// Any gender value other than "male" (case-insensitive) gets
									// the female placeholder icon.
									Glide.with(ViewMatDetailsDemo.this).load(url).centerCrop().placeholder(profileData.getGender().equalsIgnoreCase("male")? R.drawable.ic_mat_profile_male:R.drawable.ic_mat_profile_female).into(imageView);
									imageView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											imageView.invalidate();
											// The drawable is read at tap time, so showImage gets
											// whatever image the view shows at that moment.
											BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
											Bitmap bitmap = drawable.getBitmap();
											showImage(bitmap);
										}
									});
								}
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								// On failure only a toast appears; the placeholder and the filled
								// text stay on screen.
								Toast.makeText(ViewMatDetailsDemo.this, "Error loading profile image!", Toast.LENGTH_SHORT).show();
							}
						});
	}



	/**
	 * A missing key_has_mat_acc value counts as 0 and leads to registration; any other value opens
	 * MatProfile. Both branches call finish so that Back does not return to this screen.
	 */
	public void connect(View view)
	{
		SharedPreferences prefs=getSharedPreferences(getString(R.string.pref_name),MODE_PRIVATE);
		if(prefs.getInt(getString(R.string.key_has_mat_acc),0)==0)
		{
			Intent intent=new Intent(this,RegisterMatrimonial.class);
			startActivity(intent);
			finish();
		}
		else
		{
			Intent intent=new Intent(this,MatProfile.class);
			startActivity(intent);
			finish();
		}

	}
	void showImage(final Bitmap bmp)
	{

		// A null bitmap opens nothing.
		if(bmp!=null)
		{
			AlertDialog.Builder alert=new AlertDialog.Builder(ViewMatDetailsDemo.this);
			LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v=inflater.inflate(R.layout.layout_inflater_view_all,null,false);
			TouchImageView imageView=v.findViewById(R.id.touchImageView_viewBanner);
			imageView.setImageBitmap(bmp);
			alert.setTitle("");
			alert.setView(v);
			final AlertDialog dialog=alert.create();
			ImageView close=v.findViewById(R.id.imageView_viewAllClose);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {dialog.dismiss();

				}
			});
			ImageView save=v.findViewById(R.id.imageView_viewAllSave);
			// The save control in the shared viewer layout is hidden here, so the viewer only
			// shows the image and closes.
			save.setVisibility(View.GONE);
			// The window attributes are copied, widened to MATCH_PARENT and applied after show(),
			// so the dialog fills the screen instead of its default size.
			WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
			wlp.copyFrom(dialog.getWindow().getAttributes());
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.show();
			dialog.getWindow().setAttributes(wlp);
		}
	}


	/**
	 * Scales the image so that its longer side equals maxSize and keeps the aspect ratio. For
	 * example, 800x400 with maxSize 200 gives ratio 2, so the result is 200x100. A square image
	 * takes the else branch and becomes maxSize by maxSize. Smaller images are scaled up.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();
		float bitmapRatio = (float)width / (float) height;
		if (bitmapRatio > 1) {
			width = maxSize;
			height = (int) (maxSize / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (maxSize * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}
}
