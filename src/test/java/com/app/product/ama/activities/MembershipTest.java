/*
 * Walks a signed-in user from the home screen's become-member item through the intro and the
 * membership form, then has an admin pay the new request in cash from the provider list, and
 * finally checks that the same home item now leads to the member profile. The helpers share
 * Robolectric's queue of started activities: each screen is built from the intent that the
 * previous one fired. The `row` and `status` helpers find a provider row by its exact "Name: "
 * title in whichever list activity they are given.
 */
package com.app.product.ama.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MembershipTest extends AppTest {

    /**
     * Takes the next intent that `a` started off Robolectric's queue, so a second call sees a
     * later intent. It fails unless the intent targets `expected`, and returns the intent so
     * callers can check its extras.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Builds a fresh HomeActivity on each call, so the same menu item is resolved against the
     * current state. The first call yields BecomeMemberIntro; after payment, ViewProfileMember.
     * The item is selected only after the shimmer placeholder is gone.
     */
    private static Intent becomeMemberFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.shimmer.getVisibility() == View.GONE);
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.nav_become_mem));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Only rows attached as children after the scroll are searched. A name whose row is not laid
     * out, or whose title differs from "Name: " + name in any character, ends in the
     * AssertionError.
     */
    private static View row(ViewListProviders a, String name) {
        waitFor(() -> a.recyclerView != null && a.recyclerView.getAdapter() != null);
        RecyclerView rv = a.recyclerView;
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Runs the pending layout on the main looper so the scroll has placed its children before
        // they are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.textView_custom_p_title)).getText().toString().equals("Name: " + name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Finds the row again on each call, so it reads whichever list instance is passed in.
     */
    private static String status(ViewListProviders a, String name) {
        return ((TextView) row(a, name).findViewById(R.id.textView_custom_p_status)).getText().toString();
    }

    @Test
    public void requestPaidByAdminBecomesMemberProfile() {
        signIn("7", "9000000007", 1, 0);
        Intent intro = becomeMemberFromHome();
        assertEquals(BecomeMemberIntro.class.getName(), intro.getComponent().getClassName());
        BecomeMemberIntro bmi = Robolectric.buildActivity(BecomeMemberIntro.class, intro).setup().get();
        bmi.findViewById(R.id.bmi_continue).performClick();

        BecomeMember bm = Robolectric.buildActivity(BecomeMember.class, next(bmi, BecomeMember.class)).setup().get();
        Spinner cat = bm.findViewById(R.id.bm_category), state = bm.findViewById(R.id.bm_state), city = bm.findViewById(R.id.bm_city);
        // The spinners fill asynchronously. Selecting index 1 below needs at least one entry after
        // index 0.
        waitFor(() -> cat.getCount() > 1 && state.getCount() > 1);
        ((EditText) bm.findViewById(R.id.bm_name)).setText("Shutter Tales");
        ((EditText) bm.findViewById(R.id.bm_address)).setText("Ulubari, Guwahati");
        ((EditText) bm.findViewById(R.id.bm_email)).setText("st@example.com");
        cat.setSelection(1);
        state.setSelection(1);
        // The city spinner only fills once a state has been chosen.
        waitFor(() -> city.getCount() > 1);
        city.setSelection(1);
        bm.findViewById(R.id.bm_submit).performClick();
        // A submit with every field but the plan is refused with this toast, and the form stays
        // open for the second submit.
        assertEquals("Select a plan", ShadowToast.getTextOfLatestToast());
        ((Spinner) bm.findViewById(R.id.bm_plan)).setSelection(1);
        bm.findViewById(R.id.bm_submit).performClick();
        waitFor(bm::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Membership request submitted"));

        // Category 1, city 1 and mode 1 are asked for. Under mode 1, ProvidersTest shows that
        // unpaid providers are listed with a status rather than dropped.
        Intent list = new Intent(context(), ViewListProviders.class).putExtra("cat", 1).putExtra("city_id", 1)
                .putExtra("cname", "Guwahati").putExtra("mode", 1).putExtra("image", "");
        ActivityController<ViewListProviders> c = Robolectric.buildActivity(ViewListProviders.class, list).setup();
        ViewListProviders vlp = c.get();
        assertEquals("No payment made", status(vlp, "Shutter Tales"));
        View r = row(vlp, "Shutter Tales");
        long t = SystemClock.uptimeMillis();
        // Sends only ACTION_DOWN with no ACTION_UP, 5 px inside the row's top-left corner. The one
        // second of looper time below keeps it held as a long press, which brings up the dialog
        // whose positive button is clicked.
        vlp.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.getLeft() + 5, r.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent pay = next(vlp, AdminMemberCashPayment.class);
        assertEquals("Shutter Tales", pay.getStringExtra("mname"));
        AdminMemberCashPayment amp = Robolectric.buildActivity(AdminMemberCashPayment.class, pay).setup().get();
        amp.findViewById(R.id.cash_btn_confirm).performClick();
        waitFor(amp::isFinishing);
        // Robolectric does not hand the finished screen's result back by itself. receiveResult
        // delivers RESULT_OK to the list as a reply to the payment intent.
        assertEquals(Activity.RESULT_OK, shadowOf(amp).getResultCode());
        shadowOf(vlp).receiveResult(pay, Activity.RESULT_OK, null);
        // The controller's activity differs from `vlp` once the list has been rebuilt after the
        // result. The status is then read from that new instance.
        waitFor(() -> c.get() != vlp);
        assertTrue(status(c.get(), "Shutter Tales").startsWith("Payment expires in"));

        // The same menu item now opens the member profile, carrying the uid that was given to
        // signIn.
        Intent profile = becomeMemberFromHome();
        assertEquals(ViewProfileMember.class.getName(), profile.getComponent().getClassName());
        assertEquals("7", profile.getStringExtra("uid"));
        ViewProfileMember vpm = Robolectric.buildActivity(ViewProfileMember.class, profile).setup().get();
        // The profile screen finishes itself and forwards to the provider details of the record
        // just paid for.
        waitFor(vpm::isFinishing);
        Intent details = next(vpm, ViewProviderDetails.class);
        assertEquals(9, details.getIntExtra("serial", 0));
        assertEquals("Shutter Tales", details.getStringExtra("name"));
    }
}
