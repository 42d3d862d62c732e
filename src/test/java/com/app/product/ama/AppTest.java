package com.app.product.ama;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackendServer;

/** Starts the stand-in backend from its seed for each test, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start(8765, "stubs/seed.json");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, as network replies arrive. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Whether any dialog shown so far is still on screen. */
    protected static boolean dialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a signed-in user as Login does. */
    protected static void signIn(String uid, String contact, int type, int ma) {
        Context c = context();
        c.getSharedPreferences(c.getString(R.string.pref_name), Context.MODE_PRIVATE).edit()
                .putString(c.getString(R.string.key_stu_uid), uid)
                .putString(c.getString(R.string.key_stu_contact), contact)
                .putInt("mtype", type)
                .putInt(c.getString(R.string.key_has_mat_acc), ma)
                .putInt(c.getString(R.string.key_version), 1)
                .commit();
    }

    /** The last code the sign-in stand-in sent, as the SMS would bring it. */
    protected static String smsCode() {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuth")) {
            Matcher m = Pattern.compile(": (\\d{6}) is your verification code").matcher(item.msg);
            if (m.find()) code = m.group(1);
        }
        return code;
    }
}
