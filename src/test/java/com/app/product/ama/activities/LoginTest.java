/*
 * Exercises the phone sign-in screen, its drawer and the pricing page against the test backend.
 * signIn types the number and lets 21 s of looper time pass so the code field shows, then enters a
 * code read from the PhoneAuth log. rows switches InfoPricing to a tab and reads its header and
 * four price rows once the last row fills. Tests that stop the backend or hold its lock check that
 * wait dialogs close and that late replies are dropped.
 */
package com.app.product.ama.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTest {

    private Login login() {
        return Robolectric.buildActivity(Login.class, new Intent(context(), Login.class)).setup().get();
    }

    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /** Asks for the code for the number, waits out the 20 s timeout, then enters the code. */
    private static void signIn(Login a, String number, String code) {
        type(a.getWindow().getDecorView(), R.id.editText_email, number);
        a.findViewById(R.id.button_login).performClick();
        // 21 s passes the 20 s timeout with one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, a.findViewById(R.id.otp).getVisibility());
        // A null code means the real one taken from the log.
        type(a.getWindow().getDecorView(), R.id.txtOTP, code == null ? smsCode() : code);
        a.findViewById(R.id.button_otp).performClick();
    }

    /** The four rows of a pricing tab, once loaded. */
    static String[] rows(InfoPricing a, int tab) {
        a.pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.fragments.get(tab).getView();
        // ids holds the header plus four rows, so s[0] is the title and s[1] to s[4] are the 1, 3,
        // 6 and 12 month rows.
        int[] ids = {R.id.pricing_header, R.id.r1, R.id.r2, R.id.r3, R.id.r4};
        String[] s = new String[5];
        // r4 is awaited as the sign that the tab's reply has filled it.
        waitFor(() -> ((TextView) v.findViewById(R.id.r4)).length() > 0);
        for (int i = 0; i < 5; i++) s[i] = ((TextView) v.findViewById(ids[i])).getText().toString();
        return s;
    }

    @Test
    public void phoneSignInSavesAccountAndGoesHome() {
        Login a = login();
        signIn(a, "9000000002", null);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences p = context().getSharedPreferences(context().getString(R.string.pref_name), Context.MODE_PRIVATE);
        assertEquals("2", p.getString(context().getString(R.string.key_stu_uid), null));
        // Type 1 and matrimonial flag 1 come from the account the backend holds for 9000000002.
        assertEquals(1, p.getInt("mtype", -1));
        assertEquals(1, p.getInt(context().getString(R.string.key_has_mat_acc), -1));
    }

    @Test
    public void emptyNumberAndWrongCodeAreRefused() {
        Login a = login();
        // An empty number is refused with a field error on the click itself.
        a.findViewById(R.id.button_login).performClick();
        assertEquals("Enter your contact number!", ((EditText) a.findViewById(R.id.editText_email)).getError().toString());
        // The wrong code is whichever of 000000 and 111111 differs from the one actually sent, so
        // it can never match by chance.
        signIn(a, "9000000003", "000000".equals(smsCode()) ? "111111" : "000000");
        waitFor(() -> "Phone Number Verification failed! Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void waitDialogsCloseAfterResumeAndServerError() {
        backend.stop();
        ActivityController<Login> c = Robolectric.buildActivity(Login.class, new Intent(context(), Login.class)).setup();
        Login a = c.get();
        type(a.getWindow().getDecorView(), R.id.editText_email, "9000000004");
        a.findViewById(R.id.button_login).performClick();
        c.pause().resume(); // verification is asked for again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // With the backend stopped, no wait dialog may stay open after pause, resume and the
        // timeout.
        assertFalse(dialogShowing());
        type(a.getWindow().getDecorView(), R.id.txtOTP, smsCode());
        a.findViewById(R.id.button_otp).performClick();
        // Confirming the code then fails at the server call, and that failure must close its
        // dialog too.
        waitFor(() -> "Error contacting server. Please try after some time".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialogShowing());
    }

    @Test
    public void drawerOpensInfoPages() {
        Login a = login();
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        int[] ids = {R.id.nav_login_about, R.id.nav_login_contact, R.id.nav_login_terms, R.id.nav_login_refund,
                R.id.nav_login_privacy, R.id.nav_login_disclaimer, R.id.nav_login_pricing};
        Class<?>[] pages = {AboutUs.class, ContactUs.class, TermsAndConditions.class, RefundPolicy.class,
                PrivacyPolicy.class, Disclaimer.class, InfoPricing.class};
        for (int i = 0; i < ids.length; i++) {
            a.onNavigationItemSelected(menu.findItem(ids[i]));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            // Index 6 is the pricing entry and only its intent is checked; the six before it are
            // built as InfoPage and must show text and a title.
            if (i == 6) break;
            InfoPage page = (InfoPage) Robolectric.buildActivity(pages[i].asSubclass(InfoPage.class), next).setup().get();
            assertFalse(((TextView) page.findViewById(R.id.info_text)).getText().toString().trim().isEmpty());
            assertFalse(page.getTitle().toString().isEmpty());
        }
    }

    @Test
    public void pricingShowsOfferPrices() {
        InfoPricing a = Robolectric.buildActivity(InfoPricing.class, new Intent(context(), InfoPricing.class)).setup().get();
        // Where an offer applies, the row shows base then discounted price: 1200 shows 1080 and
        // 4000 shows 3200. Rows without an offer show a single price.
        assertArrayEquals(new String[]{"Member Account Pricing", "1 Month (Rs. 500)", "3 Months (Rs. 1200.0 1080)",
                "6 Months (Rs. 2200)", "12 Months (Rs. 4000.0 3200)"}, rows(a, 0));
        assertArrayEquals(new String[]{"Matrimonial Account Pricing", "1 Month (Rs. 200)", "3 Months (Rs. 500)",
                "6 Months (Rs. 900.0 765)", "12 Months (Rs. 1500.0 1125)"}, rows(a, 1));
    }

    @Test
    public void pricingClosedWhileLoadingDropsTheReplies() throws InterruptedException {
        View v;
        synchronized (backend) { // the backend answers once this block ends
            ActivityController<InfoPricing> c = Robolectric.buildActivity(InfoPricing.class, new Intent(context(), InfoPricing.class)).setup();
            // The wait dialog is up because the backend cannot answer while this block holds its
            // lock; destroying the screen must dismiss it.
            assertTrue(dialogShowing());
            v = c.get().fragments.get(1).getView();
            c.pause().stop().destroy();
            assertFalse(dialogShowing());
        }
        Thread.sleep(1000); // the replies are back by now
        shadowOf(Looper.getMainLooper()).idle();
        // r4 of the matrimonial tab staying empty, with no toast shown, shows the late replies
        // touched neither the destroyed views nor the user.
        assertEquals(0, ((TextView) v.findViewById(R.id.r4)).length());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
