/*
 * Shows contact details and turns five text views into actions: tapping opens the website, an
 * email draft, the dialler, map directions, or the OurStand screen. onCreate makes this activity
 * the single click listener for every view. onClick then dispatches on the tapped view's id and
 * reads each target value from string resources.
 */
package com.alrarex.qbeacon.sweden2014.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;

import org.holoeverywhere.widget.TextView;

public class ContactUs extends BaseActivity implements View.OnClickListener {

	private TextView websiteView;

	private TextView emailView;


	private TextView phoneView;

	private TextView addressView;

    private TextView mwcView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		setActionBarDisplay();
		websiteView = (TextView) findViewById(R.id.websiteText);
		emailView = (TextView) findViewById(R.id.emailText);
		phoneView = (TextView) findViewById(R.id.phoneText);
		addressView = (TextView) findViewById(R.id.addressText);
        mwcView = (TextView) findViewById(R.id.mwcText);
		websiteView.setOnClickListener(this);
		emailView.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		addressView.setOnClickListener(this);
        mwcView.setOnClickListener(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown on this screen.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.websiteText:
			AppUtils.openUrl(ContactUs.this,
					getString(R.string.contact_website_full));
			break;

		case R.id.emailText:
			AppUtils.sendEmail(ContactUs.this,
					getString(R.string.contact_email), null, null);
			break;

		case R.id.phoneText:
			AppUtils.dialPhone(ContactUs.this,
					getString(R.string.contact_phone));
			break;

		case R.id.addressText:
			// Latitude and longitude are kept as strings, so each is parsed to a double, and a
			// resource that is not a valid number throws NumberFormatException here. The two
			// header strings are joined to form the destination label.
			AppUtils.openDirections(ContactUs.this, Double.parseDouble(getString(R.string.alrarex_poland_latitude)),
					Double.parseDouble(getString(R.string.alrarex_poland_longitude)), getString(R.string.contact_header_q) + getString(R.string.contact_header_burst_poland));
			break;

    case R.id.mwcText:
        startActivity(new Intent(this, OurStand.class));
        break;

		default:
			break;
		}
	}
}
