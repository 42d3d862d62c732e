/*
 * Exercises how service categories and providers are listed and opened. The tests cover the
 * category grid, the home-to-region-to-list path with search, details and rating, and how the
 * list's mode decides whether unpaid and expired providers are dropped or labelled. Screens are
 * chained by building each activity from the intent that the previous one started. List contents
 * are read only once every adapter item is laid out as a child.
 */
package com.app.product.ama.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProvidersTest extends AppTest {

    /**
     * Unlike MembershipTest's helper, this one also builds and sets up the started activity, so
     * callers get a running screen rather than an intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Texts of view id in the rows, once an adapter other than old is shown. */
    private static List<String> rows(RecyclerView r, RecyclerView.Adapter<?> old, int id) {
        // Requiring the child count to equal the item count means every item has a view, so the
        // returned list covers all rows. Passing the adapter that was shown before a search lets
        // the caller wait until the filtered adapter replaces it.
        waitFor(() -> r.getAdapter() != null && r.getAdapter() != old && r.getChildCount() == r.getAdapter().getItemCount());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++)
            out.add(((TextView) r.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre, a short tap as opposed to the held
     * press in MembershipTest. For example, a row at y 120 with height 80 is touched at y 160.
     */
    private static void tap(RecyclerView r, int row) {
        View v = r.getChildAt(row);
        float x = v.getX() + v.getWidth() / 2f, y = v.getY() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the list directly for city 1, skipping region selection. No "image" extra is set.
     */
    private static ViewListProviders list(int cat, int mode) {
        Intent i = new Intent(context(), ViewListProviders.class).putExtra("cat", cat).putExtra("city_id", 1)
                .putExtra("cname", "Guwahati").putExtra("mode", mode);
        return Robolectric.buildActivity(ViewListProviders.class, i).setup().get();
    }

    /** The backend's category placeholder (stubs/img/category.png, teal) has reached the view through Glide. */
    private static boolean showsCategoryImage(ImageView v) {
        // Returns false until Glide has set a bitmap, which lets waitFor poll it. Only the centre
        // pixel is compared with that exact ARGB value.
        if (!(v.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xFF00897B;
    }

    @Test
    public void allCategoriesListsTwelveAndOpensRegionForTappedOne() {
        AllCategories a = Robolectric.buildActivity(AllCategories.class).setup().get();
        List<String> titles = rows(a.recyclerView, null, R.id.category_title);
        // Twelve adapter items are expected, and index 1 is titled Caterers.
        assertEquals(12, a.recyclerView.getAdapter().getItemCount());
        assertEquals("Caterers", titles.get(1));
        // Waits for the image to load before the click, because the started intent carries the
        // image URL as an extra.
        waitFor(() -> showsCategoryImage(a.recyclerView.getChildAt(1).findViewById(R.id.category_image)));
        a.recyclerView.getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectRegion.class.getName(), i.getComponent().getClassName());
        // The category id is read as a long. Android's getLongExtra returns the default 0 for an
        // extra stored as an int, so the extra's type matters here.
        assertEquals(2L, i.getLongExtra("cat", 0));
        assertEquals("Caterers", i.getStringExtra("cat_name"));
        assertEquals("http://127.0.0.1:8765/img/category.png", i.getStringExtra("image"));
    }

    @Test
    public void homeCategoryThroughRegionListSearchDetailsAndRating() {
        signIn("2", "9000000002", 1, 1);
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first home tile is clicked only after its text has loaded.
        waitFor(() -> h.textView1_1.getText().length() > 0);
        h.linearLayout1_1.performClick();
        SelectRegion s = next(h, SelectRegion.class);
        waitFor(() -> s.state.getCount() == 4);
        s.state.setSelection(1);
        waitFor(() -> s.city.getCount() == 3);
        View proceed = s.findViewById(R.id.button_proceed);
        // Proceeding with a state but no city is refused with this toast.
        proceed.performClick();
        assertEquals("Select both state and city", ShadowToast.getTextOfLatestToast());
        s.city.setSelection(1);
        proceed.performClick();
        ViewListProviders l = next(s, ViewListProviders.class);
        // Golden Lens, which the last test lists as expired under mode 1, is absent from this
        // list.
        assertEquals(Arrays.asList("Name: Moments Studio", "Name: Click Art"),
                rows(l.recyclerView, null, R.id.textView_custom_p_title));

        SearchView sv = (SearchView) ((Toolbar) l.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        sv.setQuery("moments", true);
        // Passing l.adapter makes rows wait for the filtered adapter instead of reading the
        // unfiltered one again.
        assertEquals(Arrays.asList("Name: Moments Studio"), rows(l.recyclerView, l.adapter, R.id.textView_custom_p_title));
        sv.setQuery("golden", true); // found, but expired: no rows, and the rows shown stay tappable
        // The search dialog closing marks the end of the "golden" query before row 0, still
        // Moments Studio, is tapped.
        waitFor(() -> !l.dialog.isShowing());
        tap(l.recyclerView, 0);
        ViewProviderDetails d = next(l, ViewProviderDetails.class);
        // The details load asynchronously, and the contact fields and rating are checked only once
        // the adapter has items.
        waitFor(() -> d.adapter.getCount() > 0);
        assertEquals("moments@example.com", d.textViewEmail.getText().toString());
        assertEquals("9100000001", d.textViewPhone.getText().toString());
        assertEquals(4.5f, d.ratingBar.getRating(), 0.01f);
        assertEquals(2, d.adapter.getCount());

        d.findViewById(R.id.text_rate).performClick();
        assertEquals(View.VISIBLE, d.linearLayoutRating.getVisibility());
        d.ratingBarUser.setRating(1f);
        // Setting a user rating of 1 brings the overall rating from 4.5 down to 3.5.
        waitFor(() -> Math.abs(d.ratingBar.getRating() - 3.5f) < 0.01f);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter still holds two entries after the rating is applied.
        assertEquals(2, d.adapter.getCount());
    }

    @Test
    public void listDropsOrLabelsUnpaidAndExpiredByMode() {
        ViewListProviders a = list(1, 1);
        assertEquals(Arrays.asList("Name: Moments Studio", "Name: Click Art", "Name: Golden Lens"),
                rows(a.recyclerView, null, R.id.textView_custom_p_title));
        // The expected label counts one day fewer than ChronoUnit.DAYS.between. With 10 days
        // between today and the expiry date, it reads "Payment expires in 9 days".
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2036, 11, 1)) - 1;
        assertEquals("Payment expires in " + days + " days", rows(a.recyclerView, null, R.id.textView_custom_p_status).get(0));
        assertEquals("Payment expired!", rows(a.recyclerView, null, R.id.textView_custom_p_status).get(2));
        ViewListProviders b = list(2, 1);
        assertEquals(Arrays.asList("Name: Royal Caterers", "Name: Spice Feast"), rows(b.recyclerView, null, R.id.textView_custom_p_title));
        // In mode 1 the unpaid Spice Feast is kept and labelled.
        assertEquals("No payment made", rows(b.recyclerView, null, R.id.textView_custom_p_status).get(1));
        // In mode 0 the same category drops it, leaving Royal Caterers alone.
        assertEquals(Arrays.asList("Name: Royal Caterers"), rows(list(2, 0).recyclerView, null, R.id.textView_custom_p_title));
    }
}
