/*
 * Shows a camera preview with a scan overlay on top and feeds each preview frame to a barcode
 * reader obtained from a shared factory. startScanning waits for the surface, then a
 * CameraInitThread opens and configures the camera, and releaseCamera joins that thread before
 * closing the camera. Each frame's reader flags and rough code position go into a
 * ScanditSDKScanState that the overlay draws. The preview rotation is stored in ScanditSDKGlobals
 * during camera set-up and read back on each frame to scale code positions.
 */
package com.zenberix.scanditsdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.gui.standard.ScanditSDKOverlayView;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

/**
 * The current picker (API level 9 and up): a camera preview of the asked facing with the standard
 * overlay on top. Each preview frame goes to the shared reader, and the scan state to the overlay.
 */
@SuppressWarnings("deprecation")
public class ScanditSDKBarcodePicker extends RelativeLayout implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Loaded by initializeRecognitionEngine before any reader is obtained, so the native code
	 * behind the reader is in place for its first call.
	 */
	private static final String SCANDIT_SDK_SHARED_LIBRARY_NAME = "scanditsdk-android-3.5.3";
	private static final String SYMBOLOGY_DELIMITER = ":symbology:";

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	/**
	 * The one buffer the camera fills per frame; it must be handed back after each frame, since a
	 * camera in buffer mode drops frames while it has none.
	 */
	private byte[] mPreviewBuffer;
	private int mPreviewImageWidth;
	private int mPreviewImageHeight;

	private ScanditSDKOverlayView mOverlayView;

	private ScanditSDKBarcodeReader mBarcodeReader;
	private ScanditSDKScanState mScanState;
	/**
	 * True between a started and a stopped scan; onPreviewFrame ignores frames while it is false,
	 * and startScanning does nothing while it is true.
	 */
	private boolean mRecognitionRunning = false;

	private int mCameraFacing;
	/**
	 * Non-null while the camera is being opened; volatile because the init thread clears it while
	 * the UI thread reads it in startCamera, releaseCamera and isCameraBeingStarted.
	 */
	private volatile CameraInitThread mCameraInitThread = null;
	private boolean mAfRunning = false;
	private boolean mHasTorch = false;
	private boolean mTorchOn = false;
	/**
	 * True from setTorch until the change is applied: cleared at once when parameters are set in
	 * place, or by the init thread after a reopen.
	 */
	private volatile boolean mSetTorchActive = false;

	private boolean mSurfaceCreated = false;
	private boolean mStartScanningOnSurfaceCreated = false;

	private final String mAppKey;

	/**
	 * cameraFacing is 0 for the back camera and 1 for the front camera.
	 */
	public ScanditSDKBarcodePicker(Context context, String appKey, int cameraFacing) {
		super(context);
		mAppKey = appKey;
		mCameraFacing = cameraFacing;

		ScanditSDKDiagnostics.getInstance().clean();
		initializeRecognitionEngine();

		mSurfaceView = new SurfaceView(context);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
		mScanState = new ScanditSDKScanState();
		mOverlayView = new ScanditSDKOverlayView(context, this, 300L);

		addView(mSurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(mOverlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private void initializeRecognitionEngine() {
		System.loadLibrary(SCANDIT_SDK_SHARED_LIBRARY_NAME);
		File filesDir = getContext().getFilesDir();
		mBarcodeReader = ScanditSDKBarcodeReaderFactory.getInstance(filesDir).subscribeForReader();

		// As in the legacy picker, IDs shorter than 16 characters become a placeholder, and the
		// reader gets only their SHA-1 digest.
		String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null || deviceId.length() < 16) {
			deviceId = "0000000000000000";
		}
		// If the digest fails, the exception is recorded and the reader still gets the device
		// information below.
		String deviceIdDigest = "";
		try {
			// Signum 1 reads the 20 digest bytes as a positive number, and %040x pads it to 40 hex
			// digits, so leading zero bytes still show as 00.
			deviceIdDigest = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(deviceId.getBytes())));
		} catch (Exception e) {
			ScanditSDKDiagnostics.getInstance().addException("sha-1 not available.", e);
		}
		mBarcodeReader.setDeviceInformation(filesDir.getAbsolutePath(), mAppKey, getContext().getPackageName(), deviceIdDigest, Build.MODEL, "android", Build.VERSION.RELEASE);
		ScanditSDKDiagnostics.getInstance().addValue("picker", "standard");
	}

	public ScanditSDKOverlayView getOverlayView() {
		return mOverlayView;
	}

	public void setQrEnabled(boolean enabled) {
		mBarcodeReader.enableQR(enabled);
	}

	/**
	 * Clears the reader, scan state and overlay, and forgets a pending autofocus so the next
	 * blurred frame can ask for focus again.
	 */
	public void reset() {
		mBarcodeReader.resetEngine();
		mScanState.reset();
		mOverlayView.resetGUI();
		mAfRunning = false;
	}

	/**
	 * Opens the camera on a thread of its own. Before the surface exists the start is only
	 * remembered, and surfaceCreated starts again.
	 */
	public void startScanning() {
		if (!mRecognitionRunning) {
			if (mSurfaceCreated) {
				// Only launches the init thread, so the camera may still be opening when
				// recognition is flagged running; frames arrive once initCamera starts the
				// preview.
				startCamera();
				reset();
				mRecognitionRunning = true;
				mOverlayView.startIndicator();
			} else {
				mStartScanningOnSurfaceCreated = true;
			}
		}
	}

	public void stopScanning() {
		// Cleared first, so a surface created later does not start a scan that was stopped before
		// the surface existed.
		mStartScanningOnSurfaceCreated = false;
		if (mRecognitionRunning) {
			mRecognitionRunning = false;
			mOverlayView.stopIndicator();
			// Blocks until a camera start in progress has finished, then closes the camera.
			releaseCamera();
		}
	}

	// #############################################
	// camera
	// #############################################

	public boolean isCameraBeingStarted() {
		return mCameraInitThread != null;
	}

	public int getCameraFacingDirection() {
		return mCameraFacing;
	}

	public boolean supportsCameraFacing(int cameraFacing) {
		return getCameraId(cameraFacing) >= 0;
	}

	/**
	 * A running camera is reopened with the new facing.
	 */
	public boolean changeCameraFacing(int cameraFacing) {
		// An unsupported facing returns false and changes nothing; asking for the current facing
		// returns true and does nothing.
		if (!supportsCameraFacing(cameraFacing)) {
			return false;
		}
		if (cameraFacing != mCameraFacing) {
			mCameraFacing = cameraFacing;
			if (mRecognitionRunning) {
				releaseCamera();
				startCamera();
			}
		}
		return true;
	}

	// The id of the first camera of this facing, or -1 when there is none.
	private static int getCameraId(int cameraFacing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Example: with the back camera as id 0 and the front as id 1, facing 1 gives 1; with only
		// a back camera it gives -1.
		for (int id = 0; id < Camera.getNumberOfCameras(); ++id) {
			Camera.getCameraInfo(id, info);
			if (info.facing == cameraFacing) {
				return id;
			}
		}
		return -1;
	}

	private void startCamera() {
		if (mCameraInitThread == null && mCamera == null) {
			mCameraInitThread = new CameraInitThread();
			mCameraInitThread.start();
		}
	}

	// Waits for a camera start that is still running, so the camera is not released under it.
	private void releaseCamera() {
		// Read once into a local, since the init thread may set the field to null at any moment.
		Thread initThread = mCameraInitThread;
		if (initThread != null) {
			try {
				initThread.join();
			} catch (InterruptedException e) {}
		}
		if (mCamera != null) {
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mPreviewBuffer = null;
	}

	private class CameraInitThread extends Thread {

		@Override
		public void run() {
			try {
				int cameraId = getCameraId(mCameraFacing);
				if (cameraId < 0) {
					Log.e("ScanditSDK", "The device has no camera of facing " + mCameraFacing + ".");
				} else {
					mCamera = Camera.open(cameraId);
					mOverlayView.loadBeep();
					mCamera.setPreviewDisplay(mSurfaceHolder);
					initCamera(cameraId);
				}
			} catch (Exception e) {
				ScanditSDKDiagnostics.getInstance().addException("failed to start the camera", e);
				Log.e("ScanditSDK", "The camera could not be started.", e);
				// A camera opened before the failure is released, so mCamera is null again and a
				// later startCamera can retry.
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
			}
			// Reached after success and failure alike, which lets startCamera and releaseCamera
			// proceed and ends a torch change begun in setTorch.
			mCameraInitThread = null;
			mSetTorchActive = false;
		}

		private void initCamera(int cameraId) throws Exception {
			ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
			Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int[] resolution = ScanditSDKDeviceInfo.determinePreviewResolutionToUse(mCamera, display.getWidth(), display.getHeight());
			int imageFormat = ScanditSDKDeviceInfo.determinePreviewFormat(mCamera);
			if (imageFormat != ImageFormat.NV21) {
				Log.d("ScanditSDK", "No images can be recognized, since the required image format NV21 is not supported by your device.");
			}

			Camera.Parameters parameters = mCamera.getParameters();
			int frameRate = ScanditSDKDeviceInfo.determinePreviewFrameRate(mCamera);
			if (frameRate > 0) {
				parameters.setPreviewFrameRate(frameRate);
			}
			parameters.setPreviewSize(resolution[0], resolution[1]);
			mPreviewImageWidth = resolution[0];
			mPreviewImageHeight = resolution[1];

			List<String> flashModes = parameters.getSupportedFlashModes();
			mHasTorch = flashModes != null && (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) || flashModes.contains(Camera.Parameters.FLASH_MODE_ON));
			if (mHasTorch) {
				// Applies the stored mTorchOn, so a camera reopened by setTorch comes up with the
				// new torch state.
				parameters.setFlashMode(getFlashMode(flashModes));
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
			} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			mCamera.setParameters(parameters);

			// Turn the preview upright for the display; the overlay maps code positions with the
			// same rotation.
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			int degrees = display.getRotation() * 90;
			int rotation;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The front preview is mirrored, hence the extra negation: a front camera at 270
				// on an unturned display gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
				rotation = (360 - (info.orientation + degrees) % 360) % 360;
			} else {
				// Example: a back camera at 90 on a display turned by 90 gives (90 - 90 + 360) %
				// 360 = 0; the added 360 keeps the result from going negative.
				rotation = (info.orientation - degrees + 360) % 360;
			}
			mCamera.setDisplayOrientation(rotation);
			// Stored for performRecognition, which reads it back on each frame to scale code
			// positions.
			globals.setPreviewRotation(rotation);

			mBarcodeReader.setHotSpot(globals.getScanningHotSpotX(), globals.getScanningHotSpotY());

			// NV21 has 12 bits per pixel, which rounds up to 2 bytes here, so 640x480 gives a
			// 614400-byte buffer, room for the 460800 bytes a frame fills.
			int bytesPerPixel = (int) Math.ceil(ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0);
			mPreviewBuffer = new byte[mPreviewImageWidth * mPreviewImageHeight * bytesPerPixel];
			mCamera.addCallbackBuffer(mPreviewBuffer);
			// In this mode frames go only into buffers added with addCallbackBuffer, which is why
			// onPreviewFrame returns the buffer each time.
			mCamera.setPreviewCallbackWithBuffer(ScanditSDKBarcodePicker.this);
			mCamera.startPreview();
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		mAfRunning = false;
	}

	// #############################################
	// torch
	// #############################################

	public boolean hasTorch() {
		return mCamera != null && mHasTorch;
	}

	public boolean isTorchBeingSet() {
		return mSetTorchActive;
	}

	/**
	 * Where the torch mode only takes effect on a newly opened camera, the camera is reopened and
	 * the init thread applies it.
	 */
	public void setTorch(boolean on) {
		if (mCamera != null && !mSetTorchActive) {
			mSetTorchActive = true;
			mTorchOn = on;
			if (ScanditSDKDeviceInfo.shouldRestartCameraOnTorchSwitch()) {
				// The reopened camera takes mTorchOn in initCamera, and mSetTorchActive stays true
				// until the init thread clears it.
				releaseCamera();
				startCamera();
			} else {
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(getFlashMode(parameters.getSupportedFlashModes()));
				mCamera.setParameters(parameters);
				mSetTorchActive = false;
			}
		}
	}

	private String getFlashMode(List<String> flashModes) {
		if (!mTorchOn) {
			return Camera.Parameters.FLASH_MODE_OFF;
		}
		if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			return Camera.Parameters.FLASH_MODE_TORCH;
		}
		return Camera.Parameters.FLASH_MODE_ON;
	}

	// #############################################
	// recognition
	// #############################################

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mRecognitionRunning && mBarcodeReader != null) {
			try {
				performRecognition(data);
				// focus again while a blurred image holds no decodable code
				if (!mAfRunning && mCamera != null && !mBarcodeReader.isBarcodeDecoded() && mBarcodeReader.imageBlur() > 50) {
					mAfRunning = true;
					mCamera.autoFocus(this);
				}
			} catch (Exception e) {
				// A failing frame is recorded and its buffer still goes back below, so later
				// frames keep arriving.
				ScanditSDKDiagnostics.getInstance().addException("failed in onPreviewFrame()", e);
			}
			// hand the buffer back to the camera for the next frame
			if (mCamera != null && mPreviewBuffer != null) {
				mCamera.addCallbackBuffer(mPreviewBuffer);
			}
		}
	}

	private void performRecognition(byte[] data) {
		int width = mPreviewImageWidth;
		int height = mPreviewImageHeight;
		// NV21 starts with the width*height bytes of the luma plane, which the reader reads.
		if (data == null || data.length < width * height) {
			Log.e("ScanditSDK", "The camera preview image is smaller than its " + width + "x" + height + " luma plane. No recognition is performed.");
			return;
		}
		// The second argument is the luma length: 307200 bytes for a 640x480 preview.
		mBarcodeReader.processImage(data, width * height, width, height);

		// The reader gives positions in the preview turned a quarter clockwise (x along the
		// preview height); scale them to the overlay for the preview rotation.
		int rotation = ScanditSDKGlobals.getInstance(getContext()).getPreviewRotation();
		// Example: a 640x480 preview at rotation 90 on a 480x800 overlay gives scaleX = 480 / 480
		// = 1 and scaleY = 800 / 640 = 1.25; at 0 or 180 the overlay sides swap roles.
		boolean upright = rotation == 90 || rotation == 270;
		int overlayWidth = mOverlayView.getWidth();
		int overlayHeight = mOverlayView.getHeight();
		float scaleX = (float) (upright ? overlayWidth : overlayHeight) / height;
		float scaleY = (float) (upright ? overlayHeight : overlayWidth) / width;
		updateScanState(scaleX, scaleY);

		mOverlayView.didUpdateStatus(mScanState);
	}

	private void updateScanState(float scaleX, float scaleY) {
		ScanditSDKScanState state = mScanState;
		// Numbers each frame; every counter...Changed field keeps the frame number at which its
		// flag last flipped.
		state.counter += 1;

		boolean decoded = mBarcodeReader.isBarcodeDecoded();
		if (state.codeDecoded != decoded) {
			state.codeDecoded = decoded;
			state.counterCodeDecodedChanged = state.counter;
		}
		boolean present = mBarcodeReader.isBarcodePresent();
		if (state.closeToCode != present) {
			state.closeToCode = present;
			state.counterCloseToCodeChanged = state.counter;
		}
		boolean possiblyClose = mBarcodeReader.isBarcodePossiblyClose();
		if (state.codeMightBePresent != possiblyClose) {
			state.codeMightBePresent = possiblyClose;
			state.counterCodeMightBePresentChanged = state.counter;
		}

		if (decoded) {
			// the result looks like "<codenumber>:symbology:<codetype>"
			String result = mBarcodeReader.fetchResult();
			// A null result or one without the delimiter leaves number and type empty;
			// "123:symbology:QR" gives "123" and "QR".
			int delimiter = result == null ? -1 : result.indexOf(SYMBOLOGY_DELIMITER);
			state.codeNumber = delimiter < 0 ? "" : result.substring(0, delimiter).trim();
			state.codeType = delimiter < 0 ? "" : result.substring(delimiter + SYMBOLOGY_DELIMITER.length()).trim();
		}

		state.roughCodes.clear();
		if (present) {
			boolean mirrored = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			boolean code2dDecoded = decoded && (state.codeType.equals("QR") || state.codeType.equals("DATAMATRIX"));
			ScanditSDKRoughCode code = new ScanditSDKRoughCode(getContext(), mBarcodeReader.getRoughCodePosition(), mOverlayView.getWidth(), mOverlayView.getHeight(), scaleX, scaleY, mirrored, code2dDecoded);
			// side1 runs from corner 0 to corner 1, side2 from corner 1 to corner 3; a side from
			// (0,0) to (100,50) is about 111.8 long.
			double side1 = Math.hypot(code.getX1() - code.getX0(), code.getY1() - code.getY0());
			double side2 = Math.hypot(code.getX3() - code.getX1(), code.getY3() - code.getY1());
			// the angle is the one of the long side
			if (side1 >= side2) {
				// For that side the angle is atan(50 / 100), about 0.46 radians; a vertical side
				// divides by zero as a double and gives plus or minus pi/2.
				code.setAngle(Math.atan((double) (code.getY1() - code.getY0()) / (code.getX1() - code.getX0())));
			} else {
				code.setAngle(Math.atan((double) (code.getY3() - code.getY1()) / (code.getX3() - code.getX1())));
			}
			code.setLongSide((int) Math.max(side1, side2));
			code.setShortSide((int) Math.min(side1, side2));
			code.setIsMainBarcode(true);
			code.setLikelihood(decoded ? 5 : 4); // 4 if present at all, 5 once decoded
			state.roughCodes.add(code);
		}
		state.counterRoughPosValidChanged = state.counter;
	}

	// #############################################
	// Surface Holder Callback
	// #############################################

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before calling startScanning, which would otherwise only defer again.
		mSurfaceCreated = true;
		if (mStartScanningOnSurfaceCreated) {
			startScanning();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceCreated = false;
		// Releases the camera before the surface is gone and clears the deferred start, so a
		// recreated surface does not resume scanning by itself.
		stopScanning();
	}
}
