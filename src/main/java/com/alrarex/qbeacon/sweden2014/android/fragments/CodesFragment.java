/*
 * Shows the list of collected points with a count, plus two mode icons: the QR icon opens the
 * QrReader activity and the beacon icon shows a message chosen by Bluetooth LE support. The view
 * is built in onCreateView and the adapter and listeners are wired in onActivityCreated. Between
 * onResume and onPause the fragment reloads the list from App.getAllPoints() and listens on the
 * event bus. Point events redraw the list and a contest-end event shows a one-off notice. A
 * first-run dialog is gated by the "dialog_shown" preference, which PromotionsFragment also reads
 * and sets.
 */
package com.alrarex.qbeacon.sweden2014.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.DialogType;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.activity.QrReader;
import com.alrarex.qbeacon.sweden2014.android.adapter.PointAdapter;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.base.BaseFragment;
import com.alrarex.qbeacon.sweden2014.android.events.ContestEndEvent;
import com.alrarex.qbeacon.sweden2014.android.events.PointHolder;
import com.alrarex.qbeacon.sweden2014.android.events.PointsHolder;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.android.model.Point;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;

import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class CodesFragment extends BaseFragment implements View.OnClickListener {

	private ListView codesList;
	private ImageView qrModeIcon;
	private ImageView beaconModeIcon;
	private TextView codesCountText;
	private PointAdapter adapter;
	/**
	 * Message for the beacon icon, fixed once in onCreateView: beacon_available when Bluetooth LE
	 * is supported, qr_available otherwise.
	 */
	private String availableText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.codes_list);
		codesList = (ListView) rootView.findViewById(R.id.codes_list);
		codesCountText = (TextView) rootView.findViewById(R.id.collected_codes_count_text);
		qrModeIcon = (ImageView) rootView.findViewById(R.id.qrcode_mode_icon);
		beaconModeIcon = (ImageView) rootView.findViewById(R.id.beacon_mode_icon);

		// The same support check picks both the active or inactive beacon icon and availableText,
		// so the two always agree.
		if (App.isBluetoothLeSupported()) {
			beaconModeIcon.setImageResource(R.drawable.ibeacon_active);
			availableText = getString(R.string.beacon_available);
		} else {
			beaconModeIcon.setImageResource(R.drawable.ibeacon_inactive);
			availableText = getString(R.string.qr_available);
		}
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		qrModeIcon.setOnClickListener(this);
		beaconModeIcon.setOnClickListener(this);

		// Shown once per install, because the flag is written right after the dialog is shown.
		// PromotionsFragment uses the same key, so whichever fragment reaches this check first
		// shows the dialog and the other skips it.
		if (!AppUtils.getBooleanPreference("dialog_shown",
				false)) {
			String message = null;
			if (App.isBluetoothLeSupported()) {
				message = getString(R.string.dialog_beacon_message);
			} else {
				message = getString(R.string.dialog_qr_message);
			}
			AlertDialogHolo.showDialog((BaseActivity) getActivity(),
					getString(R.string.app_name), message,
					getString(R.string.ok), null,
					DialogType.CONFIRMATION, null, true);
			AppUtils.putBooleanPreference("dialog_shown", true);
		}
		
		// The adapter is created here, before onResume first calls refreshPoints, which needs it
		// to be non-null.
		adapter = new PointAdapter(getActivity());
		codesList.setClickable(false);
		codesList.setAdapter(adapter);
		codesList.setEmptyView(getView().findViewById(R.id.empty_view));
	}

	/**
	 * Both point events trigger a full reload from App.getAllPoints(); the event objects
	 * themselves are not read.
	 */
	public void onEventMainThread(PointsHolder event) {
		refreshPoints();
	}

	public void onEventMainThread(PointHolder event) {
		refreshPoints();
	}
	
	public void onEventMainThread(ContestEndEvent event) {
		AlertDialogHolo.showDialog((BaseActivity) getActivity(),
				getString(R.string.app_name), getString(R.string.contest_end_notification),
				getString(R.string.ok), null, DialogType.CONFIRMATION,
				null, true);
		// Removing the sticky ContestEndEvent keeps the next registerSticky in onResume from
		// delivering it again, so the notice appears only once.
		App.getEventBus().removeStickyEvent(ContestEndEvent.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the subscription lasts only from onResume to onPause, events arrive only while
		// this fragment is resumed. The refreshPoints call right after picks up any points added
		// while it was paused.
		App.getEventBus().registerSticky(this, 1);
		refreshPoints();
	}

	@Override
	public void onPause() {
		App.getEventBus().unregister(this);
		super.onPause();
	}

	private void refreshPoints() {
		final List<Point> points = App.getAllPoints();
		adapter.setItems(points);
		// Uses the US locale so the digits don't follow the device locale; for example, three
		// points pass 3 into the points_collected format string.
		codesCountText.setText(String.format(AppConstants.usLocale,
				getString(R.string.points_collected), points.size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qrcode_mode_icon:
			final Intent intent = new Intent(getActivity(), QrReader.class);
			startActivity(intent);
			break;

		case R.id.beacon_mode_icon:
			AlertDialogHolo.showDialog((BaseActivity) getActivity(),
					getString(R.string.app_name), availableText,
					getString(R.string.ok), null, DialogType.CONFIRMATION,
					null, true);
			break;

		default:
			break;
		}
	}
}
