/*
 * Lists the profiles the server matched for the stored user. onCreate reads the uid, shows a
 * progress dialog and starts GetDataTask. The task posts the uid to get_matched_profiles.php,
 * builds MatProfileData items from parallel JSON arrays with a match percentage, and returns 1 for
 * results, 2 for none or 0 for an error to onPostExecute. On results, CustomAdapterViewFiles shows
 * the list, and each row fetches its photo URL from Firestore. A tap hands the chosen profile to
 * ViewMatDetailsDemo through its static field. The search view swaps in a filtered adapter, and
 * isSearching tells the tap handler which list a position refers to.
 */
package com.app.product.ama.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.product.ama.R;
import com.app.product.ama.utilities.MatCriteriaData;
import com.app.product.ama.utilities.MatProfileData;
import com.app.product.ama.utilities.RequestHandler;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewMatchedProfiles extends AppCompatActivity
{	private FirebaseFirestore db;
	ProgressDialog dialog;
	SharedPreferences preferences;
	String uid,gender;

	RecyclerView recyclerView;
	/**
	 * list holds every profile from the server and sList holds the current search subset. Both
	 * stay null until filled, and list stays null if loading fails or finds nothing.
	 */
	ArrayList<MatProfileData> list,sList;
	CustomAdapterViewFiles adapter;
	MatCriteriaData cData;
	boolean isSearching=false;
	/**
	 * Set after a tap opens a detail screen, so repeated taps do not open more than one screen
	 * until onResume clears it.
	 */
	boolean isOpen=false;
	boolean isDownloading=false;
	@Override
	public void onResume() {
		super.onResume();
		isOpen=false;isDownloading=false;
	}

	void showDialog(String msg)
	{
		dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {finish();}
		});



		preferences=getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
		// The uid defaults to an empty string when none is stored, and it is still sent to the
		// server.
		uid=preferences.getString(getString(R.string.key_stu_uid),"");

		recyclerView=findViewById(R.id.recyclerView_view_notifications);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		setTitle("Matched Profiles");
		showDialog("Loading");
		db = FirebaseFirestore.getInstance();
		new GetDataTask().execute();
	}

	/**
	 * Calendar.add rolls the year over and clamps the day to the target month's length. For
	 * example, 31 January plus 1 month gives the last day of February. A negative numMonth moves
	 * back.
	 */
	public static Date addMonth(Date date, int numMonth) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, numMonth);
		return cal.getTime();
	}

	/**
	 * doInBackground returns a status code for onPostExecute: 1 for profiles in list, 2 for no
	 * matches, 0 for any failure, including a reply that is not valid JSON.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, Integer >
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... strings)
		{
			HashMap<String, String> postDataParams = new HashMap<>();
			postDataParams.put("uid",uid);
			String s;

			RequestHandler rh=new RequestHandler();
			try {
				s= rh.sendPostRequest(getString(R.string.host_addr)+"get_matched_profiles.php",postDataParams);
				Log.d("tag",s);
				JSONObject obj = new JSONObject(s);
				String success= obj.getString("res");

				// The searcher's criteria and the match arrays come together in the same "ok"
				// response; any other res except "none" falls through to 0.
				if (success.equalsIgnoreCase("ok")) {
					list=new ArrayList<>();
					cData=new MatCriteriaData(obj.getInt("min_age"),obj.getInt("max_age"),obj.getString("religion"),obj.getString("country"),obj.getString("lives_in"),
							obj.getString("marital_status"),obj.getString("education_level"),obj.getString("job_type"),
							obj.getString("min_height"),obj.getString("max_height"),obj.getString("body_type"),obj.getString("skin_tone"),
							obj.getString("family_type"));

					// The arrays are parallel and indexed by the same i, and the length of
					// m_serial drives the loop. If another array is shorter, getX(i) throws, and
					// the inner catch returns 0, which discards the whole result.
					JSONArray uIds=obj.getJSONArray("m_serial");
					JSONArray names=obj.getJSONArray("m_name");
					JSONArray contacts=obj.getJSONArray("m_contact");
					JSONArray privacies=obj.getJSONArray("m_privacy");
					JSONArray ages=obj.getJSONArray("m_age");
					JSONArray genders=obj.getJSONArray("m_gender");
					JSONArray religions=obj.getJSONArray("m_religion");
					JSONArray countries=obj.getJSONArray("m_country");
					JSONArray living_ins=obj.getJSONArray("m_lives_in");
					JSONArray marital_statuses=obj.getJSONArray("m_marital_status");
					JSONArray educations=obj.getJSONArray("m_education_level");
					JSONArray jobs=obj.getJSONArray("m_job_type");
					JSONArray heights=obj.getJSONArray("m_height");
					JSONArray bodyTypes=obj.getJSONArray("m_body_type");
					JSONArray skinTones=obj.getJSONArray("m_skin_tone");
					JSONArray family_types=obj.getJSONArray("m_family_type");
					MatProfileData data;


					for (int i=0;i<uIds.length();i++)
					{
						try {
							data= new MatProfileData();
							data.setUid(uIds.getInt(i));
							data.setName(names.getString(i));
							data.setAge(ages.getInt(i));
							data.setContact(contacts.getString(i));
							data.setContact_privacy(privacies.getInt(i));
							data.setBody_type(bodyTypes.getString(i));
							data.setCountry(countries.getString(i));
							data.setEducation_level(educations.getString(i));
							data.setFamily_type(family_types.getString(i));
							data.setHeight(heights.getString(i));
							data.setJob_type(jobs.getString(i));
							data.setLives_in(living_ins.getString(i));
							data.setMarital_status(marital_statuses.getString(i));
							data.setReligion(religions.getString(i));
							data.setSkin_tone(skinTones.getString(i));
							data.setGender(genders.getString(i));
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Log.e("log_tag", "Error converting to JSON "+e.toString());
							return 0;
						}
						// matchCriteria's count is turned into a percentage of 11 criteria and
						// truncated by the int cast; for example, 8 matches gives 72.7, stored as
						// "72".
						int totalCriterias=11;
						double percent=(data.matchCriteria(cData)/(double)totalCriterias)*100;
						data.setMatchCriteria(String.valueOf((int)percent));
						list.add(data);
					}
					// An "ok" reply with an empty m_serial array is treated the same as "none".
					if(list.size()==0)
					{
						return 2;
					}
					return 1;
				}
				else if(success.equalsIgnoreCase("none"))
				{
					return 2;
				}

			}
			catch (Exception e) {

				e.printStackTrace();
				Log.e("log_tag", "Error converting to JSON "+e.toString());
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			// The touch listener is attached only here, after a successful load; after a 2 or a 0
			// the list has no tap handling.
			if(res==1)
			{
				adapter = new CustomAdapterViewFiles(list);
				recyclerView.setAdapter(adapter);
				recyclerView.addOnItemTouchListener(new RecyclerTouchListener(ViewMatchedProfiles.this, recyclerView, new ClickListener() {
					@Override
					public void onClick(View view, final int position) {
						if (!isOpen)
						{
							// The position refers to whichever adapter is showing: the full list
							// normally, or the filtered sList while a search is active.
							if (!isSearching) {
								ViewMatDetailsDemo.profileData = list.get(position);
								Intent intent = new Intent(ViewMatchedProfiles.this, ViewMatDetailsDemo.class);
								startActivity(intent);
							} else {
								ViewMatDetailsDemo.profileData = sList.get(position);
								Intent intent = new Intent(ViewMatchedProfiles.this, ViewMatDetailsDemo.class);
								startActivity(intent);
							}
							isOpen=true;
						}
					}

					@Override
					public void onLongClick(View view, int position) {
					}
				}));
			}
			else if(res==2)
			{

				AlertDialog.Builder dialog=new AlertDialog.Builder(ViewMatchedProfiles.this);
				// The alert cannot be cancelled by Back or by an outside tap; only OK closes it.
				dialog.setTitle("Not available");dialog.setMessage("We could not find any matching profiles as per you criteria!");dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});	final AlertDialog dialog1=dialog.create();dialog1.setCancelable(false);dialog1.setCanceledOnTouchOutside(false);
				dialog1.show();
			}
			else
			{
				Toast.makeText(ViewMatchedProfiles.this,"Error connecting to server!",Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * The placeholder shows while the URL loads; any gender other than "male" (case-insensitive)
	 * gets the female icon.
	 */
	void displayImage(String url, ImageView imageView, String gender)
	{
		if (gender.equalsIgnoreCase("male")) Glide.with(this).load(url).centerCrop().placeholder(R.drawable.ic_mat_profile_male).into(imageView);
		else Glide.with(this).load(url).centerCrop().placeholder(R.drawable.ic_mat_profile_female).into(imageView);
	}


	/**
	 * Binds each profile row. The adapter keeps its own reference to the list it was given, so the
	 * full list and each search result get separate instances.
	 */
	class CustomAdapterViewFiles extends RecyclerView.Adapter<CustomAdapterViewFiles.SimpleViewHolder> {
		private ArrayList<MatProfileData> list;

		private CustomAdapterViewFiles(ArrayList<MatProfileData> list) {
			super();
			this.list = list;
		}

		@Override
		public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_mat_profile, parent, false);
			return new SimpleViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final SimpleViewHolder holder, final int position)
		{
			final MatProfileData mdata=list.get(position);
			holder.textViewRel.setText(mdata.getReligion()+" (Age "+mdata.getAge()+")");
			holder.textViewCity.setText(mdata.getLives_in());
			holder.textViewName.setText(mdata.getName());


			// One Firestore read starts per bind, so scrolling re-requests photo URLs for rows
			// that are bound again.
			db.collection("mat_profile").document(String.valueOf(mdata.getUid()))
					.get()
					.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
						@Override
						public void onSuccess(DocumentSnapshot documentSnapshot) {
							// Skipped when the screen is closed or the holder now shows another row.
							if (documentSnapshot != null && !isDestroyed() && holder.getAdapterPosition() == position) {
								String url=documentSnapshot.getString("url");
								displayImage(url,holder.imageViewIcon,mdata.getGender());
							}
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {

						}
					});
			// The match text is set right away from the percentage computed in GetDataTask; only
			// the photo waits for Firestore.
			holder.match.setText(mdata.getMatchCriteria()+"% Match");
		}



		@Override
		public int getItemCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		class SimpleViewHolder extends RecyclerView.ViewHolder {
			TextView textViewName,textViewRel,match,textViewCity;
			ImageView imageViewIcon;
			SimpleViewHolder(View itemView) {
				super(itemView);
				match=itemView.findViewById(R.id.custom_match);
				textViewName = itemView.findViewById(R.id.textView_custom_p_title);
				textViewRel= itemView.findViewById(R.id.textView_custom_p_rel);
				textViewCity =itemView.findViewById(R.id.textView_custom_p_city);
				imageViewIcon = itemView.findViewById(R.id.imageView_custom_p_image);
			}
		}
	}

	interface ClickListener {
		void onClick(View view, int position);
		void onLongClick(View view, int position);
	}

	/**
	 * Turns raw touches on the RecyclerView into click callbacks with the adapter position of the
	 * row under the finger.
	 */
	private static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

		private GestureDetector gestureDetector;
		private ClickListener clickListener;


		RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
			this.clickListener = clickListener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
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
			// Every touch event passes through here, but onClick fires only when the detector
			// recognises a completed single tap over a row.
			if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
				clickListener.onClick(child, rv.getChildAdapterPosition(child));
			}
			// Returning false never takes the gesture away from the rows, so scrolling keeps
			// working.
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.search_icon, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing extra, because filtering already happens on every text
				// change.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the query puts back the full-list adapter and makes taps index into
				// list again.
				if(newText.length()==0)
				{
					recyclerView.setAdapter(adapter);
					isSearching=false;
				}
				else
				{
					isSearching=true;
					sList=new ArrayList<>();

					// list stays null when loading failed or found nothing
					if (list != null) {
						for (MatProfileData pr:list
								) {
							// The match is a case-insensitive substring on name or city; for
							// example, "del" matches a profile living in "New Delhi".
							if(pr.getName().toLowerCase().contains(newText.toLowerCase())||pr.getLives_in().toLowerCase().contains(newText.toLowerCase()))
							{
								sList.add(pr);
							}
						}
					}
					// This local adapter shadows the field, so the field keeps the full-list
					// adapter for when the query is cleared.
					CustomAdapterViewFiles adapter = new CustomAdapterViewFiles(sList);
					recyclerView.setAdapter(adapter);
				}
				return true;
			}
		});
		return true;
	}

}
