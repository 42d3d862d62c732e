/*
 * Checks two image helpers under Robolectric: the dominant colour of a drawable resource, and
 * decoding a file into a bitmap that is reduced toward a requested size.
 */
package com.app.product.ama.utilities;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.product.ama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilitiesTest {

    @Test
    public void dominantColourOfSolidImageIsItsFill() {
        // ic_lock_close is a solid rgb(120, 120, 120) square
        assertEquals(Color.rgb(120, 120, 120),
                GetDominantColor.getColorFromImage(RuntimeEnvironment.getApplication(), R.drawable.ic_lock_close));
    }

    @Test
    public void decodeSamplesDownToRequestedSize() throws Exception {
        // A 400x300 solid blue PNG is written to a temp file, so any sampling still leaves blue
        // pixels.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap d = Convertimage.decodeBitmapFromFile(f.getPath(), 100, 100);
        // Asking for 100x100 halves each side once, to 200x150. Halving again would give 100x75,
        // below the requested height.
        assertEquals(200, d.getWidth());
        assertEquals(150, d.getHeight());
        assertEquals(Color.BLUE, d.getPixel(10, 10));
        // Asking for the full 400x300 gives no reduction.
        assertEquals(400, Convertimage.decodeBitmapFromFile(f.getPath(), 400, 300).getWidth());
    }
}
