/*
 * Drives the admin flow against the test backend: sign in through the main screen's admin link,
 * open pricing with the admin flag set, edit a member price, and check that a plain user's pricing
 * page shows the new value. login and adminPricing chain so that each step builds its screen from
 * the intent the previous screen started, and waitFor idles the looper until each reply lands.
 */
package com.app.product.ama.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.product.ama.AppTest;
import com.app.product.ama.R;
import com.app.product.ama.fragment.PricingMat;
import com.app.product.ama.fragment.PricingMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdminTest extends AppTest {

    private static EditText field(View v, int id) {
        return v.findViewById(id);
    }

    /**
     * Builds AdminLogin from the intent the main screen started on the admin link, so the click
     * must come first; it only submits the form and leaves waiting for the reply to the caller.
     */
    private static AdminLogin login(String password) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.text_admin).performClick();
        AdminLogin a = Robolectric.buildActivity(AdminLogin.class, shadowOf(m).getNextStartedActivity()).setup().get();
        field(a.getWindow().getDecorView(), R.id.admin_input_id).setText("admin");
        field(a.getWindow().getDecorView(), R.id.admin_input_password).setText(password);
        a.findViewById(R.id.admin_btn_login).performClick();
        return a;
    }

    /** The admin's pricing screen, with the member form loaded. */
    private static InfoPricing adminPricing() {
        AdminLogin a = login("admin123");
        waitFor(() -> a.findViewById(R.id.admin_panel).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.admin_btn_pricing).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("admin", false));
        InfoPricing p = Robolectric.buildActivity(InfoPricing.class, i).setup().get();
        // The fourth member price field filling in marks that the member form's load reply has
        // arrived.
        waitFor(() -> field(p.fragments.get(0).getView(), R.id.editText_price_4).length() > 0);
        return p;
    }

    @Test
    public void adminEditsPricingShownToUsers() {
        InfoPricing p = adminPricing();
        View member = p.fragments.get(0).getView();
        assertTrue(p.fragments.get(0) instanceof PricingMember && p.fragments.get(1) instanceof PricingMat);
        p.pager.setCurrentItem(1);
        // Switching to tab 1 lets the matrimonial form load; its first price reading 200 shows
        // that reply arrived before the member form is edited.
        waitFor(() -> "200".equals(field(p.fragments.get(1).getView(), R.id.editText_price_1).getText().toString()));
        assertEquals("1200", field(member, R.id.editText_price_2).getText().toString());
        field(member, R.id.editText_price_2).setText("1500");
        member.findViewById(R.id.save).performClick();
        waitFor(() -> "Pricing Updated".equals(ShadowToast.getTextOfLatestToast()));
        InfoPricing user = Robolectric.buildActivity(InfoPricing.class, new Intent(context(), InfoPricing.class)).setup().get();
        // Row index 2 is the 3-month row. Its offer column keeps the ratio seen in LoginTest: 1200
        // gave 1080, so 1500 gives 1350, nine tenths of the base.
        assertEquals("3 Months (Rs. 1500.0 1350)", LoginTest.rows(user, 0)[2]);
    }

    @Test
    public void wrongPasswordAndEmptyPriceAreRefused() {
        AdminLogin a = login("wrong");
        waitFor(() -> "Login failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.admin_panel).getVisibility());
        View member = adminPricing().fragments.get(0).getView();
        field(member, R.id.editText_price_1).setText("");
        Dialog loaded = ShadowDialog.getLatestDialog();
        member.findViewById(R.id.save).performClick();
        assertEquals("Value is required", field(member, R.id.editText_price_1).getError().toString());
        // The latest dialog is still the same object, so the empty field stopped the save before
        // any new wait dialog opened.
        assertSame(loaded, ShadowDialog.getLatestDialog());
    }
}
