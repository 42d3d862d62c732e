/*
 * Picks an accent colour from a drawable resource by decoding it and running Palette on it
 * synchronously.
 */
package com.app.product.ama.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

public class GetDominantColor {


    public static  int getColorFromImage(Context context,int image)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),image);
        Palette palette = Palette.from(bitmap).generate();
        int defaultColor = Color.DKGRAY;
        // Each call passes the previous result on as its fallback, so the last swatch found wins:
        // dark vibrant, then dark muted, vibrant and muted, with dark grey when none exist.
        int color = palette.getMutedColor(defaultColor);
        color = palette.getVibrantColor(color);
        color = palette.getDarkMutedColor(color);
        color = palette.getDarkVibrantColor(color);

        return color;
    }
}
