/*
 * Shows two tabs, "线路查看" and "我的车票". Each is a CustomBusFragment that differs only in the callback
 * object it gets. onCreateInitView builds the fragments in tab order and gives them with the
 * titles to TabPagerAdapter, which feeds the ViewPager the TabLayout is bound to.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.module.fragment.CustomBusFragment;
import com.prinolix.qrcode.yangquan.parent.NormalTitleActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomBusLineActivity extends NormalTitleActivity {
    /**
     * Titles match the fragments list by index: 0 is the line fragment, 1 the ticket fragment.
     */
    private String[] tabTitles = {"线路查看", "我的车票"};
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void setActivityLayout() {
        super.setActivityLayout();
        setContentView(R.layout.activity_cuntom_bus_line);
    }

    @Override
    protected void onCreatebindView() {
        super.onCreatebindView();
        viewPager = findViewById(R.id.vp_line_page);
        tabLayout = findViewById(R.id.tl_tab);

    }

    private Fragment createLineFragment() {
        CustomBusFragment<Object> fragment = new CustomBusFragment<>();
        // The callback gets both the activity and the fragment it serves.
        fragment.setCallback(new LineFragmentCallback(CustomBusLineActivity.this, fragment));
        return fragment;
    }

    private Fragment createTicketFragment() {
        CustomBusFragment<Object> fragment = new CustomBusFragment<>();
        fragment.setCallback(new TicketFragmentCallback(CustomBusLineActivity.this, fragment));
        return fragment;
    }

    @Override
    protected void onCreateInitView() {
        super.onCreateInitView();
        setTitle("定制公交");


        fragments.add(createLineFragment());
        fragments.add(createTicketFragment());

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.setFragments(fragments);
        tabPagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(tabPagerAdapter);
        // With autoRefresh false, the tabs are built from the adapter's titles now and do not
        // follow later adapter data changes.
        tabLayout.setupWithViewPager(viewPager, false);


    }

    /**
     * setFragments and setTitles must come before setAdapter, since getCount and getPageTitle read
     * them. titles needs at least as many entries as fragments, or getPageTitle throws.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private String[] titles;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter calls this only for a page it
            // has not yet added to the FragmentManager.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
        }
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();


    }

    @Override
    protected void afterLayout() {
        super.afterLayout();


    }


}
