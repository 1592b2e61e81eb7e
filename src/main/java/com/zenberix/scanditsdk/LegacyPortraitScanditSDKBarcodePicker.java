/*
 * Implements a portrait barcode-scanning view that stacks a camera SurfaceView under an overlay,
 * passes each preview frame to a native barcode reader and publishes the outcome through a shared
 * scan-state object. The constructor loads the native library, copies the license raw resources it
 * finds into the app's files directory and subscribes a reader; symbology and location settings
 * made before a reader exists are queued and replayed then. startScanning needs a created surface
 * and starts a background thread that opens and configures the camera, while a Handler shows
 * dialogs and resizes the subviews for it. onPreviewFrame and processImage both run
 * performRecognition, which updates the scan state and informs the overlay; stopScanning and
 * surface destruction release the camera.
 */
package com.zenberix.scanditsdk;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.analytics.LocationHub;
import com.zenberix.scanditsdk.analytics.LocationHubListener;
import com.zenberix.scanditsdk.deprecated.gui.standard.ScanditSDKOverlayView;
import com.zenberix.scanditsdk.interfaces.ScanditSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class LegacyPortraitScanditSDKBarcodePicker extends RelativeLayout implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback, LocationHubListener, ScanditSDK {

	/**
	 * Modes for mLocationGathering. The constructor picks LOCATION_IF_AVAILABLE, and only that
	 * mode polls the last known location during recognition, while LOCATION_NONE makes
	 * setScanLocation drop every location.
	 */
	public static final int LOCATION_NONE = 0;
	public static final int LOCATION_IF_AVAILABLE = 1;
	public static final int LOCATION_FORCED = 2;
	
	/**
	 * Message codes for mHandler: SHOW and HIDE toggle the waiting dialog, FAILED and
	 * FAILED_PREVIEW raise error alerts, and ADJUST resizes the subviews to the preview aspect
	 * ratio.
	 */
	public static final int SHOW = 1;
	public static final int HIDE = 2;
	public static final int FAILED = 3;
	public static final int ADJUST = 4;
	public static final int FAILED_PREVIEW = 5;

	private static final String DATA_TABLE_FILES_PREFIX = "zenberix";	
	
	/**
	 * Raw resource names looked up in the app package; each one found is copied into the files
	 * directory before the reader is created.
	 */
	private static final String LICENSE_NAME_PRODUCTION = "production_license_key_free_apps";
	private static final String LICENSE_NAME_CUSTOM = "license_key_custom";
	
	private static final String SCANDIT_SDK_SHARED_LIBRARY_NAME = "scanditsdk-android-3.5.3";

	/**
	 * Number of scan-state frames after the last autofocus request before a blurred, undecoded
	 * image triggers focus again even with no barcode present.
	 */
	private static final int AUTOFOCUS_FRAME_TRIGGER_THRESHOLD = 12;
	
	
	
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;

	/**
	 * Single reused preview buffer on API 8 and up, sized in initCamera and handed back to the
	 * camera after each frame; cleared when scanning stops.
	 */
	private byte[] mPreviewBuffer;
	
	private ScanditSDKOverlayView mOverlayView;

	private ScanditSDKBarcodeReader mBarcodeReader = null;
	private ScanditSDKScanState mScanState;
	private boolean mRecognitionRunning;

	/**
	 * Frame in which codeDecoded changed to true, kept for
	 * getCameraPreviewImageOfFirstBarcodeRecognition and cleared by reset.
	 */
	private byte[] mImageDataOfFirstRecognition;
	
	private int mPreviewImageWidth;
	private int mPreviewImageHeight;
	
	/**
	 * Turns false once a frame is shorter than width times height; nothing sets it back, so
	 * performRecognition then ignores every later frame.
	 */
	private boolean mImageDataOk = true;
	
	/**
	 * mAfRunning blocks a new autofocus request until onAutoFocus reports back;
	 * mCounterAfLastEnabled holds the scan-state counter at the last request.
	 */
	private boolean mAfRunning = false;
	private int mCounterAfLastEnabled = 0;
	
	private boolean mHasTorch = false;
	
	/**
	 * mTorchOn is the wanted torch state applied in initCamera and setTorch; mSetTorchActive
	 * blocks a second setTorch until the current switch completes.
	 */
	private boolean mTorchOn = false;
	private boolean mSetTorchActive = false;
	
	private CameraInitThread mCameraInitThread = null;
	/**
	 * Written by the init thread and by startScanning and polled by stopScanning on another
	 * thread; volatile so the polling loop sees the change.
	 */
	private volatile boolean mInitThreadFinished = false;
	
	private final String mAppKey;
	private final String mPlatformAppId;
	private final String mDeviceId;

	private int mLocationGathering;
	private Location mQueuedLocation = null;
	private long mLastLocationPoll = 0;
	
	/**
	 * Latest frame given to performRecognition; on API 8 and up this is the shared preview buffer,
	 * so the next frame overwrites its contents.
	 */
	private byte[] mLastPreviewImageData;
	
	/**
	 * startScanning before the surface exists only sets mStartScanningOnSurfaceCreated;
	 * surfaceCreated then calls startScanning again.
	 */
	private boolean mSurfaceCreated = false;
	private boolean mStartScanningOnSurfaceCreated = false;
	
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Queued symbology settings: null means nothing pending, otherwise the value is replayed once
	 * a reader is created and then set back to null.
	 */
	private Boolean mQueuedEan13AndUpc12Enabled = null;
	private Boolean mQueuedEan8Enabled = null;
	private Boolean mQueuedUpceEnabled = null;
	private Boolean mQueuedCode39Enabled = null;
	private Boolean mQueuedCode128Enabled = null;
	private Boolean mQueuedItfEnabled = null;
	
	/**
	 * mHotSpotHeightBuffered marks a hot spot height set before the preview height was known;
	 * mAdjustedSubviewDimensions makes the ADJUST resize run at most once, or never after
	 * ignorePreviewAspectRatio.
	 */
	private boolean mHotSpotHeightBuffered = false;
	private boolean mAdjustedSubviewDimensions = false;
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs the picker; the camera init thread posts here to touch dialogs and layout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW) {
				// the camera is not connected
				if (mProgressDialog == null) {
					// Shown once while the init thread keeps retrying the camera; repeated SHOW
					// messages find the dialog already set and do nothing.
					mProgressDialog = ProgressDialog.show(getContext(), "Waiting for Camera", "Media server died, waiting for it to restart...", true, false);
				}
			}
			else if (msg.what == HIDE) {
				// the camera is connected again
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
			else if (msg.what == FAILED) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
				alertBuilder.setTitle("Camera Error");
				alertBuilder.setMessage("The device failed to give access to the camera.");
				alertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}
					
				});
				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
			// resize the surface view and overlay to the aspect ratio of the preview
			else if (msg.what == ADJUST) {
				if (mAdjustedSubviewDimensions == false) {
					RelativeLayout.LayoutParams subviewLayoutParams;
					// Portrait: the preview's long side runs along the view height. Example: a
					// 720x1280 view and 640x480 preview give heightScale 2.0 and widthScale 1.5,
					// so the width branch wins with 720 by 1.5 * 640 = 960, already a multiple of
					// 8.
					if (getHeight() > getWidth()) { // portrait
						float heightScale = (float) getHeight() / (float) mPreviewImageWidth;
						float widthScale = (float) getWidth() / (float) mPreviewImageHeight;
					
						int baseWidth = mPreviewImageWidth;
						int baseHeight = mPreviewImageHeight;
						int newWidth, newHeight;
						// Fits whichever side needs the smaller scale; the other side is rounded
						// down to a multiple of 8 with a floor of 16.
						if (widthScale < heightScale) {
							newWidth = getWidth();
							newHeight = (int) (widthScale * baseWidth);
							newHeight -= (newHeight % 8);
							newHeight = Math.max(16, newHeight);
						} else {
							newHeight = getHeight();
							newWidth = (int) (heightScale * baseHeight);
							newWidth -= (newWidth % 8);
							newWidth = Math.max(16, newWidth);
						}
						
						subviewLayoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
						
					}
					else {
						// Landscape: preview width is matched to view width and preview height to
						// view height, with the same fit and rounding rules.
						float heightScale = (float) getHeight() / (float) mPreviewImageHeight;
						float widthScale = (float) getWidth() / (float) mPreviewImageWidth;
					
						int newWidth, newHeight, baseWidth, baseHeight;
						baseWidth = mPreviewImageHeight;
						baseHeight = mPreviewImageWidth;
						if (widthScale < heightScale) {
							newWidth = getWidth();
							newHeight = (int) (widthScale * baseWidth);
							newHeight -= (newHeight % 8);
							newHeight = Math.max(16, newHeight);
						} else {
							newHeight = getHeight();
							newWidth = (int) (heightScale * baseHeight);
							newWidth -= (newWidth % 8);
							newWidth = Math.max(16, newWidth);
						}
						
						subviewLayoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
					}
					
					// Both subviews get the same centered size, so overlay coordinates line up
					// with the visible preview.
					subviewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					mSurfaceView.setLayoutParams(subviewLayoutParams);
					mOverlayView.setLayoutParams(subviewLayoutParams);
					
					mAdjustedSubviewDimensions  = true;
				}
			}
			else if (msg.what == FAILED_PREVIEW) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
				alertBuilder.setTitle("Camera Error");
				alertBuilder.setMessage("The camera failed to start the preview.");
				alertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}
					
				});
				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		}
	};
	
	
	public LegacyPortraitScanditSDKBarcodePicker(Context context, String appKey) {
		super(context);
		
		mAppKey = appKey;

		// clear the diagnostics
		ScanditSDKDiagnostics.getInstance().clean();
		
		mPlatformAppId = context.getPackageName();
		// The secure Android id is used when it has at least 16 characters, otherwise a fixed
		// string of zeros; only its SHA-1 hex digest is passed to the reader.
		String tmpDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (tmpDeviceId != null && tmpDeviceId.length() >= 16) {
			mDeviceId = tmpDeviceId;
		}
		else {
			mDeviceId = "0000000000000000";	
		}
		
		mLocationGathering = LOCATION_IF_AVAILABLE;
		
		// Runs before the views are built so a reader exists from construction on; this also loads
		// the native library and copies the license resources found.
		initializeRecognitionEngine(getRawResourceIDsForFilesWithNamePrefix(DATA_TABLE_FILES_PREFIX), false);
		mSurfaceView = new SurfaceView(context);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Needed for camera preview surfaces before API 11; later releases ignore this call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
		mScanState = new ScanditSDKScanState();
		mRecognitionRunning = false;
		mImageDataOfFirstRecognition = null;
		mPreviewImageWidth = 0;
		mPreviewImageHeight = 0;
		
		mOverlayView = new ScanditSDKOverlayView(context, this, 300L);

		// The overlay is added second so it draws above the surface; both fill the parent until
		// ADJUST resizes them.
		addView(mSurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		addView(mOverlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}
	

	/**
	 * The class argument is not used; this delegates to the two-argument constructor.
	 */
	public LegacyPortraitScanditSDKBarcodePicker(Context context, Class<?> cls, String appKey) {
		this(context, appKey);
	}

	
	@Override
	public boolean hasForwardFacingCamera() {
		return false;
	}
	
	

	@Override
	public ScanditSDKOverlayView getOverlayView() {
		return mOverlayView;
	}

	@Override
	public void reset() {
		mBarcodeReader.resetEngine();
		mScanState.reset();
		mOverlayView.resetGUI();
		mImageDataOfFirstRecognition = null;
		// Also clears mAfRunning, so the next blurred frame may request focus even if an earlier
		// focus callback never arrived.
		mAfRunning = false;
	}
	
	public static void cleanup() {
		// Deletes the shared globals instance, dropping hot spot and other settings stored there.
		ScanditSDKGlobals.deleteInstance();
	}
	
	@Override
	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
		return mImageDataOfFirstRecognition;
	}
	
	@Override
	public byte[] getMostRecentCameraPreviewImage() {
		return mLastPreviewImageData;
	}

	@Override
	public int getCameraPreviewImageWidth() {
		return mPreviewImageWidth;
	}
	
	@Override
	public int getCameraPreviewImageHeight() {
		return mPreviewImageHeight;
	}
	
	@Override
	public boolean isScanning() {
		return mRecognitionRunning;
	}
	
	@Override
	public void startScanning() {
		// Does nothing while running. With a surface it starts the init thread unless one is
		// alive, resets state and marks recognition running at once, before the camera is open;
		// frames arrive only after the thread starts the preview.
		if (mRecognitionRunning == false) {
			if (mSurfaceCreated) {
				if (mCameraInitThread == null)  {
					// Cleared before the thread starts, so a stop right after this start waits for it.
					mInitThreadFinished = false;
					mCameraInitThread = new CameraInitThread();
					mCameraInitThread.start();
				}
				reset();
				mRecognitionRunning = true;
				mOverlayView.setCameraRunning(true);
			} else {
				mStartScanningOnSurfaceCreated = true;
			}
		}
	}

	@TargetApi(8)
	@Override
	public void stopScanning() {
		// Cleared first so a later surfaceCreated does not restart scanning.
		mStartScanningOnSurfaceCreated = false;
		
		if (mBarcodeReader != null && mRecognitionRunning) { // only stop if the scanning process is currently running
			// Waits in 200 ms steps for the camera init thread, so the camera is not released
			// while that thread is still configuring it.
			while (mInitThreadFinished == false) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {}
			}
			
			mOverlayView.setCameraRunning(false);
			mOverlayView.setCameraInitialized(false);
			mRecognitionRunning = false;
			if (mCamera != null) {
				mCamera.stopPreview();
				// Clears the same callback kind that initCamera installed for this API level
				// before the camera is released.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					mCamera.setPreviewCallback(null);
				} else {
					mCamera.setPreviewCallbackWithBuffer(null);
				}
				mCamera.release();
				mCamera = null;
			}
			mPreviewBuffer = null;
		}
	}

	@Override
	public void setScanningHotSpot(float x, float y) {
		// Stored in the globals so initCamera can reapply the spot to the reader after each camera
		// start.
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setScanningHotSpotX(x);
		globals.setScanningHotSpotY(y);
		if (mBarcodeReader != null) {
			mBarcodeReader.setHotSpot(x, y);
		}
	}
	
	@Override
	public void setScanningHotSpotHeight(float height) {
		// Heights outside 0 to 0.5 are ignored and not stored.
		if (height < 0 || height > 0.5) {
			return;
		}

		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setScanningHotSpotHeight(height);
		if (mBarcodeReader != null) {
			if (mPreviewImageHeight > 0) {
				int amountOfSharpScanlines = (int) (mPreviewImageHeight * height);
				int maxSharpScanlineAmount = globals.getMaxSharpScanlineAmount();
				if (amountOfSharpScanlines <= maxSharpScanlineAmount) {
					mBarcodeReader.setSharpScanlineOffset(1);
					mBarcodeReader.setSharpScanlineAmount(amountOfSharpScanlines);
				} else {
					// spread the maximum amount of scanlines over the hot spot height
					int offset = amountOfSharpScanlines / (maxSharpScanlineAmount - 1);
					mBarcodeReader.setSharpScanlineOffset(offset);
					mBarcodeReader.setSharpScanlineAmount(maxSharpScanlineAmount);
				}
			}
			else {
				// The preview height is known only after initCamera, which replays the height
				// stored in the globals when this flag is set.
				mHotSpotHeightBuffered = true;
			}
		}
	}
	
	@Override
	public void ignorePreviewAspectRatio() {
		// Setting the flag early makes the ADJUST message leave the full-size layout alone.
		mAdjustedSubviewDimensions = true;
	}
	
	@Override
	public void set1DScanningEnabled(boolean enabled) {
		// Applies one value to all seven 1D symbology setters.
		setEan13AndUpc12Enabled(enabled);
		setEan8Enabled(enabled);
		setUpceEnabled(enabled);
		setCode39Enabled(enabled);
		setCode128Enabled(enabled);
		setItfEnabled(enabled);
		setMsiPlesseyEnabled(enabled);
	}
	
	@Override
	public void set2DScanningEnabled(boolean enabled) {
		setQrEnabled(enabled);
		setDataMatrixEnabled(enabled);
	}
	
	@Override
	public void setEan13AndUpc12Enabled(boolean enabled) {
		// Queues the value when no reader exists; initializeRecognitionEngine replays and clears
		// it. The EAN-8, UPC-E, Code 39, Code 128 and ITF setters follow the same pattern.
		if (mBarcodeReader != null) {
			mBarcodeReader.enableEan13Upc12(enabled);
		}
		else {
			mQueuedEan13AndUpc12Enabled = enabled;
		}
	}
	
	@Override
	public void setEan8Enabled(boolean enabled) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableEan8(enabled);
		}
		else {
			mQueuedEan8Enabled = enabled;
		}
	}
	
	@Override
	public void setUpceEnabled(boolean enabled) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableUpce(enabled);
		}
		else {
			mQueuedUpceEnabled = enabled;
		}
	}
	
	@Override
	public void setCode39Enabled(boolean enabled) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableCode39(enabled);
		}
		else {
			mQueuedCode39Enabled = enabled;
		}
	}
	
	@Override
	public void setCode128Enabled(boolean enabled) {
		if (mBarcodeReader != null) {
			// Code 128 maps onto the reader's EAN-128 switch.
			mBarcodeReader.enableEan128(enabled);
		}
		else {
			mQueuedCode128Enabled = enabled;
		}
	}
	
	@Override
	public void setItfEnabled(boolean enabled) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableItf(enabled);
		}
		else {
			mQueuedItfEnabled = enabled;
		}
	}
	
	@Override
	public void setQrEnabled(boolean enabled) {
		mBarcodeReader.enableQR(enabled);
	}
	
	@Override
	public void setDataMatrixEnabled(boolean enabled) {
		mBarcodeReader.enableDataMatrix(enabled);
	}
	
	@Override
	public void setMsiPlesseyEnabled(boolean enabled) {
		mBarcodeReader.enableMsiPlessey(enabled);
	}
	
	@Override
	public void setMsiPlesseyChecksumType(int type) {
		ScanditSDKGlobals.getInstance(getContext()).setMsiPlesseyChecksumType(type);
		mBarcodeReader.setMsiPlesseyChecksumType(type);
	}
	
	@Override
	public void setInverseRecognitionEnabled(boolean enabled) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableInverseDetection(enabled);
		}
	}
		
	@Override
	public void setMicroDataMatrixEnabled(boolean enabled) {
		// Turning micro Data Matrix on also forces 2D recognition and enables plain Data Matrix
		// first; turning it off disables only the micro variant and the forcing, leaving Data
		// Matrix as it was.
		force2dRecognition(enabled);
		if (mBarcodeReader != null) {
			if (enabled) { // force enabling Data Matrix, MicroDM is not possible otherwise
				mBarcodeReader.enableDataMatrix(enabled);
			}
			mBarcodeReader.enableMicroDataMatrix(enabled);
		}
	}
	
	@Override
	public void force2dRecognition(boolean enabled) {
		if (mBarcodeReader != null) {
			mBarcodeReader.force2dRecognition(enabled);
		}
	}
	

	@Override
    public void switchTorchOn(boolean turnOnTorch) {
    	mOverlayView.switchTorchOn(turnOnTorch);
    }	
	
	@Override
	public boolean supportsCameraFacing(int cameraFacing) {
		// Only the back camera is supported; the change and switch calls return false and the
		// facing is fixed.
		return cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

    @Override
    public boolean changeCameraFacing(int cameraFacing) {
        return false;
    }

    @Override
    public boolean switchCameraFacing() {
        return false;
    }

    @Override
    public int getCameraFacingDirection() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public void setProperty(String propertyName, Object value) {
		// Unknown names and non-Integer values are ignored.
		if (propertyName.equals("ean128CertaintyThreshold") && value instanceof Integer) {
			this.setEan128CertaintyThreshold((Integer) value);
		} else if (propertyName.equals("ean128BlackWhiteWidthCorrection") && value instanceof Integer) {
			this.setEan128BlackWhiteWidthCorrection((Integer) value);
		}
	}
	
	@Override
	public Object getProperty(String propertyName) {
		// Only the diagnostics plaintext is exposed; any other name returns null.
		if (propertyName.equals("diagnostics")) {
			return ScanditSDKDiagnostics.getInstance().getPlaintext();
		}
		return null;
	}
	
	private void setEan128CertaintyThreshold(int value) {
		// the higher the certainty parameter, the less likely EAN128 is returned, so we invert this
		int certaintyValue = 100 - value;
		if (mBarcodeReader != null) {
			int ean128Certainty = 100;
			if (certaintyValue <= 100) {
				ean128Certainty = Math.max(certaintyValue, 0);
			}
			mBarcodeReader.setEan128Certainty(ean128Certainty);
		}
	}
	
	private void setEan128BlackWhiteWidthCorrection(int value) {
		if (mBarcodeReader != null) {
			mBarcodeReader.setEan128OversizeOfBlackBars(value);
		}
	}
	
	private void setScanLocation(Location location) {
		// Drops null locations and all locations when gathering is off; before a reader exists the
		// latest location is queued, replacing any earlier one, and replayed when the reader is
		// created.
		if (mLocationGathering == LOCATION_NONE || location == null) { // nothing to do
			return;
		}
		
		if (mBarcodeReader == null) { // keep location if reader was not yet initialized
			mQueuedLocation = location;
		}
		else {
			mBarcodeReader.setScanLocation(location);		
		}
	}
	
	@Override
	public void onLocationUpdate(Location location) {
		if (location != null) {
			setScanLocation(location);
		}
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Success and failure alike free the next autofocus request.
		mAfRunning = false;
	}
	
	// #############################################
	// inner classes
	// #############################################
	
	@TargetApi(14)
	private class CameraInitThread extends Thread {
		
		/**
		 * Runs on its own thread: opens and configures the camera unless one is open, then clears
		 * mCameraInitThread so the next startScanning can start a new thread, and sets
		 * mInitThreadFinished to release a waiting stopScanning. Clearing mSetTorchActive here
		 * ends a torch switch that restarted the camera.
		 */
		@Override
		public void run() {	
			// mInitThreadFinished is written here and in startScanning, and polled in stopScanning,
			// which runs on another thread.
			mInitThreadFinished = false;
			
			if (mCamera == null) {
				// get the instance of the camera
				startCamera();
				initCamera();		
			}
			
			mCameraInitThread = null;
			mInitThreadFinished = true;
			mSetTorchActive = false;
		}
		
		private void startCamera() {
			// Opens the back camera with one retry after 500 ms; a second exception posts FAILED
			// and skips all further setup because mCamera stays null.
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				ScanditSDKDiagnostics diagnostics = ScanditSDKDiagnostics.getInstance();
				diagnostics.addException("failed to open camera", e);
				// the camera may currently not be available, sleep a bit and try again
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {}
				try {
					mCamera = Camera.open();
				} catch (Exception e1) {
					diagnostics.addException("failed to open camera again", e1);
					mHandler.sendMessage(Message.obtain(mHandler, FAILED));
					mCamera = null; // set to null to avoid further steps
					return;
				}
			}
			
			// Camera.open returns null when no back camera is available; this retries up to 100
			// times, 200 ms apart, about 20 seconds, with the waiting dialog shown.
			int counter = 0;
			while (mCamera == null && counter < 100) {
				mHandler.sendMessage(Message.obtain(mHandler, SHOW));
				counter +=1;
				mCamera = Camera.open();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {}
			}
			// Sent once the loop ends, so the waiting dialog is dismissed whether or not a camera
			// was obtained.
			mHandler.sendMessage(Message.obtain(mHandler, HIDE));

			mOverlayView.loadBeep();
			if (mCamera != null) {
				try {
					// Binds the preview surface; on failure the camera is released and initCamera
					// skips all setup since mCamera is null.
					mCamera.setPreviewDisplay(mSurfaceHolder);
				} catch (IOException e) {
					ScanditSDKDiagnostics.getInstance().addException("failed to set camera parameters", e);
					mCamera.release();
					mCamera = null;
				}
			}
		}
		
		private void initCamera() {
			// Chooses preview size, frame rate, flash and focus, sizes the callback buffer,
			// installs the frame callback and starts the preview with one retry. Each stage calls
			// setParameters on its own, so a failure in a later stage leaves earlier applied
			// settings in place.
			if (mCamera != null) {
				// determine and apply the preview parameters
				ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
				WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				int[] resolutionForImageCapturing = ScanditSDKDeviceInfo.determinePreviewResolutionToUse(mCamera, display.getWidth(), display.getHeight());
				
				// A width of 0 means no usable preview size was found; setup continues and only
				// logs this.
				if (resolutionForImageCapturing[0] == 0) {
					Log.e("ScanditSDK", "No images can be recognized, since your device supports no camera preview images.");
				}
				
				int imageFormatForImageCapturing = ScanditSDKDeviceInfo.determinePreviewFormat(mCamera);
				if (ImageFormat.NV21 != imageFormatForImageCapturing) {
					Log.d("ScanditSDK", "No images can be recognized, since the required image format NV21 is not supported by your device. We are sorry for the inconvenience.");
				}
				
				Camera.Parameters cameraParameters = mCamera.getParameters();
				int frameRate = ScanditSDKDeviceInfo.determinePreviewFrameRate(mCamera);
				// One device model gets a fixed 640x480 at 5 frames per second instead of the
				// computed values.
				if (Build.MODEL.equals("VM670")) {
					resolutionForImageCapturing[0] = 640;
					resolutionForImageCapturing[1] = 480;
					frameRate = 5;
				}
				// A frame rate of 0 or less leaves the camera's default rate.
				if (frameRate > 0) {
					cameraParameters.setPreviewFrameRate(frameRate);
				}
				// set resolution
				
				cameraParameters.setPreviewSize(resolutionForImageCapturing[0], resolutionForImageCapturing[1]);
				// The ADJUST resize, hot spot scanline count and buffer size below all read these
				// sizes, so they are stored first.
				mPreviewImageWidth = resolutionForImageCapturing[0];
				mPreviewImageHeight = resolutionForImageCapturing[1];

				// Posted so the resize runs on the handler's thread; it reads the sizes just
				// stored.
				mHandler.sendMessage(Message.obtain(mHandler, ADJUST));
				
				if (mHotSpotHeightBuffered) {
					setScanningHotSpotHeight(globals.getScanningHotSpotHeight());
				}

				// set the flash mode if available
				List<String> flashModes = cameraParameters.getSupportedFlashModes();
				// A torch counts as present with either TORCH or ON flash mode, except on one
				// model excluded by name.
				if (flashModes != null && !Build.MODEL.equals("GT-P1000") && (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) || flashModes.contains(Camera.Parameters.FLASH_MODE_ON))) {
					mHasTorch = true;
					if (!flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						// only FLASH_MODE_ON is available
					}
				}
				else {
					mHasTorch = false;
				}
				
				// Reapplies the wanted torch state on every camera start, including restarts from
				// setTorch; here only TORCH mode is used for on.
				if (mHasTorch) {
					if (mTorchOn) {		
						cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);				
					}
					else {
						cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
				}
				
				ScanditSDKDiagnostics diagnostics = ScanditSDKDiagnostics.getInstance();
				diagnostics.addValue("resolution", new int[] {mPreviewImageWidth, mPreviewImageHeight});
				diagnostics.addValue("frame rate", frameRate);
				diagnostics.addValue("torch", mHasTorch);
				
				try {
					mCamera.setParameters(cameraParameters);
				} catch (Exception e) {
					diagnostics.addException("failed to set camera parameters", e);
					e.printStackTrace();
				}
				
				//only api level 8+
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// Example: NV21 has 12 bits per pixel, rounded up to 2 bytes, so 640x480 gives
					// a 614400-byte buffer, more than the 460800 bytes one NV21 frame uses.
					int bytesPerPixel = (int) Math.ceil(ImageFormat.getBitsPerPixel(imageFormatForImageCapturing) / 8f);
					mPreviewBuffer = new byte[mPreviewImageWidth * mPreviewImageHeight * bytesPerPixel];
					mCamera.addCallbackBuffer(mPreviewBuffer);
				}
				try {
					// setFocusMode is called through reflection, so a missing method ends in the
					// catch and is recorded as focus mode "none".
					Method method = cameraParameters.getClass().getMethod("setFocusMode", String.class);				
					
					// Macro focus is preferred when supported, otherwise auto focus.
					if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
						method.invoke(cameraParameters, Camera.Parameters.FOCUS_MODE_MACRO);
					} else {
						method.invoke(cameraParameters, Camera.Parameters.FOCUS_MODE_AUTO);
					}
					
					mCamera.setParameters(cameraParameters);
					diagnostics.addValue("focus mode", cameraParameters.getFocusMode());
				} catch (Exception e) {
					diagnostics.addValue("focus mode", "none");
					e.printStackTrace();
				}
				
				// Only api level 14+
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				    try {
				    	cameraParameters.setRecordingHint(true); // Let the camera know that it is recording a video as opposed to taking a photo.
				    	mCamera.setParameters(cameraParameters);
				    	diagnostics.addValue("recording hint", true);
				    }
				    catch (Exception e) {
				    	diagnostics.addValue("recording hint", false);
				    	e.printStackTrace();
				    }
				}
				
				// Pushes the stored hot spot into the reader now the camera is configured.
				setScanningHotSpot(globals.getScanningHotSpotX(), globals.getScanningHotSpotY());

				//depending on the api level:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					mCamera.setPreviewCallback(LegacyPortraitScanditSDKBarcodePicker.this);
				} else {
					mCamera.setPreviewCallbackWithBuffer(LegacyPortraitScanditSDKBarcodePicker.this);
				}
				try {
					mCamera.startPreview();
				} catch (Exception e) {
					diagnostics.addException("failed to start camera preview", e);
					// the camera may currently not be available, sleep a bit and try again
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {}
					try {
						mCamera.startPreview();
					} catch (Exception e1) {
						diagnostics.addException("failed to start camera preview again", e1);
						mHandler.sendMessage(Message.obtain(mHandler, FAILED_PREVIEW));
						mCamera.setPreviewCallback(null); 
						mCamera.release();
						mCamera = null;
						return;
					}
				}
			}
		}

	}
	
	
	// #############################################
	// AutoFocus handling
	// #############################################
	
	public void triggerAutoFocus() {
		// Requests focus only when none is pending and records the counter for
		// shouldAFBeTriggered; a camera that cannot autofocus throws, which is logged and leaves
		// mAfRunning false.
		if (!mAfRunning) {
			try {
				mCamera.autoFocus(this);
				mAfRunning = true;
				mCounterAfLastEnabled = mScanState.counter;
			} catch (Exception e) {
				ScanditSDKDiagnostics.getInstance().addException("auto focus not supported.", e);
			}
		}
	}
	
	public boolean hasTorch() {
		// if mCamera is null, then no flashlight is present
		if (mCamera == null) { 
			return false;
		}
		return mHasTorch;
	}
	
	public boolean isTorchBeingSet() {
		return mSetTorchActive;
	}
	
	@TargetApi(8)
	public void setTorch(boolean on) {
		// Ignored without a camera or while a switch is running. Recognition pauses; then either
		// the camera is released and restarted through surfaceCreated, whose startScanning runs a
		// new init thread that applies mTorchOn and clears mSetTorchActive, or the flash mode is
		// changed on the running camera.
		if (mCamera != null && mSetTorchActive == false) {
			mSetTorchActive = true;
			mTorchOn = on;

			mOverlayView.setCameraRunning(false);
			mOverlayView.setCameraInitialized(false);
			mRecognitionRunning = false;
			
			if (ScanditSDKDeviceInfo.shouldRestartCameraOnTorchSwitch()) {
				// stop the current camera; a new instance is started and reconfigured afterwards
				if (mCamera != null) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
						mCamera.setPreviewCallback(null); 
					} else {
						mCamera.setPreviewCallbackWithBuffer(null); 
					}
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					// Makes the surfaceCreated call below run startScanning, since
					// mRecognitionRunning is now false.
					mStartScanningOnSurfaceCreated = true;
				}
				// simulate that the surface has been created
				surfaceCreated(mSurfaceHolder);
				surfaceChanged(mSurfaceHolder, 0, 0, 0);
			}
			else {
				if (mCamera != null) {
					Camera.Parameters cameraParameters = mCamera.getParameters();

					List<String> flashModes = cameraParameters.getSupportedFlashModes();
					// When on, TORCH is tried before ON; with no flash list or no detected torch
					// nothing changes, but recognition still resumes.
					if (flashModes != null && mHasTorch) {
						if (mTorchOn) {		
							// try to set FLASH_MODE_TORCH and FLASH_MODE_ON	
							if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
								cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
								cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
							}
						}
						else {
							cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						}

						mCamera.setParameters(cameraParameters);
					}

					// The camera keeps running, so recognition goes on with it.
					mRecognitionRunning = true;
					mSetTorchActive = false;
				}
			}
		}
	}
	
	
	// #############################################
	// Camera callback
	// #############################################
	
	@Override
	public HashMap<String, String> processImage(byte[] data, int width, int height) {
		// Recognizes one caller-supplied image and returns duration in milliseconds, barcode and
		// symbology, the last two empty unless the scan state holds a decoded code; null without
		// an overlay or reader, or when the reader is not free after 60 seconds.
		if (mOverlayView == null || mBarcodeReader == null) {
			return null;
		}
		
		long startTime = System.currentTimeMillis();
		
		// wait up to 1 minute till the reader gets free
		while (!mBarcodeReader.canDealloc()) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {}
			
			long currentTime = System.currentTimeMillis();
			if (currentTime - startTime > 60000) {
				Log.e("ScanditSDK", "The engine took way too long to initialize the tables, returning with null");
				return null;
			}
		}
	
		long startDateRecognition = System.currentTimeMillis();
		
		try {
			if (mLocationGathering == LOCATION_IF_AVAILABLE) {
				long time = System.currentTimeMillis();
				if (time - mLastLocationPoll > 10000) { // at most poll every 10 seconds
					// try to get a location update
					setScanLocation(LocationHub.getInstance().getLastKnownLocation(getContext()));
					mLastLocationPoll = time;
				}
			}
		
			// Errors here are logged and a result map is still returned.
			performRecognition(data, width, height, mOverlayView.getWidth(), mOverlayView.getHeight());

		} catch (final Exception e) {
			ScanditSDKDiagnostics.getInstance().addException("Failed in onPreviewFrame().", e);
			e.printStackTrace();
		}

		long endDateRecognition = System.currentTimeMillis();
		
		HashMap<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("duration", "" + (endDateRecognition - startDateRecognition));
		resultMap.put("barcode", "");
		resultMap.put("symbology", "");
		
		if (mScanState.codeDecoded) {
			resultMap.put("barcode", mScanState.codeNumber);
			resultMap.put("symbology", mScanState.codeType);
		}
		return resultMap;
	}
	
	@Override
	@TargetApi(8)
	public void onPreviewFrame(byte[] data, Camera camera) {		
		// Frames arriving while recognition is paused or before a reader exists are dropped, and
		// on API 8 and up their buffer is not handed back.
		if (mOverlayView != null && mRecognitionRunning && mBarcodeReader != null) {
			
			try {
				// The first processed frame marks the overlay as initialized and running.
				if (!mOverlayView.isCameraInitialized()) {
					mOverlayView.setCameraInitialized(true);
					mOverlayView.setCameraRunning(true);
				}
				
				performRecognition(data, mPreviewImageWidth, mPreviewImageHeight, mOverlayView.getWidth(), mOverlayView.getHeight());

				if (!mAfRunning && shouldAFBeTriggered()) {
					triggerAutoFocus();
				}
				
				if (mLocationGathering == LOCATION_IF_AVAILABLE) {
					long time = System.currentTimeMillis();
					if (time - mLastLocationPoll > 10000) { // at most poll every 10 seconds
						// try to get a location update
						setScanLocation(LocationHub.getInstance().getLastKnownLocation(getContext()));
						mLastLocationPoll = time;
					}
				}
				
			} catch (Exception e) {
				ScanditSDKDiagnostics.getInstance().addException("failed while setting up", e);
			}
			
			// Done after recognition, even when it threw, so the camera keeps delivering frames
			// into the single buffer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// hand the buffer back to the camera for the next frame
				if (mCamera != null && mPreviewBuffer != null) {
					mCamera.addCallbackBuffer(mPreviewBuffer);
				}
			}
		}
	}
	
	// #############################################
	// private help methods
	// #############################################
	
	
	private boolean shouldAFBeTriggered() {
		// trigger if no code is decoded but a barcode is present and the image is blurred
		if (mCounterAfLastEnabled > mScanState.counter) {
			// Resynchronizes when the counter has dropped below the stored value, so counterDiff
			// never goes negative.
			mCounterAfLastEnabled = mScanState.counter;
		}
		// Example: with blur above 50 and nothing decoded, focus starts at once if a barcode is
		// present; otherwise only once more than 12 frames passed since the last request, so at
		// counter 13 after a request at 0.
		int counterDiff = mScanState.counter - mCounterAfLastEnabled;
		boolean retVal = !mBarcodeReader.isBarcodeDecoded() && mBarcodeReader.isBarcodePresent() && mBarcodeReader.imageBlur() > 50;
		retVal = retVal || (!mBarcodeReader.isBarcodeDecoded() && mBarcodeReader.imageBlur() > 50 && counterDiff > AUTOFOCUS_FRAME_TRIGGER_THRESHOLD); // otherwise only every few frames while blurred
		return retVal;
	}
	
	
	
	private void performRecognition(byte[] data, int width, int height, int overlayWidth, int overlayHeight) {
		
		// Shared by onPreviewFrame and processImage; width and height describe the image, while
		// the overlay sizes set how result positions are scaled.
		if (mImageDataOk && data != null) {
			
			// store the image in mLastPreviewImageData
			mLastPreviewImageData = data;
			
			// Example: 640x480 needs at least 307200 bytes, one byte per pixel; shorter data
			// disables recognition through mImageDataOk.
			if (data.length < width * height) {
				mImageDataOk = false;
				Log.e("ScanditSDK", "The image information for camera preview images (" + data.length + " bytes) is not consistent with the image dimensions (" + width + "x" + height + " = min." + (width * height) +  " bytes required). No recognition is performed.");
				return;
			}
			
			// The second argument is the pixel count, width times height.
			mBarcodeReader.processImage(data, (height * width), width, height);
	
			// The axes are crossed: the horizontal factor is overlay height over image height and
			// the vertical one overlay width over image width. Example: a 640x480 image on a
			// 720x960 overlay gives 2.0 and 1.125.
			updateScanStateInformation((float) overlayHeight / (float) height, (float) overlayWidth / (float) width);
	
			if (mScanState.codeDecoded == true && mScanState.counterCodeDecodedChanged == mScanState.counter) { // keep the frame in which the code was first decoded
				mImageDataOfFirstRecognition = data;
			}
			
			// inform the overlay of the updated information
			mOverlayView.didUpdateStatus(mScanState);
		}
	}
	

	private void updateScanStateInformation(float scalingHorizontal, float scalingVertical) {
		// Runs only when the engine reports ready. Each pass bumps counter, and every flag change
		// stores the counter value at which it changed, which performRecognition and the overlay
		// compare against.
		if (mBarcodeReader == null || mBarcodeReader.isRecognitionEngineReady()) {
			// increase the counter
			mScanState.counter +=1;
			mScanState.luckyShotCodeNumber = "";
			mScanState.luckyShotCodeType = "";
			// set the correct boolean values
			boolean barcodeDecoded = mBarcodeReader.isBarcodeDecoded();
			if (mScanState.codeDecoded != barcodeDecoded) {
				mScanState.codeDecoded = barcodeDecoded;
				mScanState.counterCodeDecodedChanged = mScanState.counter;
			}
			else {
				mScanState.codeDecoded = barcodeDecoded;
			}


			boolean barcodePresent = mBarcodeReader.isBarcodePresent();
			if (mScanState.closeToCode != barcodePresent) {
				mScanState.closeToCode = barcodePresent;
				mScanState.counterCloseToCodeChanged = mScanState.counter;
			}
			else {
				mScanState.closeToCode = barcodePresent;
			}
			
			boolean barcodePossiblyClose = mBarcodeReader.isBarcodePossiblyClose();
			if (mScanState.codeMightBePresent != barcodePossiblyClose) {
				mScanState.codeMightBePresent = barcodePossiblyClose;
				mScanState.counterCodeMightBePresentChanged = mScanState.counter;
			}
			else {
				mScanState.codeMightBePresent = barcodePossiblyClose;
			}

			// The result string is split into code and symbology, with an unparsable one leaving
			// both empty; the eight corner coordinates are scaled into overlay space, x by the
			// horizontal and y by the vertical factor.
			if (mBarcodeReader.isBarcodeDecoded()) {
				String resultStr = mBarcodeReader.fetchResult();
				String[] parsedCodeData = getCodeAndSymbology(resultStr);
				
				if (parsedCodeData != null) {
					mScanState.codeNumber = parsedCodeData[0];
					mScanState.codeType = parsedCodeData[1];
				}
				else {
					
					mScanState.codeNumber = "";
					mScanState.codeType = "";
				}
				
				int[] exactPositions = mBarcodeReader.getExactPositionOfFinalBarcode();
				
				mScanState.ex0 = (int) (exactPositions[0] * scalingHorizontal);
				mScanState.ey0 = (int) (exactPositions[1] * scalingVertical);
				mScanState.ex1 = (int) (exactPositions[2] * scalingHorizontal);
				mScanState.ey1 = (int) (exactPositions[3] * scalingVertical);
				mScanState.ex2 = (int) (exactPositions[4] * scalingHorizontal);
				mScanState.ey2 = (int) (exactPositions[5] * scalingVertical);
				mScanState.ex3 = (int) (exactPositions[6] * scalingHorizontal);
				mScanState.ey3 = (int) (exactPositions[7] * scalingVertical);
			}
			
			ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
			mScanState.stayAtDefaultLocation = false;
			
			// Rough codes are rebuilt every frame; at most one main entry is added, and only when
			// a barcode is present.
			mScanState.roughCodes.clear();
			if (barcodePresent) {
				int[] roughPos = mBarcodeReader.getRoughCodePosition();		
				boolean code2dDecoded = mScanState.codeDecoded && (mScanState.codeType.equals("QR") || mScanState.codeType.equals("DATAMATRIX"));
				ScanditSDKRoughCode mainCode = new ScanditSDKRoughCode(getContext(), roughPos, mSurfaceView.getWidth(), mSurfaceView.getHeight(), scalingHorizontal, scalingVertical, false, code2dDecoded);
			
				double len1, len2, angle;
				// len1 and len2 are the scaled edge lengths from corner 0 to corner 1 and from
				// corner 1 to corner 3; angle is the slope of the first edge.
				len1 = Math.sqrt(Math.pow(roughPos[2] * scalingHorizontal - roughPos[0] * scalingHorizontal, 2) + Math.pow(roughPos[3] * scalingVertical - roughPos[1] * scalingVertical, 2));
				len2 = Math.sqrt(Math.pow(roughPos[6] * scalingHorizontal - roughPos[2] * scalingHorizontal, 2) + Math.pow(roughPos[7] * scalingVertical - roughPos[3] * scalingVertical, 2));
				angle = Math.atan((double) (roughPos[3] * scalingVertical - roughPos[1] * scalingVertical) / (roughPos[2] * scalingHorizontal - roughPos[0] * scalingHorizontal));
				
				int rotation = ScanditSDKGlobals.getInstance(getContext()).getPreviewRotation();
				// For 0 or 180 degree rotation the angle moves a quarter turn across zero: -0.3
				// becomes about 1.27 and 0.3 becomes about -1.27.
				if (rotation == 0 || rotation == 180) {
					if (angle < 0.0) {
						mainCode.setAngle(angle + Math.PI / 2);
					}
					else {
						mainCode.setAngle(angle - Math.PI / 2);
					}
				}
				else {
					mainCode.setAngle(angle);
				}
				
				mainCode.setLongSide((int) Math.max(len1, len2));
				int shortSide = (int) Math.min(len1, len2);
				// The short side is capped at the viewfinder height only when one was configured;
				// otherwise the cap equals the short side, so it stays unchanged.
				int defaultHeight = globals.getViewfinderHeightForView(mSurfaceView.getWidth(), mSurfaceView.getHeight());
				if (!globals.isViewfinderHeightChanged()) {
					defaultHeight = shortSide; // this is default if no viewfinder set
				}
				mainCode.setShortSide(Math.min(shortSide, defaultHeight));
				mainCode.setIsMainBarcode(true);
				mainCode.setLikelihood(4); // base likelihood if present at all
				if (barcodeDecoded) {
					mainCode.setLikelihood(5); // raised if something was decoded
				}
				mScanState.roughCodes.add(mainCode);
			}
			// Updated on every engine-ready frame, whether or not a code is present.
			mScanState.counterRoughPosValidChanged = mScanState.counter;

		}
	} 
	
	
	private String[] getCodeAndSymbology(String resultStr) {
		// Null, blank or delimiter-free input yields null, which the caller turns into an empty
		// code and type.
		if (resultStr == null) {
			return null;
		}
		
		if (resultStr.trim().length() == 0) {
			return null;
		}
		
		String codeAndSymbology[] = new String[2];
		// temp result looks like: "<codenumber>:symbology:<codetype>"
		int posOfSymbologyDelimiter = resultStr.indexOf(":symbology:");
		
		// no delimiter, no valid result
		if (posOfSymbologyDelimiter < 0) {
			return null;        												
		}
		
		// Example: "123:symbology:EAN13" gives "123" and "EAN13"; 11 is the delimiter's length.
		codeAndSymbology[0] = resultStr.substring(0, posOfSymbologyDelimiter).trim(); // codenumber
		codeAndSymbology[1] = resultStr.substring(posOfSymbologyDelimiter + 11).trim(); // codetype    											
		return codeAndSymbology;
	}
	

	private void copyResourceToNewDir(int id, File dir, boolean updateLicense) throws Exception {
		// Copies a raw resource into dir under its entry name in 1 KB chunks, only when forced or
		// the file is missing. A copy error is logged, then rethrown wrapped after the input
		// closes, which ends the caller's loop over remaining resources.
		InputStream inFile = getResources().openRawResource(id);
		String name = getResources().getResourceEntryName(id);
		Exception lastException = null;
		String dirPath = dir.getAbsolutePath() + "/";
		// we copy the file if forced or if it does not exist yet
		if (updateLicense || !(new File(dirPath + name).exists())) {

			try {
				String newFileName = dirPath + name;
				File fn = new File(newFileName);
				FileOutputStream outputStream = new FileOutputStream(fn);
				byte[] buff = new byte[1024]; // data buffer
				int count = inFile.read(buff, 0, buff.length);
				while (count != -1) {
					outputStream.write(buff, 0, count);
					count = inFile.read(buff, 0, buff.length);
				}
			} catch (Exception e) {
				ScanditSDKDiagnostics.getInstance().addException("could not copy resource file '" + name + "'.", e);
				Log.e("ScanditSDK", String.format("Could not copy the resource file '%s'", name), e);
				lastException = e;
			}
		}
		inFile.close();

		if (lastException != null) {
			throw new Exception(lastException);
		}
	}
	
	
	private ArrayList<Integer> getRawResourceIDsForFilesWithNamePrefix(String prefix) {
		// Collects the ids of the two license raw resources present in the app package;
		// getIdentifier returns 0 for a name not found.
		ArrayList<Integer> retVal = new ArrayList<Integer>();
		String packageName = getContext().getPackageName();
		
		// try to get the production license key
		try {
			int id = getContext().getResources().getIdentifier(LICENSE_NAME_PRODUCTION, "raw", packageName);
			if (id != 0) {
				retVal.add(id);
			}
		} catch (Exception e){}		
		
		// try to get the custom license key
		try {
			int id = getContext().getResources().getIdentifier(LICENSE_NAME_CUSTOM, "raw", packageName);
			if (id != 0) {
				retVal.add(id);
			}
		} catch (Exception e){}
		
		return retVal;
	}
	
	private void initializeRecognitionEngine(ArrayList<Integer> dataResourceIDs, boolean updateLicense) {
		// do not recreate the reader instance if is already running
		if (mBarcodeReader != null) {
			return;
		}
		// load the shared library
		System.loadLibrary(SCANDIT_SDK_SHARED_LIBRARY_NAME);
		
		if (dataResourceIDs != null) {
			try {
				for (Integer id : dataResourceIDs) {
					copyResourceToNewDir(id, getContext().getFilesDir(), updateLicense);
				}
			} catch (Exception e) {
				ScanditSDKDiagnostics.getInstance().addException("could not copy required files from the resources", e);
				Log.e("ScanditSDK", "Could not copy required files from the resources.", e);
			}
		}
		ScanditSDKBarcodeReaderFactory factory = ScanditSDKBarcodeReaderFactory.getInstance(getContext().getFilesDir());
		mBarcodeReader = factory.subscribeForReader();
		// App key, package id, model and OS release pass through escapeJson; the device id is sent
		// as its lowercase hex SHA-1 digest.
		mBarcodeReader.setDeviceInformation(getContext().getFilesDir().getAbsolutePath(), escapeJson(mAppKey), escapeJson(mPlatformAppId), sha1Digest(mDeviceId), escapeJson(Build.MODEL), "android", escapeJson(Build.VERSION.RELEASE));
		
		ScanditSDKDiagnostics diagnostics = ScanditSDKDiagnostics.getInstance();
		diagnostics.addValue("device", Build.MODEL);
		diagnostics.addValue("os version", Build.VERSION.RELEASE);
		diagnostics.addValue("absolute path", getContext().getFilesDir().getAbsolutePath());
		diagnostics.addValue("picker", "legacy");
		
		if (mQueuedLocation != null) {
			setScanLocation(mQueuedLocation);
			mQueuedLocation = null;
		}
		
		if (mQueuedEan13AndUpc12Enabled != null) {
			setEan13AndUpc12Enabled(mQueuedEan13AndUpc12Enabled);
			mQueuedEan13AndUpc12Enabled = null;
		}
		
		if (mQueuedEan8Enabled != null) {
			setEan8Enabled(mQueuedEan8Enabled);
			mQueuedEan8Enabled = null;
		}
		
		if (mQueuedUpceEnabled != null) {
			setUpceEnabled(mQueuedUpceEnabled);
			mQueuedUpceEnabled = null;
		}
		
		if (mQueuedCode39Enabled != null) {
			setCode39Enabled(mQueuedCode39Enabled);
			mQueuedCode39Enabled = null;
		}
		
		if (mQueuedCode128Enabled != null) {
			setCode128Enabled(mQueuedCode128Enabled);
			mQueuedCode128Enabled = null;
		}
		
		if (mQueuedItfEnabled != null) {
			setItfEnabled(mQueuedItfEnabled);
			mQueuedItfEnabled = null;
		}
		
	}
	
	private String escapeJson(String value) {
		// escape double quotes and remove non-printable characters (ASCII 0x0 - 0x1F)
		String retVal = value.replace("\"", "\\\"");
		for (byte i = 0x0; i < 0x20; ++i) {
			byte[] array = {i};
			retVal = retVal.replaceAll(new String(array), "");
		}
		return retVal;
	}
	
	private String sha1Digest(String message) {
		// Returns the SHA-1 of the string's default-charset bytes as 40 hex characters, or an
		// empty string when SHA-1 is unavailable.
		String retVal = "";
		try {
			// obtain a MessageDigest for SHA-1
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] hashInput;
			
			digest.update(message.getBytes());
			hashInput = digest.digest();
			
			retVal = byteArrayToHexStr(hashInput);
			
		} catch (NoSuchAlgorithmException e) {
			ScanditSDKDiagnostics.getInstance().addException("sha-1 not available.", e);
		}
		return retVal;
	}
	
	private String byteArrayToHexStr(byte[] arr) {
		// Example: byte 0xAF gives nibbles 10 and 15, written as 'a' and 'f'; the masks handle
		// negative bytes, so each byte yields exactly two characters.
		char[] strArr = new char[2 * arr.length];
		for (int i = 0; i < arr.length; ++i) {
			byte value = arr[i];
			int leftHex = (value & 0xF0) >> 4;
			int rightHex = value & 0x0F;
			
			strArr[i * 2] = (char) (leftHex < 10 ? (leftHex + '0') : ((leftHex + 'a') - 10));
			strArr[i * 2 + 1] = (char) (rightHex < 10 ? (rightHex + '0') : ((rightHex + 'a') - 10));
		}
		
		return new String(strArr);
	}
	
	
	// #############################################
	// Surface Holder Callback
	// #############################################

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts a scan requested while the surface was missing; setTorch also calls this to
		// restart the camera.
		mSurfaceCreated = true;
		if (mStartScanningOnSurfaceCreated) {
			startScanning();
		}		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview surface is gone, so scanning stops and the camera is released.
		mSurfaceCreated = false;
		stopScanning();
	}


	
}
