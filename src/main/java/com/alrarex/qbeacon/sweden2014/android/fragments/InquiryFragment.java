/*
 * Collects a project inquiry (project type, description and phone number) and sends it through
 * App.getWebService() together with the email stored in preferences. The phone field is pre-filled
 * from the device's line number on its first touch. A phoneLoaded flag, kept across recreation in
 * the saved instance state, stops that pre-fill from happening again. The send button drives
 * sendInquiry, and its success and failure callbacks report the result in a dialog.
 */
package com.alrarex.qbeacon.sweden2014.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.DialogType;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.base.BaseFragment;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.android.model.Inquiry;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;
import com.alrarex.qbeacon.sweden2014.android.ws.response.BackendResponse;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;

public class InquiryFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	private Spinner projectTypeSpinner;
	private EditText messageEdit, phoneEdit;
	private Button sendButton;
	/**
	 * Becomes true once the phone field has been offered the device number, whether or not a
	 * number was found. It is saved as "phone_number_loaded" so that a recreated fragment does not
	 * overwrite what the user typed.
	 */
	private boolean phoneLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.inquiry);
		projectTypeSpinner = (Spinner) rootView.findViewById(R.id.projectTypeSpinner);
		messageEdit = (EditText) rootView.findViewById(R.id.projectDescriptionEditText);
		phoneEdit = (EditText) rootView.findViewById(R.id.phoneNumberEditText);
		sendButton = (Button) rootView.findViewById(R.id.sendButton);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// load instance state of UI
		if (savedInstanceState != null) {
			// On first creation the bundle is null and phoneLoaded keeps its false default.
			phoneLoaded = savedInstanceState.getBoolean("phone_number_loaded");
		}
		// register listeners
		sendButton.setOnClickListener(this);
		phoneEdit.setOnClickListener(this);
		phoneEdit.setOnTouchListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("phone_number_loaded", phoneLoaded);
	}

	private void sendInquiry() {
		final String email = AppUtils.getStringPreference("email", "");
		// Without a stored email, nothing is sent and no message is shown; the click has no
		// visible effect.
		if (!TextUtils.isEmpty(email)) {
			final Inquiry inquiry = new Inquiry();
			inquiry.setEmail(email);
			// Field values are sent exactly as typed, so an empty description or phone goes out as
			// an empty string.
			inquiry.setMessage(messageEdit.getText().toString());
			inquiry.setPhone(phoneEdit.getText().toString());
			inquiry.setProjectType(projectTypeSpinner.getSelectedItem().toString());
		
			// Send inquiry
			App.getWebService().sendInquiry(
					getActivity(), AppConstants.LoadingMode.DIALOG, inquiry, 
					new Response.Listener<BackendResponse>() {
						@Override
						public void onResponse(BackendResponse response) {
							// A response that arrives but reports failure shows an ERROR dialog;
							// transport failures go to the ErrorListener below instead.
							if (response.isSuccess()) {
								AlertDialogHolo.showDialog((BaseActivity) getActivity(), 
										getString(R.string.app_name), 
										getString(R.string.alrarex_will_contact_you), 
										getString(R.string.ok), null, 
										DialogType.CONFIRMATION, null, false);
							} else {
								AlertDialogHolo.showDialog((BaseActivity) getActivity(), 
										getString(R.string.app_name), 
										getString(R.string.error_sending_inquiry), 
										getString(R.string.ok), null, 
										DialogType.ERROR, null, true);
							}
						}
					},
					new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								App.showErrorDialog((BaseActivity) getActivity(), 
										error, false, R.string.error_sending_inquiry);
							}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendButton:
			sendInquiry();
			break;

		default:
			break;
		}
	}

	/**
	 * Loads phone number into Edittext when first touch is done
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs on every touch but acts only once. phoneLoaded is set even when no number is
		// available, which leaves an empty field for the user to fill.
		if (!phoneLoaded) {
			final TelephonyManager tlm = 
					(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// If either the telephony service or the line number is missing, the field is left
			// unchanged.
			if (tlm != null && tlm.getLine1Number() != null) {
				phoneEdit.setText(tlm.getLine1Number());
			}
			phoneLoaded = true;
		}
		// Returning false leaves the touch unconsumed, so the EditText still gets its normal focus
		// and cursor handling.
		return false;
	}
}
