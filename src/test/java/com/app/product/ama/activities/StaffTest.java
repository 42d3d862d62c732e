/*
 * Covers staff screens: choosing a course category and course, then sending a message, a file or
 * pictures to it, and viewing one staff member's details. The `select` helper runs the course
 * picker with a "source" extra, and the intent it returns shows which sender screen that source
 * opens and with what course. The `sent` helper presses a send button and expects the screen to
 * finish with a given toast.
 */
package com.app.product.ama.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class StaffTest extends AppTest {

    /**
     * As tested, source 1 opens SendMessage, 2 SendFile and 3 SendPictures. A course of 0 leaves
     * the course spinner untouched, and with category 1 that yields the course "All".
     */
    private static Intent select(int source, int cat, int course) {
        SelectCourseSendMessage a = Robolectric.buildActivity(SelectCourseSendMessage.class,
                new Intent(context(), SelectCourseSendMessage.class).putExtra("source", source)).setup().get();
        ((Spinner) a.findViewById(R.id.spinner_send_select_course_cat)).setSelection(cat);
        // Idles the looper so the course spinner is refilled for the chosen category before a
        // course is selected in it.
        shadowOf(a.getMainLooper()).idle();
        if (course > 0) ((Spinner) a.findViewById(R.id.spinner_send_select_course)).setSelection(course);
        a.findViewById(R.id.button_select_send_proceed).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void sent(Activity a, int button, String toast) {
        a.findViewById(button).performClick();
        waitFor(a::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsMessageFileAndPicturesToCourse() throws Exception {
        // Category 2, course 1 maps to "B.Tech Civil".
        Intent i = select(1, 2, 1);
        assertEquals(SendMessage.class.getName(), i.getComponent().getClassName());
        assertEquals("B.Tech Civil", i.getStringExtra("course"));
        SendMessage sm = Robolectric.buildActivity(SendMessage.class, i).setup().get();
        ((EditText) sm.findViewById(R.id.sm_message)).setText("Classes resume on Monday");
        sent(sm, R.id.sm_send, "Message sent");

        // Category 6, course 10 maps to "+2", and the file sender also gets type 1.
        i = select(2, 6, 10);
        assertEquals(SendFile.class.getName(), i.getComponent().getClassName());
        assertEquals("+2", i.getStringExtra("course"));
        assertEquals(1, i.getIntExtra("type", 0));
        SendFile sf = Robolectric.buildActivity(SendFile.class, i).setup().get();
        sf.findViewById(R.id.sf_choose).performClick();
        Intent pick = shadowOf(sf).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real temporary file with content is created so the returned Uri points at readable
        // data.
        File f = File.createTempFile("notes", ".txt");
        Files.write(f.toPath(), "Chapter 1".getBytes());
        // Hands the picked file's Uri back as the ACTION_GET_CONTENT result. The screen then shows
        // the file's name.
        shadowOf(sf).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals(f.getName(), ((TextView) sf.findViewById(R.id.sf_name)).getText().toString());
        sent(sf, R.id.sf_send, "File sent");

        i = select(3, 1, 0);
        assertEquals(SendPictures.class.getName(), i.getComponent().getClassName());
        assertEquals("All", i.getStringExtra("course"));
    }

    @Test
    public void staffDetailsShowFieldsAndOpenMembers() {
        Intent i = new Intent(context(), ViewStaffDetails.class).putExtra("name", "Anil Das").putExtra("contact", "9300000001")
                .putExtra("password", "pw123").putExtra("reference", "REF42").putExtra("serial", 3);
        ViewStaffDetails a = Robolectric.buildActivity(ViewStaffDetails.class, i).setup().get();
        // Each field is expected as its label, a newline, and the value from the matching extra.
        String[] expected = {"Name:\nAnil Das", "Login ID/Contact:\n9300000001", "Password:\npw123", "Reference Code:\nREF42"};
        int[] ids = {R.id.textview_bname, R.id.textview_bcontact, R.id.textview_bpassword, R.id.textview_breference};
        for (int k = 0; k < ids.length; k++)
            assertEquals(expected[k], ((TextView) a.findViewById(ids[k])).getText().toString());
        a.findViewById(R.id.button_show_members).performClick();
        // The button opens ViewMatchedProfiles.
        assertEquals(ViewMatchedProfiles.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
