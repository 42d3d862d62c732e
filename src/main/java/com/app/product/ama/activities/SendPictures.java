/*
 * Runs SendFile's pick-and-upload flow unchanged, overriding only the screen title and the
 * picker's MIME filter.
 */
package com.app.product.ama.activities;

import com.app.product.ama.R;

/**
 * SendFile restricted to images.
 */
public class SendPictures extends SendFile {

    @Override
    String getScreenTitle() {
        return getString(R.string.sp_title);
    }

    @Override
    String getMimeType() {
        return "image/*";
    }
}
