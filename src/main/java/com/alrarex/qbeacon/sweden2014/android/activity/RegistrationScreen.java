/*
 * Collects name, surname, email and acceptance of the terms, stores them as preferences, registers
 * the user and then moves to the tabbed interface. Users already logged in skip straight to the
 * tabs. An instance that is not the task root closes at once. The tabs open only after the user
 * confirms the success dialog, through onPositiveClick.
 */
package com.alrarex.qbeacon.sweden2014.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;

import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.DialogType;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;

import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class RegistrationScreen extends BaseActivity implements
		View.OnClickListener {

	private EditText nameEdit;
	private EditText surnameEdit;
	private EditText emailEdit;
	private TextView acceptTermsText;
	private CheckBox acceptTermsCheckBox;
	private Button submitButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An instance started on top of an existing task finishes immediately instead of showing
		// the form again.
		if (!isTaskRoot()) {
			finish();
		} else {
			if (App.isLoggedIn()) {
				startActivity(new Intent(this, TabInterface.class));
				finish();
			} else {
				setContentView(R.layout.registration);
				getSupportActionBar().hide();
				nameEdit = (EditText) findViewById(R.id.editTextName);
				surnameEdit = (EditText) findViewById(R.id.editTextSurname);
				emailEdit = (EditText) findViewById(R.id.editTextEmail);
				acceptTermsText = (TextView) findViewById(R.id.textViewAcceptTerms);
				acceptTermsCheckBox = (CheckBox) findViewById(R.id.checkBoxAcceptTerms);
				submitButton = (Button) findViewById(R.id.buttonSubmit);
				// LinkMovementMethod makes links inside the terms text tappable.
				acceptTermsText.setMovementMethod(LinkMovementMethod
						.getInstance());
				submitButton.setOnClickListener(this);
				App.stopScanning();
			}
		}
	}

	/**
	 * Handle all the clicks here
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSubmit:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Hide unnecessary menus in the action bar
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * On click register
	 */
	private void submit() {
		String name = nameEdit.getText().toString().trim();
		String surname = surnameEdit.getText().toString().trim();
		String email = emailEdit.getText().toString().trim();

		// Checks run in a fixed order and stop at the first failure, so each tap shows only one
		// problem. For example, an empty surname together with a malformed email marks only the
		// surname.
		if (TextUtils.isEmpty(name)) {
			nameEdit.setError(getString(R.string.field_required));
		} else if (TextUtils.isEmpty(surname)) {
			surnameEdit.setError(getString(R.string.field_required));
		} else if (TextUtils.isEmpty(email)) {
			emailEdit.setError(getString(R.string.field_required));
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			emailEdit.setError(getString(R.string.enter_valid_email));
		} else if (!acceptTermsCheckBox.isChecked()) {
			AlertDialogHolo.showDialog(RegistrationScreen.this,
					getString(R.string.app_name),
					getString(R.string.must_accept_terms),
					getString(R.string.ok), null, DialogType.ERROR, null, true);
		} else {
			// Old field errors are cleared only once every check has passed.
			nameEdit.setError(null);
			surnameEdit.setError(null);
			emailEdit.setError(null);
			// Preferences are written before registerUser is called, and "email" is the key that
			// Promotion later reads.
			AppUtils.putStringPreference("email", email);
			AppUtils.putStringPreference("name", name);
			AppUtils.putStringPreference("surname", surname);
			App.registerUser();
			AlertDialogHolo.showDialog(RegistrationScreen.this,
					getString(R.string.app_name),
					getString(R.string.registration_success),
					getString(R.string.ok), null, DialogType.CONFIRMATION,
					null, false);
		}
	}

	/**
	 * On click ok in successful registration
	 */
	@Override
	public void onPositiveClick(DialogFragment dialog, DialogType type,
			Bundle extras) {
		// The terms error dialog uses DialogType.ERROR, so only confirming the success dialog
		// leads on to the tabs.
		if (type == DialogType.CONFIRMATION) {
			startActivity(new Intent(this, TabInterface.class));
			finish();
		}
	}
}
