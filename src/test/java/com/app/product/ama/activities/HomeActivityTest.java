/*
 * Checks what HomeActivity shows for each kind of signed-in user, and that late replies do no
 * harm. home signs a user in and waits until the shimmer hides and the category adapter has items.
 * pager and slides then read slider pages by binding each page into a fresh FrameLayout, because
 * the slides are never laid out on screen. The last test passes only if nothing throws when banner
 * replies arrive after their slide or the screen is gone.
 */
package com.app.product.ama.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;
import com.app.product.ama.utilities.ProviderData;
import com.app.product.ama.utilities.SliderProviderData;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HomeActivityTest extends AppTest {

    private static HomeActivity home(String uid, int type, int ma) {
        // The contact is the uid appended to nine digits, so uid 2 gives 9000000002 and uid 99
        // gives eleven digits.
        signIn(uid, "900000000" + uid, type, ma);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> a.shimmer.getVisibility() == View.GONE && a.adapter.getCount() > 0);
        return a;
    }

    private static PagerAdapter pager(SliderView s) {
        // Relies on the slider keeping its ViewPager as child 0; the adapter stays null until the
        // slider is given one, which is why callers wait for it.
        return ((ViewPager) s.getChildAt(0)).getAdapter();
    }

    /** The text of view id on each slide, as the slider binds its pages. */
    private static List<String> slides(SliderView s, int id) {
        List<String> out = new ArrayList<>();
        PagerAdapter ad = pager(s);
        for (int i = 0; i < ad.getCount(); i++) {
            FrameLayout f = new FrameLayout(s.getContext());
            // instantiateItem binds position i into f, so its text can be read without the pager
            // laying the page out.
            ad.instantiateItem(f, i);
            out.add(((TextView) f.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String text(HomeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsCategoriesSlidersAndMatchesThenMemberPanelAndLogout() {
        HomeActivity a = home("2", 1, 1);
        // The matrimonial sliders fill from their own replies, so they are awaited separately from
        // what home already waited for.
        waitFor(() -> a.sliderViewMat.getVisibility() == View.VISIBLE && pager(a.sliderViewMatGen) != null);
        assertEquals("Photographers", text(a, R.id.linear_1_1_text));
        assertEquals("Caterers", text(a, R.id.linear_1_2_text));
        assertEquals("Jewellers", text(a, R.id.linear_3_3_text));
        assertEquals(View.VISIBLE, a.l_cat.getVisibility());
        assertEquals(3, pager(a.sliderView).getCount());
        assertEquals(Arrays.asList("Glam Studio", "Bloom Decor", "Click Art"), slides(a.sliderViewRM, R.id.text_rm_odd));
        assertEquals(Arrays.asList("Dream Venue", "Royal Caterers", "Moments Studio"), slides(a.sliderViewRM, R.id.text_rm_even));
        assertEquals(Arrays.asList("Priya Das", "Vikram Singh"), slides(a.sliderViewMatGen, R.id.textView_custom_p_title));
        assertEquals(Arrays.asList("Priya Das", "Ananya Bora"), slides(a.sliderViewMat, R.id.textView_custom_p_title));
        assertEquals(Arrays.asList("100% Match", "36% Match"), slides(a.sliderViewMat, R.id.custom_match));

        // Account type 2 with no matrimonial account shows the member panel in place of the
        // categories.
        HomeActivity m = home("1", 2, 0);
        assertEquals(View.VISIBLE, m.l_mem.getVisibility());
        assertEquals(View.GONE, m.l_cat.getVisibility());
        m.onNavigationItemSelected(m.navigationView.getMenu().findItem(R.id.nav_logout));
        assertEquals(Login.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // Logout is expected to return to Login and clear the saved uid to an empty string.
        assertEquals("", context().getSharedPreferences(m.getString(R.string.pref_name), Context.MODE_PRIVATE)
                .getString(m.getString(R.string.key_stu_uid), ""));
    }

    @Test
    public void nonMemberStaysNonMemberWhenAccountTypeFails() {
        // With uid 99 the account type lookup fails, and the saved type 1 must stay.
        HomeActivity a = home("99", 1, 0);
        assertEquals(1, a.preferences.getInt("mtype", 0));
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.nav_become_mem));
        assertEquals(BecomeMemberIntro.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A recommended slide of providers 1 and 2, their banners not looked up yet. */
    private static SliderProviderData slide() {
        SliderProviderData s = new SliderProviderData();
        s.setDataOdd(new ProviderData());
        // Only the serials are set and the banners are left empty, so binding the slide has to
        // look the banners up.
        s.getDataOdd().setSerial(1);
        s.setDataEven(new ProviderData());
        s.getDataEven().setSerial(2);
        return s;
    }

    @Test
    public void lateBannerLookupSkipsDeletedSlideAndClosedScreen() {
        signIn("2", "9000000002", 1, 1);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = c.get();
        waitFor(() -> pager(a.sliderViewRM) != null);
        a.adapterRM.renewItems(new ArrayList<>(Collections.singletonList(slide())));
        // Binding position 0 of the renewed list starts that slide's banner lookups.
        a.adapterRM.instantiateItem(new FrameLayout(a), 0);
        a.adapterRM.deleteAll(); // the banner lookups answer after the slide is gone
        shadowOf(Looper.getMainLooper()).idle();
        a.adapterRM.renewItems(new ArrayList<>(Collections.singletonList(slide())));
        a.adapterRM.instantiateItem(new FrameLayout(a), 0);
        c.pause().stop().destroy(); // and after the screen has closed
        // Idling delivers the replies to the destroyed screen; the test fails only if that throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
