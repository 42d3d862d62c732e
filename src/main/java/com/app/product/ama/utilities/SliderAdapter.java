/*
 * Feeds a list of home slider items to the auto image slider. Each page shows the item's
 * description in white and its image, loaded by Glide from the item's URL. The list can be
 * swapped, edited or cleared, and each change calls notifyDataSetChanged so the slider rebuilds
 * its pages. getCount reports the list size as the page count.
 */
package com.app.product.ama.utilities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.product.ama.R;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private Context context;
    private List<HomeSliderItem> mSliderItems = new ArrayList<>();
    /**
     * A value of 1 selects custom_home_slider_item; any other value selects the top-gradient
     * layout.
     */
    int mode;
    public SliderAdapter(Context context,int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later deleteItem and addItem calls change
     * that list too.
     */
    public void renewItems(List<HomeSliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }
    /**
     * The position must lie within the list, or remove throws IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void deleteAll()
    {
        mSliderItems.clear();
        notifyDataSetChanged();
    }
    public void addItem(HomeSliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {

        View inflate = LayoutInflater.from(parent.getContext()).inflate((mode == 1) ? R.layout.custom_home_slider_item : R.layout.custom_home_slider_item_top_gradient, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {

        // Text size and colour are set on every bind, overriding whatever the layout defines.
        HomeSliderItem sliderItem = mSliderItems.get(position);
        viewHolder.textViewDescription.setText(sliderItem.getDescription());
        viewHolder.textViewDescription.setTextSize(16);
        viewHolder.textViewDescription.setTextColor(Color.WHITE);
        // Loads asynchronously and scales the image to fit inside the view while keeping its
        // aspect ratio.
        Glide.with(context)
                .load(sliderItem.getImageUrl())
                .fitCenter()
                .into(viewHolder.imageViewBackground);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;
        ImageView imageGifContainer;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }

}
