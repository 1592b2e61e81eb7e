package com.zenberix.scanditsdk.interfaces;

import java.util.HashMap;

/**
 * A barcode picker: a camera preview whose frames are handed to the recognition engine, with an
 * overlay that shows the result.
 */
public interface ScanditSDK {

	/**
	 * Listeners for scan results, manual searches and cancels are registered on this overlay.
	 */
	public ScanditSDKOverlay getOverlayView();

	public void startScanning();

	public void stopScanning();

	public boolean isScanning();

	public void reset();

	public boolean hasForwardFacingCamera();

	/**
	 * Facing 0 is the back camera, 1 the front camera.
	 */
	public boolean supportsCameraFacing(int cameraFacing);

	/**
	 * Takes the same facing values as supportsCameraFacing: 0 back, 1 front.
	 */
	public boolean changeCameraFacing(int cameraFacing);

	public boolean switchCameraFacing();

	/**
	 * Returns a facing in the numbering used by supportsCameraFacing.
	 */
	public int getCameraFacingDirection();

	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition();

	public byte[] getMostRecentCameraPreviewImage();

	public int getCameraPreviewImageWidth();

	public int getCameraPreviewImageHeight();

	/**
	 * Recognizes one NV21 image and returns "barcode", "symbology" and "duration" (ms).
	 */
	public HashMap<String, String> processImage(byte[] data, int width, int height);

	/**
	 * x and y are fractions of the preview size.
	 */
	public void setScanningHotSpot(float x, float y);

	public void setScanningHotSpotHeight(float height);

	public void ignorePreviewAspectRatio();

	public void set1DScanningEnabled(boolean enabled);

	public void set2DScanningEnabled(boolean enabled);

	public void setEan13AndUpc12Enabled(boolean enabled);

	public void setEan8Enabled(boolean enabled);

	public void setUpceEnabled(boolean enabled);

	public void setCode39Enabled(boolean enabled);

	public void setCode128Enabled(boolean enabled);

	public void setItfEnabled(boolean enabled);

	public void setQrEnabled(boolean enabled);

	public void setDataMatrixEnabled(boolean enabled);

	public void setMsiPlesseyEnabled(boolean enabled);

	public void setMsiPlesseyChecksumType(int type);

	public void setInverseRecognitionEnabled(boolean enabled);

	public void setMicroDataMatrixEnabled(boolean enabled);

	public void force2dRecognition(boolean enabled);

	public void switchTorchOn(boolean on);

	/**
	 * Names and value types are not fixed by this interface; getProperty returns Object, so
	 * callers must cast.
	 */
	public void setProperty(String propertyName, Object value);

	public Object getProperty(String propertyName);
}
