/*
 * Shows profiles two per slide in an auto image slider. addItem deals profiles alternately into
 * two lists, so slide n pairs the n-th entry of the first list with the n-th entry of the second,
 * and the slide count follows the first list. Binding fills each card with name, age and a gender
 * icon. It then fetches the photo url from the Firestore "mat_profile" document keyed by the
 * profile uid and hands it to displayImage for Glide. A null entry shows a load text instead of a
 * profile, and tapping it opens MatProfilesPreview. Tapping a real profile puts it in the static
 * ViewMatDetailsDemo.profileData and opens that screen.
 */
package com.app.product.ama.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.product.ama.R;
import com.app.product.ama.activities.MatProfilesPreview;
import com.app.product.ama.activities.ViewMatDetailsDemo;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterMatGen extends SliderViewAdapter<SliderAdapterMatGen.SliderAdapterRMVH> {

    private Context context;
    FirebaseFirestore db;
    /**
     * mSliderItems holds the 1st, 3rd, 5th and later odd-numbered added profiles, and
     * mSliderItems2 holds the 2nd, 4th and so on. Through addItem and deleteAll the second list is
     * always the same size as the first or one shorter.
     */
    private List<MatProfileData> mSliderItems = new ArrayList<>();
    private List<MatProfileData> mSliderItems2 = new ArrayList<>();

    //constructor
    public SliderAdapterMatGen(Context context, FirebaseFirestore db) {
        this.context = context;
        this.db = db;
    }

    /**
     * Both lists are emptied together, so the alternation in addItem starts again on the first
     * list.
     */
    public void deleteAll() {
        mSliderItems.clear();
        mSliderItems2.clear();
        notifyDataSetChanged();
    }

    /**
     * Items are dealt by comparing sizes: equal sizes send the item to the first list, otherwise
     * it fills the second. Example: adding A, B, C gives [A, C] and [B], so slide 0 shows A and B
     * and slide 1 shows C alone. Null items are stored like any other and later shown as load
     * cards.
     */
    public void addItem(MatProfileData sliderItem) {
        if (mSliderItems.size() == mSliderItems2.size())
            mSliderItems.add(sliderItem);
        else
            mSliderItems2.add(sliderItem);
        // Each add refreshes the whole slider.
        notifyDataSetChanged();
    }


    @Override
    public SliderAdapterRMVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_mat_match_g, null);
        return new SliderAdapterRMVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterRMVH viewHolder, final int position) {
        // position is a slide index into the first list, and getCount keeps it in range.
        final MatProfileData profile1 = mSliderItems.get(position);
        // A null first entry shows only the load text and hides the second card for the whole
        // slide, even if the second list has an entry at this position.
        if (profile1 == null) {
            viewHolder.textViewLoad1.setVisibility(View.VISIBLE);
            viewHolder.linearLayout1.setVisibility(View.INVISIBLE);
            viewHolder.cardViewProfile2.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.textViewLoad1.setVisibility(View.GONE);
            viewHolder.linearLayout1.setVisibility(View.VISIBLE);
            viewHolder.cardViewProfile1.setVisibility(View.VISIBLE);
            viewHolder.cardViewProfile2.setVisibility(View.INVISIBLE);
            viewHolder.textViewCity.setText("Age: " + profile1.getAge());
            viewHolder.textViewName.setText(profile1.getName());
            // The gender icon is set first so the card shows something while the photo url is
            // fetched. Any gender other than "male", ignoring case, gets the female icon.
            if (profile1.getGender().equalsIgnoreCase("male"))
                viewHolder.imageViewProfile.setImageResource(R.drawable.ic_mat_profile_male);
            else
                viewHolder.imageViewProfile.setImageResource(R.drawable.ic_mat_profile_female);

            // The Firestore document id is the uid turned into a string. Only success is handled,
            // so on failure the gender icon stays.
            db.collection("mat_profile")
                    .document(String.valueOf(profile1.getUid())).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // A non-null snapshot goes to displayImage even when the document is
                            // missing or has no url, in which case the url passed on is null.
                            if (documentSnapshot != null) {
                                String image_url = documentSnapshot.getString("url");
                                displayImage(image_url, viewHolder.imageViewProfile, profile1.getGender());
                            } else {
                                if (profile1.getGender().equalsIgnoreCase("male"))
                                    viewHolder.imageViewProfile.setImageResource(R.drawable.ic_mat_profile_male);
                                else
                                    viewHolder.imageViewProfile.setImageResource(R.drawable.ic_mat_profile_female);
                            }
                        }
                    });

            // Checks that the second list reaches this slide, that is, position < size. Example:
            // with [A, C] and [B], slide 1 gives 1 >= 2, which is false, so card 2 is hidden.
            if (mSliderItems2.size() >= position + 1) {
                final MatProfileData profile2 = mSliderItems2.get(position);
                // A null second entry still shows card 2, but with its load text instead of
                // profile details.
                if (profile2 == null) {
                    viewHolder.cardViewProfile2.setVisibility(View.VISIBLE);
                    viewHolder.linearLayout2.setVisibility(View.INVISIBLE);
                    viewHolder.textViewLoad2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.cardViewProfile2.setVisibility(View.VISIBLE);
                    viewHolder.linearLayout2.setVisibility(View.VISIBLE);
                    viewHolder.textViewLoad2.setVisibility(View.GONE);
                    viewHolder.textViewCity2.setText("Age: " + profile2.getAge());
                    viewHolder.textViewName2.setText(profile2.getName());
                    if (profile2.getGender().equalsIgnoreCase("male"))
                        viewHolder.imageViewProfile2.setImageResource(R.drawable.ic_mat_profile_male);
                    else
                        viewHolder.imageViewProfile2.setImageResource(R.drawable.ic_mat_profile_female);

                    db.collection("mat_profile")
                            .document(String.valueOf(profile2.getUid())).get()
                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot != null) {
                                        String image_url = documentSnapshot.getString("url");
                                        displayImage(image_url, viewHolder.imageViewProfile2, profile2.getGender());
                                    } else {
                                        if (profile2.getGender().equalsIgnoreCase("male"))
                                            viewHolder.imageViewProfile2.setImageResource(R.drawable.ic_mat_profile_male);
                                        else
                                            viewHolder.imageViewProfile2.setImageResource(R.drawable.ic_mat_profile_female);
                                    }
                                }
                            });
                }
                // The listener is set for null and real second entries alike. The tap reads the
                // load text visibility set above to decide which screen to open.
                viewHolder.cardViewProfile2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.textViewLoad2.getVisibility() == View.VISIBLE) {
                            Intent intent = new Intent(context, MatProfilesPreview.class);
                            context.startActivity(intent);
                        } else {
                            // profile2 is handed over through a static field, which must be set
                            // before startActivity so the new screen can read it.
                            ViewMatDetailsDemo.profileData = profile2;
                            Intent intent = new Intent(context, ViewMatDetailsDemo.class);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                // Clearing the listener stops a reused holder from opening the profile of a slide
                // it no longer shows.
                viewHolder.cardViewProfile2.setVisibility(View.INVISIBLE);
                viewHolder.cardViewProfile2.setOnClickListener(null);
            }

        }
        // The listener is set on every bind, including for a null first entry, whose visible load
        // text makes the tap open MatProfilesPreview. The static profileData handoff works the
        // same way as for card 2.
        viewHolder.cardViewProfile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.textViewLoad1.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(context, MatProfilesPreview.class);
                    context.startActivity(intent);
                } else {
                    ViewMatDetailsDemo.profileData = profile1;
                    Intent intent = new Intent(context, ViewMatDetailsDemo.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * There is one slide per entry of the first list, and each slide holds up to two profiles.
     */
    public int getCount() {
        return mSliderItems.size();
    }

    /**
     * Looks up the views of both cards once, so each bind only sets their content and visibility.
     */
    class SliderAdapterRMVH extends SliderViewAdapter.ViewHolder {

        CardView cardViewProfile1, cardViewProfile2;
        ImageView imageViewProfile, imageViewProfile2;
        TextView textViewName, textViewCity, textViewName2, textViewCity2, textViewLoad1, textViewLoad2;
        LinearLayout linearLayout1, linearLayout2;
        View itemView;

        public SliderAdapterRMVH(View itemView) {
            super(itemView);
            imageViewProfile = itemView.findViewById(R.id.imageView_custom_p_image);
            textViewName = itemView.findViewById(R.id.textView_custom_p_title);
            textViewCity = itemView.findViewById(R.id.textView_custom_p_city);
            imageViewProfile2 = itemView.findViewById(R.id.imageView_custom_p_image2);
            textViewName2 = itemView.findViewById(R.id.textView_custom_p_title2);
            textViewCity2 = itemView.findViewById(R.id.textView_custom_p_city2);
            cardViewProfile1 = itemView.findViewById(R.id.card_mat1);
            cardViewProfile2 = itemView.findViewById(R.id.card_mat2);
            linearLayout1 = itemView.findViewById(R.id.card_mat1_linear);
            linearLayout2 = itemView.findViewById(R.id.card_mat2_linear);
            textViewLoad1 = itemView.findViewById(R.id.card_mat1_text);
            textViewLoad2 = itemView.findViewById(R.id.card_mat2_text);
            this.itemView = itemView;
        }
    }

    /**
     * Loads the url into the view, centre-cropped, with the gender icon as placeholder. The early
     * return matters because Glide throws when asked to start a load for a destroyed activity.
     */
    void displayImage(String image_url, ImageView imageView, String gender) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return; // the screen closed while the url was looked up
        Glide.with(context).load(image_url).centerCrop().placeholder(gender.equalsIgnoreCase("male")?R.drawable.ic_mat_profile_male:R.drawable.ic_mat_profile_female).into(imageView);
    }
}
