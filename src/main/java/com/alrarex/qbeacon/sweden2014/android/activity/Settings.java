/*
 * Lets the user edit a first name and surname and send the change to the backend. onCreate fills
 * both fields from stored preferences. The submit button goes through onClick to submitUserData,
 * which validates the input and does nothing more when the input matches what is stored. Otherwise
 * it sends an update whose success handler writes the new values back to preferences.
 */
package com.alrarex.qbeacon.sweden2014.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.android.model.UserData;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;
import com.alrarex.qbeacon.sweden2014.android.ws.response.BackendResponse;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

public class Settings extends BaseActivity implements View.OnClickListener {

    private EditText nameField;
    private EditText surnameField;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        setActionBarDisplay();

        nameField = (EditText) findViewById(R.id.editTextName);
        surnameField = (EditText) findViewById(R.id.editTextSurname);
        submitButton = (Button) findViewById(R.id.buttonSubmit);

        // Fill with data already used
        String name = AppUtils.getStringPreference("name", "");
        String surname = AppUtils.getStringPreference("surname", "");
        // Empty defaults mean nothing has been saved yet, and the fields then keep whatever the
        // layout gives them.
        if (!TextUtils.isEmpty(name)) {
            nameField.setText(name);
        }
        if (!TextUtils.isEmpty(surname)) {
            surnameField.setText(surname);
        }

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so any other id falls through
        // the switch and is ignored.
        switch (v.getId()) {
            case R.id.buttonSubmit:
                submitUserData();
                break;
        }
    }

    private void submitUserData() {

        // Input is trimmed before every check, so a field holding only spaces counts as empty, and
        // " Anna " is compared and sent as "Anna".
        String name = nameField.getText().toString().trim();
        String surname = surnameField.getText().toString().trim();

        // Only the first empty field is flagged per tap: when the name is empty the surname is not
        // checked, and the method returns before any request.
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.field_required));
            return;
        }

        if (TextUtils.isEmpty(surname)) {
            surnameField.setError(getString(R.string.field_required));
            return;
        }

        // Both fields passed, so error markers left from an earlier failed attempt are cleared
        // here.
        nameField.setError(null);
        surnameField.setError(null);

        // The email cannot be edited on this screen; it is read from preferences and sent
        // unchanged with the update.
        String email = AppUtils.getStringPreference("email", "");
        String savedName = AppUtils.getStringPreference("name", "");
        String savedSurname = AppUtils.getStringPreference("surname", "");

        // The input is compared with the stored values, not the ones shown at startup. With
        // "Anna"/"Berg" saved and the same text entered, the user gets the no-change dialog and no
        // request is made.
        if (savedName.equals(name) && savedSurname.equals(surname)) {
            AlertDialogHolo.showDialog(this,
                    getString(R.string.app_name),
                    getString(R.string.no_data_changed),
                    getString(R.string.ok),
                    null,
                    AppConstants.DialogType.CONFIRMATION,
                    null,
                    true);
        } else {

            // The success listener reads from this final object, so the values persisted are
            // exactly the ones that were sent.
            final UserData userData = new UserData();
            userData.setEmail(email);
            userData.setName(name);
            userData.setSurname(surname);

            // The request runs asynchronously with a loading dialog, and this method has already
            // returned when one of the two listeners below receives the outcome.
            App.getWebService().updateUserData(this, AppConstants.LoadingMode.DIALOG, userData, new Response.Listener<BackendResponse>() {

                @Override
                public void onResponse(BackendResponse response) {
                    // A reply can arrive and still report failure. Only a successful reply updates
                    // preferences, so a failed update leaves the stored values, and therefore the
                    // no-change check, as they were.
                    if (response.isSuccess()) {
                        AlertDialogHolo.showDialog(Settings.this,
                                getString(R.string.app_name),
                                getString(R.string.update_user_data_success),
                                getString(R.string.ok),
                                null,
                                AppConstants.DialogType.CONFIRMATION,
                                null,
                                false);

                        AppUtils.putStringPreference("name", userData.getName());
                        AppUtils.putStringPreference("surname", userData.getSurname());
                    } else {
                        AlertDialogHolo.showDialog(Settings.this,
                                getString(R.string.app_name),
                                getString(R.string.update_user_data_error),
                                getString(R.string.ok),
                                null,
                                AppConstants.DialogType.ERROR,
                                null,
                                true);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport or server errors arrive here instead of in onResponse, and
                    // preferences are left untouched.
                    App.showErrorDialog(Settings.this, error, false, R.string.update_user_data_error);
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen, replacing the
        // base activity's true.
        return false;
    }
}
