package com.zenberix.scanditsdk;

import android.content.Context;
import android.os.Build;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.interfaces.ScanditSDKOverlay;

/**
 * Holds the picker that suits the device: the current picker where the multi-camera API exists
 * (API level 9 and up), the legacy portrait picker, which always uses the back camera, below that.
 */
public class ScanditSDKAutoAdjustingBarcodePicker extends RelativeLayout {

	private ScanditSDKBarcodePicker mPicker = null;
	private LegacyPortraitScanditSDKBarcodePicker mLegacyPicker = null;

	/**
	 * cameraFacing is 0 for the back camera and 1 for the front camera.
	 */
	public ScanditSDKAutoAdjustingBarcodePicker(Context context, String appKey, int cameraFacing) {
		super(context);
		RelativeLayout picker;
		// GINGERBREAD is API level 9, where camera ids and Camera.getNumberOfCameras appear.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mPicker = new ScanditSDKBarcodePicker(context, appKey, cameraFacing);
			picker = mPicker;
		} else {
			// cameraFacing is not passed to the legacy picker.
			mLegacyPicker = new LegacyPortraitScanditSDKBarcodePicker(context, appKey);
			picker = mLegacyPicker;
		}
		// The chosen picker fills this layout, which only forwards calls to it.
		addView(picker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public ScanditSDKOverlay getOverlayView() {
		// Exactly one picker is set, in the constructor, so a null mPicker means the legacy picker
		// is there.
		if (mPicker != null) {
			return mPicker.getOverlayView();
		}
		return mLegacyPicker.getOverlayView();
	}

	public void setQrEnabled(boolean enabled) {
		if (mPicker != null) {
			mPicker.setQrEnabled(enabled);
		} else {
			mLegacyPicker.setQrEnabled(enabled);
		}
	}

	public void startScanning() {
		if (mPicker != null) {
			mPicker.startScanning();
		} else {
			mLegacyPicker.startScanning();
		}
	}

	public void stopScanning() {
		if (mPicker != null) {
			mPicker.stopScanning();
		} else {
			mLegacyPicker.stopScanning();
		}
	}
}
