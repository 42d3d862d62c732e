/*
 * Lays a transparent full-size FrameLayout on top of the map view of a SupportMapFragment, so
 * touches on the map reach this overlay first. The overlay calls the listener given to setListener
 * when a press starts and when it ends, then passes the event on. setListener must be called
 * before the first touch, because mListener starts null and is called without a check.
 */
package com.app.product.ama.utilities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    public WorkaroundMapFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View layout = super.onCreateView(layoutInflater, viewGroup, bundle);

        // Added as the last child, the overlay is drawn above the map and sees touches first. The
        // cast assumes the map fragment's view is a ViewGroup.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup)layout).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // getAction is compared without masking, so only the first finger going down and the
            // last finger going up match. Moves, cancels and extra fingers notify nobody.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
                default:
                    break;
            }
            // Returning FrameLayout's result lets the touch go on to the map beneath, because that
            // result is false for this childless, non-clickable overlay.
            return super.dispatchTouchEvent(event);
        }
    }

}
