/*
 * Feeds a list of MatProfileData matches to the auto image slider, showing the name, city and
 * match percentage on each page. On each bind it also reads the mat_profile document for the
 * item's uid from Firestore. When that read succeeds, it passes the stored url to displayImage,
 * which loads it with Glide behind a placeholder chosen by gender. Tapping a page opens the
 * MatProfile screen, and the list methods call notifyDataSetChanged after each change.
 */
package com.app.product.ama.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.product.ama.R;
import com.app.product.ama.activities.MatProfile;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterMat extends SliderViewAdapter<SliderAdapterMat.SliderAdapterRMVH> {

    private Context context;
    private List<MatProfileData> mSliderItems = new ArrayList<>();
    /**
     * Firestore handle supplied by the caller and queried once per bind for the profile photo URL.
     */
    FirebaseFirestore db;
    public SliderAdapterMat(Context context, FirebaseFirestore db) {
        this.context = context;
        this.db = db;
    }

    /**
     * Keeps the caller's list, not a copy; positions passed to deleteItem must lie within it.
     */
    public void renewItems(List<MatProfileData> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void deleteAll()
    {
        mSliderItems.clear();
        notifyDataSetChanged();
    }
    public void addItem(MatProfileData sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterRMVH onCreateViewHolder(ViewGroup parent) {

        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_mat_match, null);
        return new SliderAdapterRMVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterRMVH viewHolder, int position) {

        // Final so the Firestore success callback can still read its gender after this method
        // returns.
        final MatProfileData mdata = mSliderItems.get(position);
        viewHolder.textViewCity.setText(mdata.getLives_in());
        viewHolder.textViewName.setText(mdata.getName());

        // The lookup is asynchronous, so the image is set after the text; the uid is turned into a
        // string to serve as the document id.
        db.collection("mat_profile").document(String.valueOf(mdata.getUid()))
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if(documentSnapshot != null)
                {
                    String url  = documentSnapshot.getString("url");
                    displayImage(url,viewHolder.imageViewProfile,mdata.getGender());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });

        // Appends a literal suffix, so a matchCriteria of 75 reads "75% Match".
        viewHolder.textViewPercentage.setText(mdata.getMatchCriteria()+"% Match");
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the adapter's context with no extras.
                Intent intent = new Intent(context, MatProfile.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    /**
     * Holds the views found once at creation so that each bind does not have to search the layout
     * again.
     */
    class SliderAdapterRMVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewProfile;
        TextView textViewName,textViewCity,textViewPercentage;

        public SliderAdapterRMVH(View itemView) {
            super(itemView);
            imageViewProfile = itemView.findViewById(R.id.imageView_custom_p_image);
            textViewName = itemView.findViewById(R.id.textView_custom_p_title);
            textViewCity = itemView.findViewById(R.id.textView_custom_p_city);
            textViewPercentage = itemView.findViewById(R.id.custom_match);

            this.itemView = itemView;
        }
    }


    /**
     * Glide.with throws IllegalArgumentException for a destroyed Activity, which is why the method
     * returns early. The gender check ignores case, so "Male" gets the male placeholder and any
     * other value gets the female one.
     */
    void displayImage(String url, ImageView imageView, String gender)
    {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return; // the screen closed while the url was looked up
        Glide.with(context)
                .load(url)
                .centerCrop()
                .placeholder((gender.equalsIgnoreCase("male") ? R.drawable.ic_mat_profile_male : R.drawable.ic_mat_profile_female))
                .into(imageView);

    }

}
