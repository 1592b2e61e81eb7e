// Stand-in for appcompat-v7's ActionBar, which is not served: only the members this app calls,
// over the activity's framework action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class ActionBar {

    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;
    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;
    public static final int DISPLAY_USE_LOGO = android.app.ActionBar.DISPLAY_USE_LOGO;
    public static final int DISPLAY_SHOW_HOME = android.app.ActionBar.DISPLAY_SHOW_HOME;
    public static final int DISPLAY_HOME_AS_UP = android.app.ActionBar.DISPLAY_HOME_AS_UP;
    public static final int DISPLAY_SHOW_TITLE = android.app.ActionBar.DISPLAY_SHOW_TITLE;

    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    /**
     * Wraps a framework tab of the same action bar.
     */
    public static class Tab {
        private final ActionBar actionBar;
        private final android.app.ActionBar.Tab tab;

        Tab(ActionBar actionBar, android.app.ActionBar.Tab tab) {
            this.actionBar = actionBar;
            this.tab = tab;
        }

        public Tab setText(CharSequence text) {
            tab.setText(text);
            return this;
        }

        public Tab setTabListener(TabListener listener) {
            tab.setTabListener(actionBar.new TabCallback(this, listener));
            return this;
        }

        public int getPosition() {
            return tab.getPosition();
        }
    }

    /**
     * Hands a framework tab callback on to the app's listener, with a support transaction of the
     * activity that is committed when the listener put something in it.
     */
    private final class TabCallback implements android.app.ActionBar.TabListener {
        private final Tab tab;
        private final TabListener listener;

        TabCallback(Tab tab, TabListener listener) {
            this.tab = tab;
            this.listener = listener;
        }

        @Override
        public void onTabSelected(android.app.ActionBar.Tab frameworkTab, android.app.FragmentTransaction unused) {
            // Each callback here gets its own support transaction, committed by itself, and
            // without disallowAddToBackStack; appcompat instead passes one transaction, with
            // back-stack adds disallowed, to onTabUnselected of the old tab and onTabSelected of
            // the new one, and commits it once.
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            listener.onTabSelected(tab, ft);
            commit(ft);
        }

        @Override
        public void onTabUnselected(android.app.ActionBar.Tab frameworkTab, android.app.FragmentTransaction unused) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            listener.onTabUnselected(tab, ft);
            commit(ft);
        }

        @Override
        public void onTabReselected(android.app.ActionBar.Tab frameworkTab, android.app.FragmentTransaction unused) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            listener.onTabReselected(tab, ft);
            commit(ft);
        }

        private void commit(FragmentTransaction ft) {
            if (!ft.isEmpty()) {
                ft.commit();
            }
        }
    }

    private final FragmentActivity activity;
    private final android.app.ActionBar actionBar;

    /**
     * Wraps the activity's framework action bar, which must exist.
     */
    public ActionBar(FragmentActivity activity) {
        this.activity = activity;
        // appcompat hands out its own action bar through getSupportActionBar; this stub wraps the
        // activity's framework bar, so every call throws NullPointerException when the activity
        // has none.
        this.actionBar = activity.getActionBar();
    }

    public void setSelectedNavigationItem(int position) {
        actionBar.setSelectedNavigationItem(position);
    }

    public void setDisplayOptions(int options) {
        actionBar.setDisplayOptions(options);
    }

    public void setNavigationMode(int mode) {
        actionBar.setNavigationMode(mode);
    }

    public Tab newTab() {
        return new Tab(this, actionBar.newTab());
    }

    public void addTab(Tab tab) {
        actionBar.addTab(tab.tab);
    }

    public void show() {
        actionBar.show();
    }

    public void hide() {
        actionBar.hide();
    }
}
