/*
 * Shows a splash for one promotion and lets a registered user claim it by sending an inquiry to
 * the backend. The promotion is picked by an integer ordinal passed in the intent under
 * "promotion". Each promotion has its own boolean preference: onCreate reads it to disable the
 * button if the promotion is already claimed, and a successful send sets it through promoUsedKey.
 * The mail body wraps the promotion's text and the stored email in fixed start and end strings.
 */
package com.alrarex.qbeacon.sweden2014.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.DialogType;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.LoadingMode;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.PromotionType;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.android.model.Inquiry;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;
import com.alrarex.qbeacon.sweden2014.android.ws.response.BackendResponse;

import org.holoeverywhere.widget.Button;

public class Promotion extends BaseActivity implements View.OnClickListener {

	private Button sendButton;

	private ImageView splashImage;
	
	private PromotionType promotion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);
		getSupportActionBar().hide();
		sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);
		splashImage = (ImageView) findViewById(R.id.promoSplashImage);
		// A missing extra falls back to NO_PROMOTION's ordinal, which closes the screen below; the
		// int is used directly as an index into values().
		promotion = PromotionType.values()[getIntent().getIntExtra("promotion",
				    PromotionType.NO_PROMOTION.ordinal())];
		
		if (promotion == PromotionType.NO_PROMOTION)
			finish();
		else {
			boolean used = false;
			switch (promotion) {
			case TEZZLE:
				Picasso.with(this).load(R.drawable.tezzle)
				        .into(splashImage);
				used = AppUtils.getBooleanPreference("promo_tezzle_used",
						false);
				break;
			case SIGHT:
				Picasso.with(this).load(R.drawable.second_sight)
						.into(splashImage);
				used = AppUtils.getBooleanPreference("promo_sight_used",
						false);
				break;
			case CUSTOM:
				Picasso.with(this).load(R.drawable.custom)
						.into(splashImage);
				used = AppUtils.getBooleanPreference("promo_custom_used",
						false);
				break;
			case GALAPAGOS:
				Picasso.with(this).load(R.drawable.galapagos)
						.into(splashImage);
				used = AppUtils.getBooleanPreference("promo_galapagos_used",
						false);
				break;
			}
				
			// A claimed promotion keeps the screen open, but the button is disabled and shows the
			// "will contact you" text instead, so it cannot be sent twice.
			if (used) {
				sendButton.setEnabled(false);
				sendButton.setTextColor(Color.BLACK);
				sendButton.setText(getString(R.string.alrarex_will_contact_you));
			}
		}

	}

	@Override
	public void onClick(View v) {
		String email = AppUtils.getStringPreference("email", "");
		// With no stored email nothing is sent and no feedback is shown.
		if (!TextUtils.isEmpty(email)) {
			String mailBody = buildMailBody(email);
			Inquiry inquiry = new Inquiry();
			inquiry.setEmail(email);
			inquiry.setMessage(mailBody);
			inquiry.setPhone("");
			inquiry.setProjectType("");
			App.getWebService()
					.sendInquiry(
							this,
							LoadingMode.DIALOG,
							inquiry,
							new Response.Listener<BackendResponse>() {

								@Override
								public void onResponse(BackendResponse response) {
									if (response.isSuccess()) {
										AlertDialogHolo
												.showDialog(
														Promotion.this,
														getString(R.string.app_name),
														getString(R.string.promo_used),
														getString(R.string.ok),
														null,
														DialogType.CONFIRMATION_BACK,
														null, false);
										// The used flag is written only after the backend reports
										// success, so after a failure or a network error the user
										// can try again.
										AppUtils.putBooleanPreference(promoUsedKey() , true);
									} else {
										AlertDialogHolo
												.showDialog(
														Promotion.this,
														getString(R.string.app_name),
														getString(R.string.promo_error),
														getString(R.string.ok),
														null, DialogType.ERROR,
														null, true);
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									App.showErrorDialog(Promotion.this, error, false , R.string.promo_error);
								}
							});
		}
	}
	
	/**
	 * Returns the same preference key that onCreate reads for the current promotion, or an empty
	 * string for any other value such as NO_PROMOTION.
	 */
	protected String promoUsedKey() {
		String key = "";
		switch (promotion) {
		case TEZZLE:
			key = "promo_tezzle_used";
			break;
		case SIGHT:
			key = "promo_sight_used";
			break;
		case CUSTOM:
			key = "promo_custom_used";
			break;
		case GALAPAGOS:
			key = "promo_galapagos_used";
			break;
		}
		return key;
	}

	public String buildMailBody(String email) {
		// The body is mail_start, then the promotion's own text, then mail_end.
		StringBuilder builder = new StringBuilder(getString(R.string.mail_start));
		switch (promotion) {
		case TEZZLE:
			builder.append(getString(R.string.promo_tezzle));
			break;
		case SIGHT:
			builder.append(getString(R.string.promo_sight));
			break;
		case CUSTOM:
			builder.append(getString(R.string.promo_custom));
			break;
		case GALAPAGOS:
			builder.append(getString(R.string.promo_galapagos));
			break;
		}
		// The stored email is appended right after the mail_end text with no separator added,
		// followed by a space and a full stop.
		builder.append(getString(R.string.mail_end)).append(email).append(" .");
		return builder.toString();
		
	}
}
