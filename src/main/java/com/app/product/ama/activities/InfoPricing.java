/*
 * Shows the pricing plans as two swipeable tabs, "Members" and "Matrimonial". The boolean "admin"
 * extra of the launching intent decides whether each tab gets the editable fragment or the
 * read-only info fragment. onCreate fills the fragments and titles lists in the same order, and
 * the inner adapter reads both lists by the same page index. The toolbar's up arrow simply
 * finishes the activity.
 */
package com.app.product.ama.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.product.ama.R;
import com.app.product.ama.fragment.PricingMat;
import com.app.product.ama.fragment.PricingMatInfo;
import com.app.product.ama.fragment.PricingMember;
import com.app.product.ama.fragment.PricingMemberInfo;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class InfoPricing extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager pager;
    /**
     * Pages in tab order, built once in onCreate; the adapter serves these same instances and
     * never creates new ones.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab labels, kept index-aligned with fragments: entry i titles the page fragments.get(i).
     */
    ArrayList<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_pricing);

        Toolbar toolbar = findViewById(R.id.toolbar_admin_home);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("Pricing Plans");

        tabLayout = findViewById(R.id.tab);
        pager = findViewById(R.id.view_pager);

        // A missing extra reads as false, so callers that don't pass "admin" get the info
        // fragments.
        boolean admin = getIntent().getBooleanExtra("admin", false);
        Fragment memberInfo = admin ? new PricingMember() : new PricingMemberInfo();
        Fragment matInfo = admin ? new PricingMat() : new PricingMatInfo();
        fragments.add(memberInfo);
        fragments.add(matInfo);

        titles.add("Members");
        titles.add("Matrimonial");

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Runs after setAdapter so the tab layout builds one tab per page, each labelled by
        // getPageTitle.
        tabLayout.setupWithViewPager(pager);

    }

    /**
     * Inner class so it can read the activity's lists; the page count comes from fragments.size(),
     * so titles must hold at least as many entries.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance at index i, so the order of the add calls in onCreate
            // fixes the tab order.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return (fragments.size());
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int i) {
            return (titles.get(i));
        }
    }
}
