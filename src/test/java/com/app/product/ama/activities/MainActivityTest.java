/*
 * Checks where the splash screen leads: the user agreement on first run, Login once it is
 * accepted, and HomeActivity for a saved user. next advances the main looper by the given seconds
 * and returns the next started activity, so startAndWait lets 6 s pass before looking.
 */
package com.app.product.ama.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class MainActivityTest extends AppTest {

    private static String name(Intent i) {
        return i.getComponent().getClassName();
    }

    private static Intent next(Activity a, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent startAndWait() {
        return next(Robolectric.buildActivity(MainActivity.class).setup().get(), 6);
    }

    @Test
    public void firstRunShowsAgreementAndReturningUserGoesHome() {
        Intent agreement = startAndWait();
        assertEquals(UserAgreement.class.getName(), name(agreement));
        UserAgreement ua = Robolectric.buildActivity(UserAgreement.class, agreement).setup().get();
        ua.findViewById(R.id.btn_accept).performClick();
        assertEquals(Login.class.getName(), name(next(ua, 0)));
        // Accepting is recorded as accept in the fr preferences, which is what sends the next
        // start straight to Login.
        assertTrue(context().getSharedPreferences("fr", 0).getBoolean("accept", false));
        assertEquals(Login.class.getName(), name(startAndWait()));
        signIn("2", "9000000002", 1, 1);
        assertEquals(HomeActivity.class.getName(), name(startAndWait()));
    }

    @Test
    public void adminPanelStopsTheSplashUntilBack() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.text_admin).performClick();
        assertEquals(AdminLogin.class.getName(), name(next(a, 6)));
        // The admin link starts AdminLogin, and the splash timer must start nothing after it.
        assertNull(shadowOf(a).getNextStartedActivity());
        c.pause().stop().restart().resume();
        // Coming back restarts the splash, which, with no agreement accepted, leads once to the
        // user agreement.
        assertEquals(UserAgreement.class.getName(), name(next(a, 6)));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
