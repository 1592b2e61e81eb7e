/*
 * Main tabbed screen: a ViewPager whose page is kept in step with three action-bar tabs, opened
 * only when App reports a logged-in user. A swipe selects the matching tab and a tab tap moves the
 * pager, so the two stay synchronised in both directions. After the UI is built, onCreate starts
 * scanning through App. Later intents can switch the page through a tab index extra, and positive
 * clicks on note dialogs save a badge in the background.
 */
package com.alrarex.qbeacon.sweden2014.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.adapter.TabsPagerAdapter;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;

import org.holoeverywhere.app.DialogFragment;

@SuppressLint("NewApi")
public class TabInterface extends BaseActivity implements ActionBar.OnNavigationListener {

    private ViewPager viewPager;
    private TabsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the activity closes before any layout is set or scanning starts.
        if (!App.isLoggedIn()) {
            finish();
            return;
        }

        setContentView(R.layout.tab_interface);

        final ActionBar actionBar = getSupportActionBar();
        // As a root screen it shows the logo, title and home icon, without the up arrow that
        // setActionBarDisplay gives the other screens.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.show();

        // Initialisation of pagerAdater
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        // Initialising of ViewPager and pagerAdapter setting
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // On changing the pager make its position selected in the actionBar
                actionBar.setSelectedNavigationItem(position);
            }

        });

        // Enabling Tab naviagation of actionBar
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Creating tabs and adding listener
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // The tab's position is used directly as the pager index, so tab order must match
                // the adapter's page order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        // Tabs are added in index order, so positions 0, 1 and 2 become the points, inquiry and
        // promotions tabs.
        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.points_tab_title)).setTabListener(tabListener));
                    break;
                case 1:
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.inquiry_tab_title)).setTabListener(tabListener));
                    break;
                case 2:
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.promotions_tab_title)).setTabListener(tabListener));
                    break;
                case 3:
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.badges_tab_title)).setTabListener(tabListener));
                    break;
            }
        }

        // Scanning starts only after the tabs and pager exist, and only for a logged-in user,
        // because the early return above skips it.
        App.startScanning();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The intent is stored so that later getIntent calls return this one rather than the
        // intent that started the activity.
        setIntent(intent);
        // A value of -1 marks an intent without the extra, and the current page is kept. For
        // example, tab_index 2 moves to the third page, and the page-change listener then selects
        // its tab.
        final int tabToOpen = intent.getIntExtra("tab_index", -1);
        if (tabToOpen != -1) {
            viewPager.setCurrentItem(tabToOpen);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // On selecting an action bar item make its corresponding viewPager item current
        viewPager.setCurrentItem(itemPosition);
        return true;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog, AppConstants.DialogType type, Bundle bundle) {
        switch (type) {
            case NOTE_DIALOG:
                // A note dialog must carry the badge under the "badge" key. Saving runs as an
                // AsyncTask that receives this activity and the badge, and every other dialog type
                // falls back to the base handling.
                new AppUtils.SaveBadgeTask().execute(this, bundle.getSerializable("badge"));
                break;
            default:
                super.onPositiveClick(dialog, type, bundle);
                break;
        }
    }

}
