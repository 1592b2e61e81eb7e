/*
 * Lists four promotions, each with a tappable layout that opens the Promotion activity and an
 * apply button that sends a request through the same inquiry web service InquiryFragment uses.
 * Per-promotion "available" preferences decide which promotions appear, and once
 * AppConstants.contestStart has passed all four appear. Each "used" preference disables its
 * promotion's button. onResume recomputes this through refreshPromotions, and a successful apply
 * writes the used flag and recomputes it again. The QR and beacon icons and the one-time
 * "dialog_shown" dialog behave as in CodesFragment and share its preference key.
 */
package com.alrarex.qbeacon.sweden2014.android.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.DialogType;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.PromotionType;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.activity.Promotion;
import com.alrarex.qbeacon.sweden2014.android.activity.QrReader;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.base.BaseFragment;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.android.model.Inquiry;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;
import com.alrarex.qbeacon.sweden2014.android.ws.response.BackendResponse;

import java.util.Calendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;

public class PromotionsFragment extends BaseFragment implements View.OnClickListener {

	private Button tezzleButton;
	private Button sightButton;
	private Button customButton;
	private Button galapagosButton;
	private ImageView qrModeIcon;
	private ImageView beaconModeIcon;
	private View emptyView;
	private String availableText;
	private LinearLayout sightLayout;
	private LinearLayout tezzleLayout;
	private LinearLayout customLayout;
	private LinearLayout galapagosLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.promotions_list);
		emptyView = rootView.findViewById(R.id.empty_view);
		tezzleButton = (Button) rootView.findViewById(R.id.buttonApplyTezzle);
		sightButton = (Button) rootView.findViewById(R.id.buttonApplySight);
		customButton = (Button) rootView.findViewById(R.id.buttonApplyCustom);
		galapagosButton = (Button) rootView
				.findViewById(R.id.buttonApplyGalapagos);
		sightLayout = (LinearLayout) rootView
				.findViewById(R.id.layoutPromoSight);
		tezzleLayout = (LinearLayout) rootView
				.findViewById(R.id.layoutPromoTezzle);
		customLayout = (LinearLayout) rootView
				.findViewById(R.id.layoutPromoCustom);
		galapagosLayout = (LinearLayout) rootView
				.findViewById(R.id.layoutPromoGalapagos);
		qrModeIcon = (ImageView) rootView.findViewById(R.id.qrcode_mode_icon);
		beaconModeIcon = (ImageView) rootView.findViewById(R.id.beacon_mode_icon);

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
		// The buttons, layouts and icons all share this listener. onClick has explicit cases only
		// for the layouts and icons, so the four apply buttons reach its default branch.
		tezzleButton.setOnClickListener(this);
		sightButton.setOnClickListener(this);
		customButton.setOnClickListener(this);
		galapagosButton.setOnClickListener(this);

		sightLayout.setOnClickListener(this);
		tezzleLayout.setOnClickListener(this);
		customLayout.setOnClickListener(this);
		galapagosLayout.setOnClickListener(this);

		qrModeIcon.setOnClickListener(this);
		beaconModeIcon.setOnClickListener(this);

		// Same key as CodesFragment, so the first-run dialog appears in only one of the two
		// fragments.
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
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshPromotions();
	}

	private void refreshPromotions() {
		// Hidden first so it reappears only if none of the checks below finds a promotion to show.
		emptyView.setVisibility(View.GONE);
		boolean tezzleUsed = AppUtils.getBooleanPreference("promo_tezzle_used", false);
		boolean tezzleAvailable = AppUtils.getBooleanPreference("promo_tezzle_available", false);
		boolean sightUsed = AppUtils.getBooleanPreference("promo_sight_used", false);
		boolean sightAvailable = AppUtils.getBooleanPreference("promo_sight_available", false);
		boolean customUsed = AppUtils.getBooleanPreference("promo_custom_used", false);
		boolean customAvailable = AppUtils.getBooleanPreference("promo_custom_available", false);
		boolean galapagosUsed = AppUtils.getBooleanPreference("promo_galapagos_used", false);
		boolean galapagosAvailable = AppUtils.getBooleanPreference("promo_galapagos_available", false);
	
		// Each show flag starts from its available preference. Both kinds of flag default to
		// false, so with no stored preferences nothing shows until the contest starts.
		boolean showCustom = customAvailable;
		boolean showTezzle = tezzleAvailable;
		boolean showSight  = sightAvailable;
		boolean showGalapagos  = galapagosAvailable;

		// Once the current time is after contestStart, every promotion is shown whatever its
		// available flag; for example, customAvailable false still gives showCustom true.
		if (Calendar.getInstance().after(AppConstants.contestStart)) {
			showTezzle = showSight = showCustom = showGalapagos = true;
		}
		
		// Each block only makes a layout visible or marks its button as used. Nothing here hides a
		// layout or re-enables a button, so once set during this view's life those states stay
		// set.
		if (showTezzle) {
			tezzleLayout.setVisibility(View.VISIBLE);
			// A used promotion stays visible, but its button is disabled, turned black and
			// relabelled with the contact-confirmation text, so it cannot be applied again.
			if (tezzleUsed) {
				tezzleButton.setEnabled(false);
				tezzleButton.setTextColor(Color.BLACK);
				tezzleButton.setText(getString(R.string.alrarex_will_contact_you));
			}
		}

		if (showSight) {
			sightLayout.setVisibility(View.VISIBLE);
			if (sightUsed) {
				sightButton.setEnabled(false);
				sightButton.setTextColor(Color.BLACK);
				sightButton.setText(getString(R.string.alrarex_will_contact_you));
			}
		}

		if (showCustom) {
			customLayout.setVisibility(View.VISIBLE);
			if (customUsed) {
				customButton.setEnabled(false);
				customButton.setTextColor(Color.BLACK);
				customButton.setText(getString(R.string.alrarex_will_contact_you));
			}
		}
		
		if (showGalapagos) {
			galapagosLayout.setVisibility(View.VISIBLE);
			if (galapagosUsed) {
				galapagosButton.setEnabled(false);
				galapagosButton.setTextColor(Color.BLACK);
				galapagosButton.setText(getString(R.string.alrarex_will_contact_you));
			}
		}
		
		// For example, before the contest with all four available flags false, every show flag
		// stays false and the empty view is made visible.
		if (!showTezzle && !showSight && !showCustom && !showGalapagos) {
			emptyView.setVisibility(View.VISIBLE);
		}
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

			// Promotion layouts
		case R.id.layoutPromoTezzle:
			Intent tezzleIntent = new Intent(getActivity(), Promotion.class);
			// The promotion travels as the PromotionType ordinal, an int that identifies the same
			// promotion only as long as PromotionType keeps its declaration order.
			tezzleIntent.putExtra("promotion", PromotionType.TEZZLE.ordinal());
			startActivity(tezzleIntent);
			break;
		case R.id.layoutPromoSight:
			Intent sightIntent = new Intent(getActivity(), Promotion.class);
			sightIntent.putExtra("promotion", PromotionType.SIGHT.ordinal());
			startActivity(sightIntent);
			break;
		case R.id.layoutPromoCustom:
			Intent customIntent = new Intent(getActivity(), Promotion.class);
			customIntent.putExtra("promotion", PromotionType.CUSTOM.ordinal());
			startActivity(customIntent);
			break;
		case R.id.layoutPromoGalapagos:
			Intent galapagosIntent = new Intent(getActivity(), Promotion.class);
			galapagosIntent.putExtra("promotion", PromotionType.GALAPAGOS.ordinal());
			startActivity(galapagosIntent);
			break;

		default:
			// Promotion buttons
			final String email = AppUtils.getStringPreference("email", "");
			if (!TextUtils.isEmpty(email)) {
				// The clicked view id serves as the promotion key, both for buildMailBody now and
				// for promoUsedKey in the success callback.
				final int promo = v.getId();
				final Inquiry inquiry = new Inquiry();
				inquiry.setEmail(email);
				inquiry.setMessage(buildMailBody(promo, email));
				// Phone and project type are sent empty; the promotion is described only in the
				// message body.
				inquiry.setPhone("");
				inquiry.setProjectType("");

				// Send inquiry
				App.getWebService().sendInquiry(
						getActivity(), AppConstants.LoadingMode.DIALOG, inquiry, 
						new Response.Listener<BackendResponse>() {
							@Override
							public void onResponse(BackendResponse response) {
								if (response.isSuccess()) {
									AlertDialogHolo.showDialog((BaseActivity) getActivity(), 
											getString(R.string.app_name), 
											getString(R.string.promo_used), 
											getString(R.string.ok), null, 
											DialogType.CONFIRMATION, null, false);
									// The used flag is written only after a successful response,
									// and the refresh then disables that button at once. On
									// failure the button stays active so the user can try again.
									AppUtils.putBooleanPreference(promoUsedKey(promo), true);
									refreshPromotions();
								} else {
									AlertDialogHolo.showDialog((BaseActivity) getActivity(), 
											getString(R.string.app_name), 
											getString(R.string.promo_error), 
											getString(R.string.ok), null, 
											DialogType.ERROR, null, true);
								}
							}
						},
						new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									App.showErrorDialog((BaseActivity) getActivity(), 
											error, false, R.string.promo_error);
								}
						});
			}
			break;
		}
	}

	/**
	 * Return preference key by ID
	 */
	protected String promoUsedKey(int id) {
		// Maps an apply-button id to its used-flag key; any other id yields an empty string.
		String ret = "";
		switch (id) {
		case R.id.buttonApplyTezzle: 
			ret = "promo_tezzle_used";
			break;
		case R.id.buttonApplySight: 
			ret = "promo_sight_used";
			break;
		case R.id.buttonApplyCustom: 
			ret = "promo_custom_used";
			break;
		case R.id.buttonApplyGalapagos: 
			ret = "promo_galapagos_used";
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Returns email body for used promo
	 */
	public String buildMailBody(int id, String mail) {
		// The body is built as mail_start, then the promotion's text, then mail_end, the stored
		// email and " .". For example, buttonApplySight puts promo_sight's text between mail_start
		// and mail_end, while an unknown id leaves that middle part out.
		String ret = getString(R.string.mail_start);

		switch (id) {
		case R.id.buttonApplyTezzle: 
			ret += getString(R.string.promo_tezzle);
			break;
		case R.id.buttonApplySight: 
			ret += getString(R.string.promo_sight);
			break;
		case R.id.buttonApplyCustom: 
			ret += getString(R.string.promo_custom);
			break;
		case R.id.buttonApplyGalapagos: 
			ret += getString(R.string.promo_galapagos);
			break;
		default:
			break;
		}
		
		return ret + getString(R.string.mail_end) + mail + " ."; 
	}
}
