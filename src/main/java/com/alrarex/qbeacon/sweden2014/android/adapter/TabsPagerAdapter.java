/*
 * Supplies the three tabs of the main pager (codes, inquiry and promotions), with titles from
 * string resources. getCount, createFragment and getPageTitle must agree on positions 0 to 2; any
 * other position gives a null fragment and a null title.
 */
package com.alrarex.qbeacon.sweden2014.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseFragment;
import com.alrarex.qbeacon.sweden2014.android.fragments.CodesFragment;
import com.alrarex.qbeacon.sweden2014.android.fragments.InquiryFragment;
import com.alrarex.qbeacon.sweden2014.android.fragments.PromotionsFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
		// a fresh fragment is built each time.
		return createFragment(position);
	}

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public org.holoeverywhere.app.Fragment createFragment(int position) {
		BaseFragment fragment = null;
		switch (position) {
		case 0:
			fragment = new CodesFragment();
			break;
		case 1:
			fragment = new InquiryFragment();
			break;
		case 2:
			fragment = new PromotionsFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Changing the tab count requires matching cases in both switches.
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = null;
		switch (position) {
		case 0:
			title = App.getInstance().getString(R.string.points_tab_title);
			break;
		case 1:
			title = App.getInstance().getString(R.string.inquiry_tab_title);
			break;
		case 2:
			title = App.getInstance().getString(R.string.promotions_tab_title);
			break;
		}
		return title;
	}
}
