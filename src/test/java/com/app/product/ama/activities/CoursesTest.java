/*
 * Checks the course pickers. The category and course spinners fill a year spinner from the
 * backend, and SelectCourseSendMarks and SelectCourseUpdate hand the choice back as an activity
 * result once their checks pass. Each test builds a screen with start, chooses through pick or
 * years, then presses proceed and waits for replies through waitFor. Failure cases stop the
 * backend first so that the network calls fail.
 */
package com.app.product.ama.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CoursesTest extends AppTest {

    /**
     * A null intent means a plain launch intent for the class.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent(context(), c) : i).setup().get();
    }

    /**
     * Idling after the category lets its listener refill the course spinner before the course
     * position is set; idling after the course runs whatever that selection posted.
     */
    private static void pick(Activity a, int cat, int course) {
        ((Spinner) a.findViewById(R.id.spinner_view_select_course_cat)).setSelection(cat);
        shadowOf(a.getMainLooper()).idle();
        ((Spinner) a.findViewById(R.id.spinner_view_select_course)).setSelection(course);
        shadowOf(a.getMainLooper()).idle();
    }

    /**
     * The year spinner turning visible marks that the year reply arrived; its items are then read
     * as strings in adapter order.
     */
    private static List<String> years(Activity a, int cat, int course) {
        pick(a, cat, course);
        Spinner year = a.findViewById(R.id.spinner_view_select_year);
        waitFor(() -> year.getVisibility() == View.VISIBLE);
        List<String> l = new ArrayList<>();
        for (int k = 0; k < year.getCount(); k++) l.add(year.getItemAtPosition(k).toString());
        return l;
    }

    /**
     * The screen sends the topic, max and date extras back in its result on success.
     */
    private static Intent marks(String topic, String max, String date) {
        return new Intent(context(), SelectCourseSendMarks.class).putExtra("source", 1)
                .putExtra("topic", topic).putExtra("max", max).putExtra("date", date);
    }

    private static void proceed(Activity a) {
        a.findViewById(R.id.button_select_view_proceed).performClick();
    }

    @Test
    public void viewScreensListYearsOfCourse() {
        assertEquals(asList("2023", "2024"), years(start(SelectCourseViewStudent.class, null), 1, 1));
        assertEquals(asList("2024", "2025"), years(start(SelectCourseViewMarks.class, null), 1, 1));
    }

    @Test
    public void sendMarksReturnsChoiceAndRefusesDuplicate() {
        SelectCourseSendMarks a = start(SelectCourseSendMarks.class, marks("Surveying", "100", "15/03/2024"));
        assertEquals(asList("2023", "2024"), years(a, 1, 1));
        proceed(a);
        // Surveying is expected to already exist for this course and year, so the first proceed is
        // refused and the screen stays open.
        waitFor(() -> "Duplicate Entry not allowed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        ((TextView) a.findViewById(R.id.editText_marks_topic)).setText("Hydraulics");
        proceed(a);
        waitFor(a::isFinishing);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result carries the name of category 1, course 1, the chosen year, and the topic, max
        // and date as typed or passed in.
        assertEquals(asList("B.Tech Civil", "2024", "Hydraulics", "100", "15/03/2024"), asList(r.getStringExtra("course"),
                r.getStringExtra("year"), r.getStringExtra("topic"), r.getStringExtra("max"), r.getStringExtra("date")));
    }

    @Test
    public void sendMarksFetchesYearsOfClassTwelveByCode() {
        SelectCourseSendMarks a = start(SelectCourseSendMarks.class, marks("Chemistry", "70", "20/01/2025"));
        // Category 5, course 10 resolves to the course named +2, whose years differ from those of
        // the category 1 course.
        assertEquals(asList("2024", "2025"), years(a, 5, 10));
        proceed(a);
        waitFor(a::isFinishing);
        assertEquals("+2", shadowOf(a).getResultIntent().getStringExtra("course"));
    }

    @Test
    public void failedFetchOrCheckKeepsTheScreen() {
        SelectCourseSendMarks s = start(SelectCourseSendMarks.class, marks("Hydraulics", "100", "15/03/2024"));
        assertEquals(asList("2023", "2024"), years(s, 1, 1));
        backend.stop();
        proceed(s); // the duplicate check cannot be made
        waitFor(() -> "Error. Please check your connection!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s.isFinishing());
        ((Spinner) s.findViewById(R.id.spinner_view_select_course)).setSelection(2); // nor the years of another course
        // With the backend down, choosing another course hides the year spinner instead of listing
        // years.
        waitFor(() -> s.findViewById(R.id.spinner_view_select_year).getVisibility() == View.GONE);
        proceed(s);
        // There is no waitFor: with no years loaded, the refusal toast comes straight from the
        // click.
        assertEquals("Selected course has no students!", ShadowToast.getTextOfLatestToast());
        SelectCourseViewMarks v = start(SelectCourseViewMarks.class, null);
        pick(v, 1, 1);
        // The wait dialog closing marks that the failed year fetch has finished.
        waitFor(() -> !v.dialog.isShowing());
        proceed(v);
        assertEquals("Selected course has no records!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateRefusesPlaceholderAndRegistersNewCourse() {
        signIn("101", "9000000101", 1, 0);
        SelectCourseUpdate a = start(SelectCourseUpdate.class, new Intent(context(), SelectCourseUpdate.class)
                .putExtra("course", "B.Tech Civil").putExtra("uid", "101").putExtra("eid", "E101").putExtra("source", 1));
        // Position 0 of the course spinner is the placeholder; it must be refused without
        // finishing the screen.
        pick(a, 1, 0);
        proceed(a);
        assertEquals("Please select course", ShadowToast.getTextOfLatestToast());
        shadowOf(a.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        pick(a, 1, 1);
        proceed(a);
        // Position 1 is the course already named in the intent's course extra, so it counts as
        // already enrolled.
        assertEquals("You are already enrolled to this course!", ShadowToast.getTextOfLatestToast());
        pick(a, 1, 2);
        proceed(a);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Position 2 enrols in a new course and its new uid comes back as suid, while the contact
        // saved by signIn is left as it was.
        assertEquals("107", shadowOf(a).getResultIntent().getStringExtra("suid"));
        assertEquals("9000000101", a.getSharedPreferences(a.getString(R.string.pref_name), Context.MODE_PRIVATE)
                .getString(a.getString(R.string.key_stu_contact), null));
    }
}
