/*
 * Runs a camera barcode scanner with QR decoding enabled and turns each accepted scan into a
 * point. Scanning starts in onResume and stops in onPause, following the activity's visibility. A
 * scan is checked first against the event window and then for validity. A valid code shows the
 * promotion, records a timestamped Point and closes the screen. An invalid code shows a toast and
 * leaves the scanner open. An inactive code, or a scan outside the window, shows a toast and
 * closes.
 */
package com.alrarex.qbeacon.sweden2014.android.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.zenberix.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;
import com.zenberix.scanditsdk.interfaces.ScanditSDKListener;
import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.model.Point;

public class QrReader extends BaseActivity implements ScanditSDKListener {

	private ScanditSDKAutoAdjustingBarcodePicker barcodePicker;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// Initialize the scanner
		barcodePicker = new ScanditSDKAutoAdjustingBarcodePicker(this,
				getString(R.string.scandit_appkey), Camera.CameraInfo.CAMERA_FACING_BACK);
		barcodePicker.getOverlayView().addListener(this);
		barcodePicker.setQrEnabled(true);
		setContentView(barcodePicker);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No options menu is created for the full-screen scanner.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (barcodePicker != null) {
			barcodePicker.startScanning();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (barcodePicker != null) {
			barcodePicker.stopScanning();
		}
	}

	@Override
	public void didCancel() {
		// no implementation needed
	}

	@Override
	public void didManualSearch(String message) {
		// no implementation needed
	}

	@Override
	public void didScanBarcode(String barcode, String symbology) {
		if (!App.isWithinEventWindow(System.currentTimeMillis())) {
			Toast.makeText(App.getInstance(),
					getString(R.string.inactive_qr_code), Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			switch (App.validateCode(barcode)) {

			case VALID:
				App.showPromotion();
				// The scanned text is stored with the scan time in milliseconds.
				App.addPoint(new Point(System.currentTimeMillis(), barcode));
				finish();
				break;

			case INVALID:
				Toast.makeText(App.getInstance(),
						getString(R.string.invalid_qr_code), Toast.LENGTH_LONG)
						.show();
				break;
			case INACTIVE:
				Toast.makeText(App.getInstance(),
						getString(R.string.inactive_qr_code), Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			}
		}
	}

}
