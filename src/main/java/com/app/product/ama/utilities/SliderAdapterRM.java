/*
 * Shows service providers two per slide in an auto image slider; each slide is a
 * SliderProviderData with an odd and an even provider. Binding fills each present card with the
 * provider's name and banner image. When a provider has no image url yet, the url is queried from
 * the Firestore "member_banners" collection, stored on the provider for later binds, and loaded
 * with Glide. The holder remembers which slide it was bound to last, and the query callbacks
 * compare against it so a late answer does not draw into a holder now showing another slide.
 * Tapping a card opens ViewProviderDetails with the provider's fields as extras.
 */
package com.app.product.ama.utilities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.app.product.ama.R;
import com.app.product.ama.activities.ViewProviderDetails;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterRM extends SliderViewAdapter<SliderAdapterRM.SliderAdapterRMVH> {

    private Context context;
    FirebaseFirestore db;
    /**
     * There is one entry per slide, and either provider in an entry may be null.
     */
    private List<SliderProviderData> mSliderItems = new ArrayList<>();


    //constructor
    public SliderAdapterRM(Context context, FirebaseFirestore db) {
        this.context = context;
        this.db = db;
    }

    /**
     * The given list itself is kept, not a copy. Changes the caller makes to it show up after the
     * next refresh, and deleteItem, deleteAll and addItem then change the caller's list.
     */
    public void renewItems(List<SliderProviderData> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position makes the list throw.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void deleteAll() {
        this.mSliderItems.clear();
        notifyDataSetChanged();
    }

    public void addItem(SliderProviderData sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }


    @Override
    public SliderAdapterRMVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_slider_members, null);
        return new SliderAdapterRMVH(inflate);
    }

    @Override
    public void onBindViewHolder(final SliderAdapterRMVH viewHolder, final int position) {
        // position indexes mSliderItems directly and is kept in range by getCount.
        final SliderProviderData sliderItem = mSliderItems.get(position);
        // The slide is recorded before any query starts, so the callbacks below can compare it
        // with the slide they were started for.
        viewHolder.item = sliderItem;
        if (sliderItem.dataOdd != null) {
            viewHolder.cardViewOdd.setVisibility(View.VISIBLE);
            // A null url means the banner has not been looked up yet or was not found. Once a
            // lookup stores a url, later binds skip the query and load the url directly.
            if (sliderItem.dataOdd.getImage_url() == null) {
                db.collection("member_banners")
                        .whereEqualTo("mid", "" + sliderItem.dataOdd.getSerial()).get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot querySnapshot) {
                                // Matching is on "mid" equal to the serial as a string. If several
                                // documents match, each one's url replaces the previous, so the
                                // last one wins. If none match, the url stays null and the query
                                // runs again on the next bind. Nothing more is done once the slide
                                // has left this position or this holder.
                                for (DocumentSnapshot snapshot : querySnapshot.getDocuments()) {
                                    String image_url = snapshot.getString("url");
                                    // The url is stored on the provider before the staleness
                                    // check, so even an answer that arrives too late to draw still
                                    // spares the next bind a query.
                                    sliderItem.dataOdd.setImage_url(image_url);
                                    if (mSliderItems.indexOf(sliderItem) != position || viewHolder.item != sliderItem)
                                        continue;
                                    mSliderItems.set(position, sliderItem);
                                    // Any exception from starting the Glide load is swallowed, and
                                    // the image stays as it was.
                                    try {
                                        Glide.with(viewHolder.itemView).load(sliderItem.dataOdd.getImage_url()).centerCrop().placeholder(R.drawable.ic_placeholder_wedding).into(viewHolder.imageViewOdd);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure only the placeholder is set, and only while the holder still
                        // shows this slide. The url stays null, so the next bind queries again.
                        if (viewHolder.item == sliderItem)
                            viewHolder.imageViewOdd.setImageResource(R.drawable.ic_placeholder_wedding);
                    }
                });
            } else {
                // A known url loads straight away, and the placeholder shows until the image
                // arrives.
                Glide.with(viewHolder.itemView).load(sliderItem.dataOdd.getImage_url()).centerCrop().placeholder(R.drawable.ic_placeholder_wedding).into(viewHolder.imageViewOdd);
            }
            viewHolder.textViewOdd.setText(sliderItem.dataOdd.getName());


            // The click reads the provider from the slide at tap time. It passes name, address,
            // serial, category and rating as extras, with the category under the key "cat".
            viewHolder.cardViewOdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProviderData providerData = sliderItem.dataOdd;
                    Intent intent = new Intent(context, ViewProviderDetails.class);
                    intent.putExtra("name", providerData.getName());
                    intent.putExtra("address", providerData.getAddress());
                    intent.putExtra("serial", providerData.getSerial());
                    intent.putExtra("cat", providerData.getCategory());
                    intent.putExtra("rating", providerData.getRating());
                    context.startActivity(intent);
                }
            });
        } else {
            // With no odd provider, the card is hidden and its image, text and click are reset, so
            // a reused holder shows nothing from the slide it showed before.
            viewHolder.cardViewOdd.setVisibility(View.INVISIBLE);
            viewHolder.imageViewOdd.setImageResource(R.drawable.ic_placeholder_wedding);
            viewHolder.textViewOdd.setText("");
            viewHolder.cardViewOdd.setOnClickListener(null);
        }

        // The even card goes through the same steps as the odd card, with its own views and
        // provider.
        if (sliderItem.dataEven != null) {
            viewHolder.cardViewEven.setVisibility(View.VISIBLE);
            if (sliderItem.dataEven.getImage_url() == null) {
                db.collection("member_banners")
                        .whereEqualTo("mid", "" + sliderItem.dataEven.getSerial()).get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot querySnapshot) {
                                // The same as the odd card, except this load uses context instead
                                // of the item view.
                                for (DocumentSnapshot snapshot : querySnapshot.getDocuments()) {
                                    //setImage
                                    String image_url = snapshot.getString("url");
                                    sliderItem.dataEven.setImage_url(image_url);
                                    // This is the same staleness check as for the odd card, by
                                    // list position and by holder.
                                    if (mSliderItems.indexOf(sliderItem) != position || viewHolder.item != sliderItem)
                                        continue;
                                    mSliderItems.set(position, sliderItem);
                                    try {
                                        Glide.with(context).load(sliderItem.dataEven.getImage_url()).centerCrop().placeholder(R.drawable.ic_placeholder_wedding).into(viewHolder.imageViewEven);
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (viewHolder.item == sliderItem)
                            viewHolder.imageViewEven.setImageResource(R.drawable.ic_placeholder_wedding);
                    }
                });
            } else {
                Glide.with(viewHolder.itemView).load(sliderItem.dataEven.getImage_url()).centerCrop().placeholder(R.drawable.ic_placeholder_wedding).into(viewHolder.imageViewEven);
            }
            viewHolder.textViewEven.setText(sliderItem.dataEven.getName());


            viewHolder.cardViewEven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProviderData providerData = sliderItem.dataEven;
                    Intent intent = new Intent(context, ViewProviderDetails.class);
                    intent.putExtra("name", providerData.getName());
                    intent.putExtra("address", providerData.getAddress());
                    intent.putExtra("serial", providerData.getSerial());
                    intent.putExtra("cat", providerData.getCategory());
                    intent.putExtra("rating", providerData.getRating());
                    context.startActivity(intent);
                }
            });
        } else {
            // These resets serve the same purpose as for a missing odd provider.
            viewHolder.cardViewEven.setVisibility(View.INVISIBLE);
            viewHolder.imageViewEven.setImageResource(R.drawable.ic_placeholder_wedding);
            viewHolder.textViewEven.setText("");
            viewHolder.cardViewEven.setOnClickListener(null);
        }
    }

    /**
     * There is one slide per SliderProviderData.
     */
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    /**
     * Holds the views of both cards, looked up once when the holder is made.
     */
    class SliderAdapterRMVH extends SliderViewAdapter.ViewHolder {
        SliderProviderData item; // the slide bound last
        CardView cardViewOdd, cardViewEven;
        ImageView imageViewOdd, imageViewEven;
        TextView textViewOdd, textViewEven;
        View itemView;

        public SliderAdapterRMVH(View itemView) {
            super(itemView);
            imageViewEven = itemView.findViewById(R.id.image_rm_even);
            imageViewOdd = itemView.findViewById(R.id.image_rm_odd);
            textViewEven = itemView.findViewById(R.id.text_rm_even);
            textViewOdd = itemView.findViewById(R.id.text_rm_odd);
            cardViewEven = itemView.findViewById(R.id.rm_even);
            cardViewOdd = itemView.findViewById(R.id.rm_odd);
            this.itemView = itemView;
        }
    }
}
