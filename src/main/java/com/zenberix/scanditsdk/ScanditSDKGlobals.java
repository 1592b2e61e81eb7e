/*
 * Keeps one process-wide set of scanner settings behind a lazily created static instance:
 * viewfinder size and colours, hot spot, preview rotation, torch and camera-switch buttons,
 * feedback, texts and logo offsets. The first getInstance reads the default bitmaps and the beep
 * resource id by name from the app's resources, and later calls return that same object whatever
 * context they pass. Setters change the shared object at once, so any caller reading afterwards
 * sees the new value. deleteInstance drops it, and the next getInstance rebuilds everything from
 * the defaults.
 */
package com.zenberix.scanditsdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;

import com.zenberix.scanditsdk.gui.standard.ScanditSDKRect;

/**
 * The settings shared by the pickers, their overlays and painters; one instance per app. The
 * default images and the beep are the app's resources named scandit_*, looked up by name.
 */
public class ScanditSDKGlobals {

	/**
	 * Created by the first getInstance and kept until deleteInstance.
	 */
	private static ScanditSDKGlobals sInstance = null;

	// viewfinder, as fractions of the view size
	private float mViewfinderWidth = 0.6f;
	/**
	 * The defaults give a box 60 percent of the view wide and 25 percent of it high.
	 */
	private float mViewfinderHeight = 0.25f;
	/**
	 * Set by the first setViewfinderDimension and never reset within one instance; only a new
	 * instance after deleteInstance starts false again.
	 */
	private boolean mViewfinderHeightChanged = false;
	private boolean mDrawViewfinder = true;

	// colour components between 0 and 1: white, and the indicator's blue once a code is decoded
	private float mViewfinderRed = 1.0f;
	private float mViewfinderGreen = 1.0f;
	private float mViewfinderBlue = 1.0f;
	/**
	 * The 8-bit channel values are divided by 255 to land between 0 and 1: 57/255 is about 0.224.
	 */
	private float mViewfinderRecognizedRed = 57 / 255f;
	private float mViewfinderRecognizedGreen = 193 / 255f;
	private float mViewfinderRecognizedBlue = 205 / 255f;

	// the scanning hot spot, as fractions of the preview size
	private float mScanningHotSpotX = 0.5f;
	/**
	 * Both at 0.5 put the hot spot at the preview centre; the picker hands X and Y to its reader
	 * each time it opens a camera.
	 */
	private float mScanningHotSpotY = 0.5f;
	private float mScanningHotSpotHeight = 0.25f;
	private static final int MAX_SHARP_SCANLINE_AMOUNT = 20;

	// Degrees by which the preview is shown turned clockwise. The legacy picker never sets it: it
	// reads code positions in its own turned frame, which is what 90 maps unchanged.
	private int mPreviewRotation = 90;

	private boolean mTorchEnabled = true;
	private Bitmap mTorchOnImage;
	private Bitmap mTorchOnImagePressed;
	private Bitmap mTorchOffImage;
	private Bitmap mTorchOffImagePressed;
	private ScanditSDKRect mTorchButtonRect = new ScanditSDKRect(0.05f, 0.01f, 40, 40);

	// 0: never shown, 1: shown on tablets, 2: always shown
	private int mCameraSwitchVisibility = 0;
	private Bitmap mCameraSwitchImage;
	private Bitmap mCameraSwitchImagePressed;
	private ScanditSDKRect mCameraSwitchButtonRect = new ScanditSDKRect(0.05f, 0.01f, 40, 40);

	private boolean mBeepEnabled = true;
	private boolean mVibrateEnabled = true;
	/**
	 * A raw resource id, or 0 when none exists; only the constructor sets it.
	 */
	private int mBeepResource;

	private Bitmap mSearchButtonIcon;
	private String mSearchBarPlaceholder = "Scan barcode or enter it here";
	private int mSearchBarKeyboardType = InputType.TYPE_CLASS_NUMBER;

