/*
 * Handles taps in the login side drawer, with the same item-to-screen mapping as Login: each known
 * menu id starts its information screen, such as about, contact, terms, refund, privacy, pricing
 * or disclaimer. After any tap, matched or not, it closes the drawer and reports the item as
 * handled.
 */
package com.app.product.ama.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.product.ama.R;
import com.google.android.material.navigation.NavigationView;

public class LoginOld extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Each branch starts the new screen on top of this one without closing it, so back returns
        // here.
        if (id == R.id.nav_login_about) {
            startActivity(new Intent(this, AboutUs.class));
        } else if (id == R.id.nav_login_contact) {
            startActivity(new Intent(this, ContactUs.class));
        } else if (id == R.id.nav_login_terms) {
            startActivity(new Intent(this, TermsAndConditions.class));
        } else if (id == R.id.nav_login_refund) {
            startActivity(new Intent(this, RefundPolicy.class));
        } else if (id == R.id.nav_login_privacy) {
            startActivity(new Intent(this, PrivacyPolicy.class));
        } else if (id == R.id.nav_login_pricing) {
            startActivity(new Intent(this, InfoPricing.class));
        } else if (id == R.id.nav_login_disclaimer) {
            startActivity(new Intent(this, Disclaimer.class));
        }
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }
}
