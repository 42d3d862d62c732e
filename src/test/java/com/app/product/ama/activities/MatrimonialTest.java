/*
 * Covers the matrimonial flow: registering a profile with a verified contact, field checks on the
 * registration and criteria forms, one's own profile with its criteria and matches, the
 * all-profiles grid, and the home status text. Helpers chain screens by building each activity
 * from the intent the previous one started. They fill spinners by position and idle the looper
 * once afterwards, and they wait on toasts or texts through waitFor. Contact checks read the
 * six-digit code from the PhoneAuth log, and row taps are sent as touch events so the item click
 * listeners run.
 */
package com.app.product.ama.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;
import com.app.product.ama.utilities.RequestHandler;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;

public class MatrimonialTest extends AppTest {

    /**
     * Consumes the next started intent and fails unless it targets c, then builds and sets up that
     * screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static HomeActivity home(String uid, int ma) {
        // Signs in as account type 1, with the uid appended to nine digits as the contact.
        signIn(uid, "900000000" + uid, 1, ma);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static <T extends Activity> T fromDrawer(String uid, int ma, Class<T> c) {
        HomeActivity h = home(uid, ma);
        h.onNavigationItemSelected(((NavigationView) h.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_pofile_mat));
        return next(h, c);
    }

    private static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        CharSequence t = ((TextView) a.findViewById(id)).getText();
        // A view with no text yields null rather than the string null.
        return t == null ? null : t.toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Picks spinner positions in order for the ids given. */
    private static void pick(Activity a, int[] ids, int... pos) {
        // pos must hold at least as many entries as ids; one idle after all the selections lets
        // their listeners run.
        for (int i = 0; i < ids.length; i++) ((Spinner) a.findViewById(ids[i])).setSelection(pos[i]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitToast(String msg) {
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Thirteen registration spinners; the positions in fillRegistration follow this order, from
     * gender first to family type last.
     */
    private static final int[] REG_SPINNERS = {R.id.mat_gender, R.id.mat_religion, R.id.mat_country,
            R.id.mat_marital_status, R.id.mat_edu_level, R.id.mat_job_type, R.id.mat_income, R.id.mat_non_veg,
            R.id.mat_smoke, R.id.mat_drink, R.id.mat_body_type, R.id.mat_skin_tone, R.id.mat_family_type};
    /**
     * The criteria form uses nine of these spinners, leaving out income, diet, smoking and
     * drinking.
     */
    private static final int[] CRIT_SPINNERS = {R.id.mat_gender, R.id.mat_religion, R.id.mat_country,
            R.id.mat_marital_status, R.id.mat_edu_level, R.id.mat_job_type, R.id.mat_body_type, R.id.mat_skin_tone,
            R.id.mat_family_type};

    /** Picks a date in the form's date-of-birth dialog. */
    private static DatePicker pickDob(RegisterMatrimonial r, int year, int month, int day) {
        click(r, R.id.mat_dob);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The DatePicker is the first child of the dialog's custom frame.
        DatePicker p = (DatePicker) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0);
        // DatePicker months are zero-based, so month 4 is May and month 0 is January.
        p.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private static String dialogTitle() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        return t.getText().toString();
    }

    private static void verifyContact(RegisterMatrimonial r, String contact) {
        set(r, R.id.mat_contact, contact);
        click(r, R.id.row_verify);
        // Lets 16 s of looper time pass so that delayed verification callbacks run before the code
        // is read from the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        set(r, R.id.txtOTP, smsCode());
        click(r, R.id.button_otp);
        waitFor(() -> text(r, R.id.text_verify).startsWith("Contact No. Verified"));
    }

    private static void fillRegistration(RegisterMatrimonial r, String contact) {
        set(r, R.id.mat_full_name, "Kiran Roy");
        pickDob(r, 1997, 4, 9);
        // Country is position 1 rather than Other at position 2, so only education and job need
        // the typed details set below.
        pick(r, REG_SPINNERS, 2, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 2);
        set(r, R.id.mat_input_region, "Guwahati");
        set(r, R.id.mat_input_edu, "B.A.");
        set(r, R.id.mat_input_job, "Clerk");
        set(r, R.id.mat_height_feet, "5");
        set(r, R.id.mat_height_inches, "4");
        verifyContact(r, contact);
    }

    private static void fillCriteria(MatrimonialMatchCriteria c, int skin) {
        set(c, R.id.mat_input_min_age, "18");
        set(c, R.id.mat_input_max_age, "60");
        set(c, R.id.mat_input_region, "Jorhat");
        set(c, R.id.mat_min_height_feet, "5");
        set(c, R.id.mat_min_height_inches, "0");
        set(c, R.id.mat_max_height_feet, "6");
        set(c, R.id.mat_max_height_inches, "0");
        pick(c, CRIT_SPINNERS, 2, 1, 1, 1, 3, 1, 2, skin, 1);
    }

    @Test
    public void registerFromDrawerThenSameContactIsAlreadyRegistered() {
        RegisterMatrimonial r = fromDrawer("7", 0, RegisterMatrimonial.class);
        fillRegistration(r, "9000000007");
        click(r, R.id.button_register_mat);
        waitToast("Registration Successful");
        Context c = context();
        assertEquals(1, c.getSharedPreferences(c.getString(R.string.pref_name), 0)
                .getInt(c.getString(R.string.key_has_mat_acc), 0));
        MatProfile p = next(r, MatProfile.class);
        // A new profile is expected to show Awaiting approval.
        waitFor(() -> "Awaiting approval".equals(text(p, R.id.mp_status)));
        assertEquals("Kiran Roy", text(p, R.id.mp_name));

        RegisterMatrimonial again = Robolectric.buildActivity(RegisterMatrimonial.class).setup().get();
        fillRegistration(again, "9000000007");
        click(again, R.id.button_register_mat);
        // Registering the same contact again is refused with an Already Registered dialog and no
        // next screen.
        waitFor(() -> "Already Registered".equals(dialogTitle()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void registrationFieldChecks() {
        signIn("7", "9000000007", 1, 0);
        RegisterMatrimonial r = Robolectric.buildActivity(RegisterMatrimonial.class).setup().get();
        click(r, R.id.button_register_mat);
        assertEquals("Name is required", error(r, R.id.mat_full_name));
        assertEquals("Enter your contact number and verify", error(r, R.id.mat_contact));
        assertEquals("Select Date of birth!", error(r, R.id.mat_dob));
        assertEquals("Please specify city!", error(r, R.id.mat_input_region));
        assertEquals("Please specify height! Enter 0 for no input", error(r, R.id.mat_height_inches));
        // Spinner choices left unset are reported by toast rather than by field error.
        assertTrue(ShadowToast.showedToast("Please specify gender!") && ShadowToast.showedToast("Please specify the skin tone!"));
        // the picker offers no date of birth under 18 (nor over 98) years back
        DatePicker p = pickDob(r, 1990, 0, 5);
        // Day 5 of month 0 in 1990 shows as 05-01-1990: the day first, then the one-based month.
        assertEquals("05-01-1990", text(r, R.id.mat_dob));
        // day turns the picker's millisecond bounds into local dates so they can be compared with
        // today minus 18 and minus 98 years.
        assertEquals(LocalDate.now().minusYears(18), day(p.getMaxDate()));
        assertEquals(LocalDate.now().minusYears(98), day(p.getMinDate()));
        // chosen "Other" country, education and job need their typed details; 9 digits are not a number
        pick(r, REG_SPINNERS, 2, 1, 2, 1, 2, 2, 2, 2, 2, 2, 1, 1, 0);
        set(r, R.id.mat_contact, "900000000");
        click(r, R.id.row_verify);
        // Nine digits fail the ten-digit check when verify is pressed.
        assertEquals("Please enter valid 10 digit number", error(r, R.id.mat_contact));
        click(r, R.id.button_register_mat);
        assertEquals("Please specify country!", error(r, R.id.mat_input_country));
        assertEquals("Please specify education!", error(r, R.id.mat_input_edu));
        assertEquals("Please specify job!", error(r, R.id.mat_input_job));
        // loading staying GONE shows that the failed checks kept the form from sending.
        assertEquals(View.GONE, r.loading.getVisibility());
    }

    private static LocalDate day(long millis) {
        // Uses the system zone, the same one LocalDate.now uses, so both sides agree on day
        // boundaries.
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Test
    public void myProfileCriteriaAndMatches() {
        MatProfile p = fromDrawer("2", 1, MatProfile.class);
        // uid 2 already has an active profile on the backend.
        waitFor(() -> "Active".equals(text(p, R.id.mp_status)));
        click(p, R.id.mp_criteria);
        MatrimonialMatchCriteria c = next(p, MatrimonialMatchCriteria.class);
        fillCriteria(c, 2);
        click(c, R.id.button_save_criteria);
        waitToast("Search Criteria Saved");
        click(p, R.id.mp_matches);
        ViewMatchedProfiles m = next(p, ViewMatchedProfiles.class);
        RecyclerView rv = m.findViewById(R.id.recyclerView_view_notifications);
        // Two child rows means both matching profiles have been bound.
        waitFor(() -> rv.getChildCount() == 2);
        // the saved criteria replace uid 2's row: Ananya meets all 11, Priya 5 (age, religion, country, status, height)
        assertEquals("Priya Das 45% Match", row(rv, 0));
        // The percent is criteria met out of 11: 5/11 is 45.45 and shows as 45%, and 11/11 shows
        // as 100%.
        assertEquals("Ananya Bora 100% Match", row(rv, 1));
        tap(rv, 1);
        ViewMatDetailsDemo d = next(m, ViewMatDetailsDemo.class);
        assertEquals("Ananya Bora", text(d, R.id.mat_detail_name));
    }

    private static String row(RecyclerView rv, int i) {
        View v = rv.getChildAt(i);
        return ((TextView) v.findViewById(R.id.textView_custom_p_title)).getText() + " "
                + ((TextView) v.findViewById(R.id.custom_match)).getText();
    }

    private static void tap(RecyclerView rv, int i) {
        View v = rv.getChildAt(i);
        // The touch lands at the centre of the row, in RecyclerView coordinates.
        float x = v.getX() + v.getWidth() / 2f, y = v.getY() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down 50 ms later at the same point, so the pair reads as a tap rather
        // than a drag or a long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void allProfilesGridOpensTappedProfile() {
        signIn("2", "9000000002", 1, 1);
        ActivityController<MatProfilesPreview> c = Robolectric.buildActivity(MatProfilesPreview.class).setup();
        MatProfilesPreview a = c.get();
        RecyclerView rv = a.findViewById(R.id.recycler);
        // Three child cells means every profile in the grid has been bound.
        waitFor(() -> rv.getChildCount() == 3);
        tap(rv, 2);
        assertEquals("Vikram Singh", text(next(a, ViewMatDetailsDemo.class), R.id.mat_detail_name));
        // a photo lookup that answers after Back loads nothing into the closed screen
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.findViewHolderForAdapterPosition(0), 0);
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void criteriaFieldChecks() {
        signIn("3", "9000000003", 1, 1);
        MatrimonialMatchCriteria c = Robolectric.buildActivity(MatrimonialMatchCriteria.class).setup().get();
        // An empty form gives a field error on each required text field.
        click(c, R.id.button_save_criteria);
        assertEquals("Min Age is required", error(c, R.id.mat_input_min_age));
        assertEquals("Max Age is required", error(c, R.id.mat_input_max_age));
        assertEquals("Please specify city!", error(c, R.id.mat_input_region));
        assertEquals("Min height is required", error(c, R.id.mat_min_height_feet));
        assertEquals("Please specify max height! Enter 0 for no input in inches", error(c, R.id.mat_max_height_inches));
        fillCriteria(c, 0);
        click(c, R.id.button_save_criteria);
        // Skin tone position 0 is refused by toast, and loading stays GONE because nothing was
        // sent.
        assertEquals("Please specify the skin tone!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, c.loading.getVisibility());
        // Family type position 0 is accepted here, unlike skin tone.
        pick(c, new int[]{R.id.mat_skin_tone, R.id.mat_family_type}, 1, 0);
        click(c, R.id.button_save_criteria);
        waitToast("Search Criteria Saved");
    }

    @Test
    public void homeTellsNoCriteriaFromNoMatches() {
        HomeActivity h = home("3", 1);
        String create = "Click here to create your match parameters to be able to view matching profiles.";
        // uid 3 has no criteria yet, so home invites the user to create them.
        waitFor(() -> create.equals(text(h, R.id.text_mat_status)));
        HashMap<String, String> crit = new HashMap<>();
        crit.put("uid", "3");
        crit.put("looking_for", "Other");
        crit.put("min_age", "20");
        crit.put("max_age", "30");
        // The criteria are posted straight to the backend, bypassing the form, with ages 20 to 30
        // looking for Other, chosen so that no profile is expected to match.
        new RequestHandler().sendPostRequest(h.getString(R.string.host_addr) + "add_criteria.php", crit);
        // A fresh HomeActivity is built so the status is fetched again with the new criteria.
        HomeActivity h2 = home("3", 1);
        // With criteria saved but no match, the text changes to the manage message, which tells
        // the two cases apart.
        waitFor(() -> "No matching profiles found. Click here to manage match parameters".equals(text(h2, R.id.text_mat_status)));
    }
}
