/*
 * Decodes an image file at reduced resolution to save memory. A first decodeFile with
 * inJustDecodeBounds reads only the width and height, calculateSize turns them into a power-of-two
 * sample factor, and a second decodeFile returns the scaled bitmap.
 */
package com.app.product.ama.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Convertimage {

    public static Bitmap decodeBitmapFromFile(String imagePath, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);

    }


    /**
     * Doubles the factor while both halved dimensions divided by it still exceed the request. For
     * 4000x3000 asked at 500x500, the halves are 2000x1500 and the factor goes 2, then 4; it stops
     * at 4 because 1500/4 is 375, which gives a bitmap of about 1000x750.
     */
    public static int calculateSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