	/**
	 * Default overlay texts; each setter replaces one for every later reader of this instance.
	 */
	private String mInitialScanScreenState = "Align code with box";
	private String mBarcodePresenceDetected = "Align code and hold still";
	private String mBarcodeDecodingInProgress = "Decoding ...";
	private String mTitleMessage = "Scan a barcode";
	private String mLeftButtonCaption = "Keypad";
	private String mLeftButtonCaptionWhenKeypadVisible = "Go";
	private String mRightButtonCaption = "Cancel";
	private String mRightButtonCaptionWhenKeypadVisible = "Back";
	private boolean mShowTitleBar = true;
	private boolean mShowToolBar = true;

	private Bitmap mBannerImage;
	private int mLogoXOffset = 0;
	private int mLogoYOffset = 0;
	private int mLogoXLandscapeOffset = 0;
	private int mLogoYLandscapeOffset = 0;

	// 1: one check digit
	private int mMsiPlesseyChecksumType = 1;

	/**
	 * Every bitmap goes through loadImage, so a missing drawable leaves its field null instead of
	 * failing.
	 */
	private ScanditSDKGlobals(Context context) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		mTorchOnImage = loadImage(resources, packageName, "scandit_flashlight_on");
		mTorchOnImagePressed = loadImage(resources, packageName, "scandit_flashlight_on_pressed");
		mTorchOffImage = loadImage(resources, packageName, "scandit_flashlight_off");
		mTorchOffImagePressed = loadImage(resources, packageName, "scandit_flashlight_off_pressed");
		mCameraSwitchImage = loadImage(resources, packageName, "scandit_camera_switch");
		mCameraSwitchImagePressed = loadImage(resources, packageName, "scandit_camera_switch_pressed");
		mSearchButtonIcon = loadImage(resources, packageName, "scandit_search");
		mBannerImage = loadImage(resources, packageName, "scandit_logo");
		// 0 when the app has no beep, which leaves the overlays silent
		mBeepResource = resources.getIdentifier("scandit_beep", "raw", packageName);
	}

	/**
	 * The context counts only on the first call, which reads the default images and the beep.
	 */
	public static ScanditSDKGlobals getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ScanditSDKGlobals(context);
		}
		return sInstance;
	}

	/**
	 * The next getInstance starts again from the defaults.
	 */
	public static void deleteInstance() {
		// Callers still holding the old instance keep reading its values; only later getInstance
		// calls see fresh defaults.
		sInstance = null;
	}

	public static int pxFromDp(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
		// plus 0.5 gives 23; at density 1 it is 15.5, which truncates to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// A missing image is null.
	private static Bitmap loadImage(Resources resources, String packageName, String name) {
		// getIdentifier returns 0 when the package has no drawable of that name.
		int id = resources.getIdentifier(name, "drawable", packageName);
		if (id == 0) {
			return null;
		}
		// May still be null if the resource cannot be decoded as an image.
		return BitmapFactory.decodeResource(resources, id);
	}

	// #############################################
	// viewfinder
	// #############################################

	public void setViewfinderDimension(float width, float height) {
		mViewfinderWidth = width;
		mViewfinderHeight = height;
		mViewfinderHeightChanged = true;
	}

	/**
	 * The viewfinder is always centred on the scanning hot spot, so the offsets have no effect.
	 */
	public void setViewfinderDimension(float width, float height, float offsetX, float offsetY) {
		setViewfinderDimension(width, height);
	}

	public int getViewfinderWidthForView(int width, int height) {
		// The fraction times the view width, truncated toward zero: 0.6 of 1001 is 600.6, giving
		// 600.
		return (int) (mViewfinderWidth * width);
	}

	public int getViewfinderHeightForView(int width, int height) {
		// Likewise for the height: 0.25 of 601 is 150.25, giving 150.
		return (int) (mViewfinderHeight * height);
	}

	public boolean isViewfinderHeightChanged() {
		return mViewfinderHeightChanged;
	}

	public void setDrawViewfinder(boolean draw) {
		mDrawViewfinder = draw;
	}

	public boolean getDrawViewfinder() {
		return mDrawViewfinder;
	}

	/**
	 * Components are stored as given, with no clamping to the 0 to 1 range the defaults use.
	 */
	public void setViewfinderColor(float red, float green, float blue) {
		mViewfinderRed = red;
		mViewfinderGreen = green;
		mViewfinderBlue = blue;
	}

	public float getViewfinderRed() {
		return mViewfinderRed;
	}

	public float getViewfinderGreen() {
		return mViewfinderGreen;
	}

	public float getViewfinderBlue() {
		return mViewfinderBlue;
	}

	public void setViewfinderRecognizedColor(float red, float green, float blue) {
		mViewfinderRecognizedRed = red;
		mViewfinderRecognizedGreen = green;
		mViewfinderRecognizedBlue = blue;
	}

	public float getViewfinderRecognizedRed() {
		return mViewfinderRecognizedRed;
	}

	public float getViewfinderRecognizedGreen() {
		return mViewfinderRecognizedGreen;
	}

	public float getViewfinderRecognizedBlue() {
		return mViewfinderRecognizedBlue;
	}

	// #############################################
	// scanning
	// #############################################

	public void setScanningHotSpotX(float x) {
		// The picker reads the hot spot only when it opens a camera, so a change applies from the
		// next camera start.
		mScanningHotSpotX = x;
	}

	public float getScanningHotSpotX() {
		return mScanningHotSpotX;
	}

	public void setScanningHotSpotY(float y) {
		mScanningHotSpotY = y;
	}

	public float getScanningHotSpotY() {
		return mScanningHotSpotY;
	}

	public void setScanningHotSpotHeight(float height) {
		mScanningHotSpotHeight = height;
	}

	public float getScanningHotSpotHeight() {
		return mScanningHotSpotHeight;
	}

	/**
	 * At most this many sharp scanlines are spread over the hot spot height.
	 */
	public int getMaxSharpScanlineAmount() {
		return MAX_SHARP_SCANLINE_AMOUNT;
	}

	/**
	 * 0, 90, 180 or 270.
	 */
	public void setPreviewRotation(int rotation) {
		// The picker writes this on every camera open and reads it on every frame, so a value set
		// here is replaced at the next camera start.
		mPreviewRotation = rotation;
	}

	public int getPreviewRotation() {
		return mPreviewRotation;
	}

	public void setMsiPlesseyChecksumType(int type) {
		// 1 is one check digit, as noted at the field; other values are stored unchecked.
		mMsiPlesseyChecksumType = type;
	}

	public int getMsiPlesseyChecksumType() {
		return mMsiPlesseyChecksumType;
	}

	// #############################################
	// torch and camera switch
	// #############################################

	public void setTorchEnabled(boolean enabled) {
		mTorchEnabled = enabled;
	}

	public boolean isTorchEnabled() {
		return mTorchEnabled;
	}

	public void setTorchOnImage(Bitmap image) {
		mTorchOnImage = image;
	}

	public Bitmap getTorchOnImage() {
		return mTorchOnImage;
	}

	public void setTorchOnImagePressed(Bitmap image) {
		mTorchOnImagePressed = image;
	}

	public Bitmap getTorchOnImagePressed() {
		return mTorchOnImagePressed;
	}

	public void setTorchOffImage(Bitmap image) {
		mTorchOffImage = image;
	}

	public Bitmap getTorchOffImage() {
		return mTorchOffImage;
	}

	public void setTorchOffImagePressed(Bitmap image) {
		mTorchOffImagePressed = image;
	}

	public Bitmap getTorchOffImagePressed() {
		return mTorchOffImagePressed;
	}

	public void setTorchButtonRect(ScanditSDKRect rect) {
		mTorchButtonRect = rect;
	}

	public ScanditSDKRect getTorchButtonRect() {
		return mTorchButtonRect;
	}

	/**
	 * Takes 0, 1 or 2 as listed at the field; other values are stored unchecked.
	 */
	public void setCameraSwitchVisibility(int visibility) {
		mCameraSwitchVisibility = visibility;
	}

	public int getCameraSwitchVisibility() {
		return mCameraSwitchVisibility;
	}

	public void setCameraSwitchImage(Bitmap image) {
		mCameraSwitchImage = image;
	}

	public Bitmap getCameraSwitchImage() {
		return mCameraSwitchImage;
	}

	public void setCameraSwitchImagePressed(Bitmap image) {
		mCameraSwitchImagePressed = image;
	}

	public Bitmap getCameraSwitchImagePressed() {
		return mCameraSwitchImagePressed;
	}

	public void setCameraSwitchButtonRect(ScanditSDKRect rect) {
		mCameraSwitchButtonRect = rect;
	}

	public ScanditSDKRect getCameraSwitchButtonRect() {
		return mCameraSwitchButtonRect;
	}

	// #############################################
	// feedback
	// #############################################

	public void setBeepEnabled(boolean enabled) {
		mBeepEnabled = enabled;
	}

	public boolean isBeepEnabled() {
		return mBeepEnabled;
	}

	public void setVibrateEnabled(boolean enabled) {
		mVibrateEnabled = enabled;
	}

	public boolean isVibrateEnabled() {
		return mVibrateEnabled;
	}

	/**
	 * 0 when the app has no scandit_beep raw resource.
	 */
	public int getBeepResource() {
		return mBeepResource;
	}

	// #############################################
	// texts and bars
	// #############################################

	public Bitmap getSearchButtonIcon() {
		// The scandit_search drawable or null; there is no setter, so only the app's resources
		// supply it.
		return mSearchButtonIcon;
	}

	public void setSearchBarPlaceholder(String text) {
		mSearchBarPlaceholder = text;
	}

	public String getSearchBarPlaceholder() {
		return mSearchBarPlaceholder;
	}

	/**
	 * Expects an InputType value such as the default number class.
	 */
	public void setSearchBarKeyboardType(int keyboardType) {
		mSearchBarKeyboardType = keyboardType;
	}

	public int getSearchBarKeyboardType() {
		return mSearchBarKeyboardType;
	}

	public void setInitialScanScreenState(String text) {
		mInitialScanScreenState = text;
	}

	public String getInitialScanScreenState() {
		return mInitialScanScreenState;
	}

	public void setBarcodePresenceDetected(String text) {
		mBarcodePresenceDetected = text;
	}

	public String getBarcodePresenceDetected() {
		return mBarcodePresenceDetected;
	}

	public void setBarcodeDecodingInProgress(String text) {
		mBarcodeDecodingInProgress = text;
	}

	public String getBarcodeDecodingInProgress() {
		return mBarcodeDecodingInProgress;
	}

	public void setTitleMessage(String message) {
		mTitleMessage = message;
	}

	public String getTitleMessage() {
		return mTitleMessage;
	}

	public void setLeftButtonCaption(String caption) {
		mLeftButtonCaption = caption;
	}

	public String getLeftButtonCaption() {
		return mLeftButtonCaption;
	}

	public void setLeftButtonCaptionWhenKeypadVisible(String caption) {
		mLeftButtonCaptionWhenKeypadVisible = caption;
	}

	public String getLeftButtonCaptionWhenKeypadVisible() {
		return mLeftButtonCaptionWhenKeypadVisible;
	}

	public void setRightButtonCaption(String caption) {
		mRightButtonCaption = caption;
	}

	public String getRightButtonCaption() {
		return mRightButtonCaption;
	}

	public void setRightButtonCaptionWhenKeypadVisible(String caption) {
		mRightButtonCaptionWhenKeypadVisible = caption;
	}

	public String getRightButtonCaptionWhenKeypadVisible() {
		return mRightButtonCaptionWhenKeypadVisible;
	}

	public void setShowTitleBar(boolean show) {
		mShowTitleBar = show;
	}

	public boolean isTitleBarShown() {
		return mShowTitleBar;
	}

	public void setShowToolBar(boolean show) {
		mShowToolBar = show;
	}

	public boolean isToolBarShown() {
		return mShowToolBar;
	}

	// #############################################
	// logo
	// #############################################

	public Bitmap getBannerImage() {
		// The scandit_logo drawable or null; like the search icon it has no setter.
		return mBannerImage;
	}

	public void setLogoXOffset(int offset) {
		mLogoXOffset = offset;
	}

	public void setLogoYOffset(int offset) {
		mLogoYOffset = offset;
	}

	public void setLogoXLandscapeOffset(int offset) {
		mLogoXLandscapeOffset = offset;
	}

	public void setLogoYLandscapeOffset(int offset) {
		mLogoYLandscapeOffset = offset;
	}
}
