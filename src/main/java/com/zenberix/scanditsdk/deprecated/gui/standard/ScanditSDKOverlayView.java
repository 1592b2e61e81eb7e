package com.zenberix.scanditsdk.deprecated.gui.standard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenberix.scanditsdk.LegacyPortraitScanditSDKBarcodePicker;
import com.zenberix.scanditsdk.ScanditSDKDiagnostics;
import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.zenberix.scanditsdk.ScanditSDKRoughCode;
import com.zenberix.scanditsdk.ScanditSDKScanState;
import com.zenberix.scanditsdk.deprecated.gui.ScanditSDKView;
import com.zenberix.scanditsdk.gui.standard.ScanditSDKRect;
import com.zenberix.scanditsdk.interfaces.ScanditSDKListener;
import com.zenberix.scanditsdk.interfaces.ScanditSDKOverlay;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * The Scandit SDK has a default overlay that resembles many barcode scanner
 * apps and fits most scanning needs. However, you can use a custom overlay as
 * easy or complex as you like by creating an object conforming to the
 * ScanditSDKOverlay interface.
 *
 */
public class ScanditSDKOverlayView extends ScanditSDKView implements View.OnTouchListener, ScanditSDKOverlay {
	/**
	 * Do not show a torch button and don't show any torch.
	 */
	public final static int TORCH_MODE_NONE = 0;
	/**
	 * Show a torch button in the \"off\" state.
	 */
	public final static int TORCH_MODE_OFF = 1;
	/**
	 * Show a torch button in the \"on\" state.
	 */
	public final static int TORCH_MODE_ON = 2;
	/**
	 * The current state of the user interface.
	 */
	private ScanditSDKUIState mUiState;

	/**
	 * The class that does all the painting for us.
	 */
	private ScanditSDKUIStatePainter mPainter;

	/**
	 * This thread requests regular repaints of the screen to take care of
	 * automatic fading of caption texts and the like.
	 */
	private GUIRefreshThread mGuiRefreshingThread;

	/**
	 * Media player for the beep sound.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * The time the device should vibrate when a code could be read.
	 */
	private long mVibrateTime;

	/**
	 * An Android system service.
	 */
	private Vibrator mVibrator;

	/**
	 * Only one of the screens we draw consists of GUI buttons. This boolean
	 * tells us if this screen is currently shown to the user.
	 */
	private boolean mKeyboardVisible;

	/**
	 * Some buttons need to be redrawed regularly, e. g. when their text is
	 * fading. Then, this variable will be set to true.
	 */
	private boolean mExtraGuiRefreshRequired;
	/**
	 * The maximum number of digits that can be typed on the keypad.
	 */
	private static final int MAX_DIGITS_IN_KEYPAD = 14;

	/**
	 * The view size at the last draw, used to detect size changes.
	 */
	private int mLastWidth;
	private int mLastHeight;

	/**
	 * These are all the regular, non-keyboard buttons on the screen. Some of
	 * these buttons are also kept in their own fields (like mTopButton).
	 */
	private Vector<ScanditSDKButton> mRegularButtons;

	/**
	 * This is a vector with all the keyboard buttons. At the beginning, it is
	 * useless, but its life truely starts when the user touches the `enter by
	 * hand' button.
	 */
	private Vector<ScanditSDKButton> mKeyboardButtons;

	/**
	 * This is the button at the top that shows the title message.
	 */
	private ScanditSDKButton mTopButton;

	/**
	 * The left button shows the text specified with setLeftButtonCaption (or
	 * the corresponding method on the keyboard).
	 */
	private ScanditSDKButton mLeftButton;

	/**
	 * The Right button triggers a cancel event, i.e. the scanning is stopped.
	 */
	private ScanditSDKButton mRightButton;

	/**
	 * The button to switch the torch on/off resp. make it available.
	 */
	private ScanditSDKImageButton mTorchButton;

	/**
	 * Whether recognition should be deactivated while the keypad is shown.
	 */
	private boolean mDeactivateRecognitionDuringKeypad;

	/**
	 * A vector to store the registered ScanDit listeners
	 */
	private Vector<ScanditSDKListener> mListeners;

	/**
	 * Whether the torch button should be shown (depending on demo settings and
	 * whether the device actually has a torch). You always have the following
	 * state transitions as you tap on the torch button: NONE -> OFF -> ON ->
	 * OFF -> ON -> OFF -> ...
	 */
	private int mTorchMode;

	/**
	 * Initializes the ScanditSDKOverlayView.
	 *
	 * @param context
	 *            The context which is forwarded to the super call.
	 * @param barcodePicker
	 *            The picker who has this as a GUI. Needed to communicate with
	 *            the picker.
	 * @param vibrate_time
	 *            How long to vibrate when a code has been recognized.
	 */
	public ScanditSDKOverlayView(Context context,
								 LegacyPortraitScanditSDKBarcodePicker barcodePicker, long vibrate_time) {
		super(context, barcodePicker);
		mMediaPlayer = null;
		mDeactivateRecognitionDuringKeypad = true;
		mGuiRefreshingThread = null;
		this.mPainter = new ScanditSDKUIStatePainter(context, this.mBarcodePicker);
		this.mUiState = new ScanditSDKUIState(context);
		// The vibrator is looked up only for a positive time. With 0 or less, mVibrator stays null
		// and a later setVibrateEnabled(true) never makes the device vibrate.
		if (vibrate_time > 0) {
			this.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			this.mVibrateTime = vibrate_time;
		}
		this.mKeyboardVisible = false;
		this.setOnTouchListener(this);
		mExtraGuiRefreshRequired = false;
		// The refresh thread is started from the constructor and runs for as long as its running
		// flag stays true, until the view is detached.
		this.mGuiRefreshingThread = new GUIRefreshThread(this);
		this.mGuiRefreshingThread.start();
		mListeners = new Vector<ScanditSDKListener>();
		// The mode stays NONE until the first onDraw finds that the picker has a torch.
		mTorchMode = ScanditSDKOverlayView.TORCH_MODE_NONE;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again after a detach gets a new refresh thread.
		if (!mGuiRefreshingThread.running) {
			mGuiRefreshingThread = new GUIRefreshThread(this);
			mGuiRefreshingThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The refresh thread ends with the view, so it holds the view and its context no longer.
		mGuiRefreshingThread.running = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Gets the current state of the torch button. For all possible values, have
	 * a look at the documentation for the constants TORCH_MODE_*.
	 */
	public int getTorchMode() {
		return this.mTorchMode;
	}

	/**
	 * This method can be called by anybody to switch the torch on and off
	 * automatically. If you call this method too often, this will be ignored.
	 * This can e. g. occur if you use the torch button and press it again too
	 * soon. No exception is thrown in this case.
	 */
	public void switchTorchOn(boolean on) {
		// Requests are dropped without notice while a torch change is still in progress, before
		// the first draw has found a torch, or while the keypad is up.
		if (this.mBarcodePicker.isTorchBeingSet()) {
			return;
		} else if (this.mTorchMode == ScanditSDKOverlayView.TORCH_MODE_NONE) {
			return;
		} else if (this.mKeyboardVisible) {
			// if the torch is on, then it's on. If it's off, then it's off.
			// Only change it if the user wants to...
			return;
		}
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		// A request matching the current state does nothing. mTorchButton is non-null here because
		// the mode only leaves NONE in onDraw, after the button has been created.
		if (this.mTorchMode == ScanditSDKOverlayView.TORCH_MODE_OFF && on) {
			this.mTorchMode = ScanditSDKOverlayView.TORCH_MODE_ON;
			this.mBarcodePicker.setTorch(true);
			this.mTorchButton.setImage(sdkGlobals.getTorchOnImage());
		} else if (this.mTorchMode == ScanditSDKOverlayView.TORCH_MODE_ON
				&& !on) {
			this.mTorchMode = ScanditSDKOverlayView.TORCH_MODE_OFF;
			this.mBarcodePicker.setTorch(false);
			this.mTorchButton.setImage(sdkGlobals.getTorchOffImage());
		}
	}

	/**
	 * Loads the beep sound from the configured resource, if one is set,
	 * releasing any previously loaded one.
	 */
	public void loadBeep() {
		// A resource id of 0 means no beep is configured, and the current player, if any, is kept.
		int beepResId = ScanditSDKGlobals.getInstance(getContext()).getBeepResource();
		if (beepResId != 0) {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			// MediaPlayer.create returns null when loading fails; the beep code checks for null
			// before playing.
			mMediaPlayer = MediaPlayer.create(getContext(), beepResId);
		}
	}

	/**
	 * Resets the UI state, restores the title message and dismisses the
	 * keyboard if it is shown.
	 */
	@Override
	public void resetGUI() {
		mUiState.resetValues();
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		// mTopButton is null until the first onDraw, so a reset before that only clears the UI
		// state.
		if (mTopButton != null) {
			mTopButton.setContent(sdkGlobals.getTitleMessage());
		}
		// dismiss the keyboard if it is shown
		if (mKeyboardVisible) {
			// The keypad can only be visible after a tap on the drawn left button, so mLeftButton
			// exists here.
			mLeftButton.setContent(sdkGlobals.getLeftButtonCaption());
			mRightButton.setContent(sdkGlobals.getRightButtonCaption());
			mKeyboardVisible = false;
			removeKeyboard();
		}
	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY IN THIS VERSION. ONLY USE IF YOU REALLY
	 * KNOW WHAT YOU'RE DOING!
	 */
	@Override
	public void showMostLikelyBarcodeUIElement(boolean enable) {
	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY IN THIS VERSION. ONLY USE IF YOU REALLY
	 * KNOW WHAT YOU'RE DOING!
	 */
	@Override
	public void setInfoBannerY(float y) {
	}

	/**
	 * THIS FUNCTION IS WITHOUT EFFECT.
	 */
	@Override
	public void setLogoOffsets(final int top, final int right, final int bottom,
							   final int left) {
	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY IN THIS VERSION. ONLY USE IF YOU REALLY
	 * KNOW WHAT YOU'RE DOING!
	 */
	@Override
	public void setSearchBarPlaceholderText(String placeholder) {
	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY IN THIS VERSION. ONLY USE IF YOU REALLY
	 * KNOW WHAT YOU'RE DOING!
	 */
	@Override
	public void setSearchBarKeyboardType(int type) {

	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY IN THIS VERSION. ONLY USE IF YOU REALLY
	 * KNOW WHAT YOU'RE DOING!
	 */
	@Override
	public void showSearchBar(boolean enabled) {

	}

	/**
	 * Sets the viewfinder dimension for horizontal 1D scanning.
	 */
	@Override
	public void setViewfinderDimension(float rel_w, float rel_h) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setViewfinderDimension(rel_w, rel_h);
	}

	/**
	 * Sets the viewfinder dimension for a rectangular block in the center.
	 */
	@Override
	public void setViewfinderDimension(float rel_x, float rel_y,
			float rel_width, float rel_height) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setViewfinderDimension(rel_x, rel_y, rel_width, rel_height);
	}

	/**
	 * Sets whether a viewfinder additionally to the line is drawn.
	 */
	@Override
	public void drawViewfinder(boolean enabled) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setDrawViewfinder(enabled);
	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY ANYMORE. USE drawViewfinder(BOOL)
	 * TO TOGGLE THE VIEWFINDER.
	 */
	@Override
	public void drawViewfinderTextHook(boolean enabled) {
		Log.w("ScanditSDK", "The function 'drawViewfinderTextHook' is deprecated and has no functionality anymore.");
	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY IN THIS VERSION. ONLY USE IF YOU REALLY
	 * KNOW WHAT YOU'RE DOING!
	 */
	@Override
	public void setTextForMostLikelyBarcodeUIElement(String text) {
	}

	/**
	 * Sets whether the title bar is visible.
	 */
	@Override
	public void showTitleBar(boolean enabled) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setShowTitleBar(enabled);
		// This also closes the keypad and puts the title back into the top button.
		this.resetGUI();
	}

	/**
	 * Sets whether the tool bar is visible.
	 */
	@Override
	public void showToolBar(boolean enabled) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setShowToolBar(enabled);
		this.resetGUI();
	}

	/**
	 * Sets the text shown in the initial scan screen state.
	 */
	@Override
	public void setTextForInitialScanScreenState(String text) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setInitialScanScreenState(text);
	}

	/**
	 * Sets the text shown when the presence of a barcode is detected.
	 */
	@Override
	public void setTextForBarcodePresenceDetected(String text) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setBarcodePresenceDetected(text);
	}

	/**
	 * Sets the text shown while a barcode is being decoded.
	 */
	@Override
	public void setTextForBarcodeDecodingInProgress(String text) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setBarcodeDecodingInProgress(text);
	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY IN THIS VERSION. ONLY USE IF YOU REALLY
	 * KNOW WHAT YOU'RE DOING!
	 */
	@Override
	public void setTextIfNoBarcodeWasRecognized(String text) {
	}

	/**
	 * THIS FUNCTION HAS NO FUNCTIONALITY IN THIS VERSION. ONLY USE IF YOU REALLY
	 * KNOW WHAT YOU'RE DOING!
	 */
	@Override
	public void setTextToSuggestManualEntry(String text) {
	}

	/**
	 * Sets the title message in the title bar.
	 */
	@Override
	public void setTitleMessage(String message) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setTitleMessage(message);
		// While the keypad is open, the top button holds the typed digits; leaving the keypad
		// puts the stored title there.
		if (mTopButton != null && !mKeyboardVisible) {
			mTopButton.setContent(message);
		}
		this.invalidate();
	}

	/**
	 * Sets the text of the left button in the tool bar.
	 */
	@Override
	public void setLeftButtonCaption(String caption) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setLeftButtonCaption(caption);
		// The left button shows the new caption only after its content is next set, for example
		// when the keypad is toggled or the buttons are rebuilt after a size change.
		this.invalidate();
	}

	/**
	 * Sets the text of the left button in the tool bar when the virtual keypad
	 * is visible.
	 */
	@Override
	public void setLeftButtonCaptionWhenKeypadVisible(String caption) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setLeftButtonCaptionWhenKeypadVisible(caption);
		this.invalidate();
	}

	/**
	 * Sets the text of the right button in the tool bar.
	 */
	@Override
	public void setRightButtonCaption(String caption) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setRightButtonCaption(caption);
		this.invalidate();
	}

	/**
	 * Sets the text of the right button in the tool bar when the virtual keypad
	 * is visible.
	 */
	@Override
	public void setRightButtonCaptionWhenKeypadVisible(String caption) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setRightButtonCaptionWhenKeypadVisible(caption);
		this.invalidate();
	}

	/**
	 * Sets the whole RGB color of the viewfinder.
	 */
	@Override
	public void setViewfinderColor(float red, float green, float blue) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setViewfinderColor(red, green, blue);
	}

	/**
	 * Sets the RGB color of the viewfinder once a code has been decoded.
	 */
	@Override
	public void setViewfinderDecodedColor(float red, float green, float blue) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setViewfinderRecognizedColor(red, green, blue);
	}

	/**
	 * Enables or disables the beep sound.
	 */
	@Override
	public void setBeepEnabled(boolean enable) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setBeepEnabled(enable);
	}

	/**
	 * Sets the vibrate parameter. Set to true if you want the phone to vibrate
	 * when it could read a code.
	 */
	@Override
	public void setVibrateEnabled(boolean enable) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setVibrateEnabled(enable);
	}

	/**
	 * Enables or disables the torch button.
	 */
	@Override
	public void setTorchEnabled(boolean enable) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setTorchEnabled(enable);
	}

	/**
	 * Sets the image to be used if the torch button is toggled to the "off"
	 * position.
	 */
	@Override
	public void setTorchOffImage(Bitmap torchOffImage) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setTorchOffImage(torchOffImage);
		// The one-image form uses the same bitmap for the pressed state.
		sdkGlobals.setTorchOffImagePressed(torchOffImage);
	}

	/**
	 * Sets the image to be used if the torch button is toggled to the "off"
	 * position + the image to be used when the torch button is pressed.
	 */
	@Override
	public void setTorchOffImage(Bitmap torchOffImage,
			Bitmap torchOffImagePressed) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setTorchOffImage(torchOffImage);
		sdkGlobals.setTorchOffImagePressed(torchOffImagePressed);
	}

	/**
	 * Sets the image to be used if the torch button is toggled to the "on"
	 * position.
	 */
	@Override
	public void setTorchOnImage(Bitmap torchOnImage) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setTorchOnImage(torchOnImage);
		sdkGlobals.setTorchOnImagePressed(torchOnImage);
	}

	/**
	 * Sets the image to be used if the torch button is toggled to the "on"
	 * position + the image to be used when the torch button is pressed.
	 */
	@Override
	public void setTorchOnImage(Bitmap torchOnImage, Bitmap torchOnImagePressed) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setTorchOnImage(torchOnImage);
		sdkGlobals.setTorchOnImagePressed(torchOnImagePressed);
	}

	/**
	 * Sets the relative (percents from 0.0 to 1.0) position of the center torch
	 * button.
	 */
	@Override
	public void setTorchButtonPosition(float rel_width, float rel_height,
			int dp_width, int dp_height) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		// The rectangle is read only when mTorchButton is created in onDraw: at the first draw and
		// after a size change. A new position shows only then.
		sdkGlobals.setTorchButtonRect(new ScanditSDKRect(rel_width, rel_height,
				dp_width, dp_height));
	}

	/**
	 * Stores the default visibility of the camera switch button.
	 */
	@Override
	public void setCameraSwitchVisibility(int defaultVisibility) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setCameraSwitchVisibility(defaultVisibility);
	}

	/**
	 * Stores the images of the camera switch button.
	 */
	@Override
	public void setCameraSwitchImage(Bitmap cameraSwitchImage,
			Bitmap cameraSwitchImagePressed) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setCameraSwitchImage(cameraSwitchImage);
		sdkGlobals.setCameraSwitchImagePressed(cameraSwitchImagePressed);
	}

	/**
	 * Stores the position of the camera switch button.
	 */
	@Override
	public void setCameraSwitchButtonPosition(float rel_width, float rel_height,
			int dp_width, int dp_height) {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		sdkGlobals.setCameraSwitchButtonRect(new ScanditSDKRect(rel_width,
				rel_height, dp_width, dp_height));
	}

	/**
	 * Registers a new listener for ScanDIt events
	 *
	 * @param listener
	 *            The new ScanDit event listener
	 * @see ScanditSDKListener
	 */
	@Override
	public void addListener(ScanditSDKListener listener) {
		// Duplicates are ignored, so each listener is called at most once per event and one
		// removeListener call unregisters it.
		if (!this.mListeners.contains(listener)) {
			this.mListeners.add(listener);
		}
	}

	/**
	 * Removes a listener from the ScanDit listener list
	 *
	 * @param listener
	 *            The ScanDit event listener to be removed
	 * @see ScanditSDKListener
	 */
	@Override
	public void removeListener(ScanditSDKListener listener) {
		this.mListeners.remove(listener);
	}

	/**
	 * Clear all registered ScanDit event listeners
	 *
	 * @see ScanditSDKListener
	 */
	@Override
	public void removeAllListenes() {
		this.mListeners.clear();
	}

	/**
	 * Calls a method on all registered listeners having identifier name and
	 * with parameters arguments
	 *
	 * @param name
	 *            The name of the method to call
	 * @param arguments
	 *            List of method's arguments
	 */
	public synchronized void callMethodOnRegisteredListeners(String name,
			Object[] arguments) {
		int i;
		// Parameter types come from the runtime classes of the arguments, so ScanditSDKListener
		// needs a method whose parameters match exactly. A String[] of two items looks up
		// name(String, String), null arguments look up a no-argument method, and a boxed Integer
		// does not match an int parameter.
		Class[] types = null;
		if (arguments != null) {
			types = new Class[arguments.length];
			for (i = 0; i < arguments.length; i++) {

				if (arguments[i] == null) {
					types[i] = null;
				} else {
					types[i] = arguments[i].getClass();
				}
			}
		}
		// Each listener is called in turn. A failed lookup or a listener that throws only has its
		// stack trace printed and does not stop the others.
		for (i = 0; i < mListeners.size(); i++) {
			ScanditSDKListener listener = mListeners
					.elementAt(i);
			try {
				Method m = ScanditSDKListener.class.getMethod(name, types);
				m.invoke(listener, arguments);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This function gets called whenever the user touches the screen. If the
	 * user touched a button, the button is handled; otherwise the auto focus
	 * is triggered.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean pressedButton = false;
		int x = (int) motionEvent.getX();
		// Y is flipped to count from the bottom edge, and isWithin takes y before x, matching how
		// the buttons are laid out in onDraw.
		int y = view.getHeight() - (int) motionEvent.getY();
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		if (mRegularButtons != null) {
			for (int i = 0; i < mRegularButtons.size(); i++) {
				ScanditSDKButton button = mRegularButtons.elementAt(i);
				// This is the same visibility filter as in onDraw. It reads (top and title bar
				// shown) or ((left or right) and tool bar shown), so hidden buttons are skipped.
				if (!((button == mTopButton && sdkGlobals.isTitleBarShown()) || (button == mLeftButton || button == mRightButton)
						&& sdkGlobals.isToolBarShown())) {
					continue;
				}
				if (button.isWithin(y, x)) {
					button.setCurrentBackgroundColor(Color.argb(200, 255, 255,
							255));
					pressedButton = true;
					if (button == mLeftButton) {
						this.onLeftButtonPressed();
					}
					if (button == mRightButton) {
						this.onRightButtonPressed();
					}
				}
			}
		}
		// Keypad buttons stay in the vector while fading out, so they are tested only while
		// mKeyboardVisible is true.
		if (mKeyboardVisible && this.mKeyboardButtons != null) {
			for (int i = 0; i < this.mKeyboardButtons.size(); i++) {
				ScanditSDKButton button = this.mKeyboardButtons.elementAt(i);
				if (button.isWithin(y, x)) {
					pressedButton = true;
					this.onKeyboardButtonPressed(button);
				}
			}
		}
		if (mTorchButton != null
				&& this.mTorchMode != ScanditSDKOverlayView.TORCH_MODE_NONE
				&& sdkGlobals.isTorchEnabled() && !this.mKeyboardVisible) {
			// Unlike switchTorchOn, a tap toggles the torch without consulting isTorchBeingSet.
			if (mTorchButton.isWithin(y, x)) {
				// in that case, we have pressed on the torch button
				Bitmap torch_img;
				if (this.mTorchMode == ScanditSDKOverlayView.TORCH_MODE_OFF) {
					// let's activate the torch
					this.mTorchMode = ScanditSDKOverlayView.TORCH_MODE_ON;
					this.mBarcodePicker.setTorch(true);
					torch_img = sdkGlobals.getTorchOnImage();
				} else {
					this.mTorchMode = ScanditSDKOverlayView.TORCH_MODE_OFF;
					this.mBarcodePicker.setTorch(false);
					torch_img = sdkGlobals.getTorchOffImage();
				}
				mTorchButton.setImage(torch_img);
				pressedButton = true;
			}
		}
		// Any tap that misses every button requests autofocus instead.
		if (!pressedButton) {
			this.mBarcodePicker.triggerAutoFocus();
		}
		this.invalidate();
		// Returning false leaves the event unconsumed. The action type is not examined, so every
		// delivered event is handled as a press.
		return false;
	}

	/**
	 * Called when the left button on the toolbar has been pressed.
	 */
	private void onLeftButtonPressed() {
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		// The left button toggles the keypad: while the keypad is open it submits the typed text,
		// otherwise it opens the keypad.
		if (this.mKeyboardVisible) {
			mLeftButton.setContent(sdkGlobals.getLeftButtonCaption());
			mRightButton.setContent(sdkGlobals.getRightButtonCaption());
			this.mKeyboardVisible = false;
			removeKeyboard();
			// While the keypad is open, the top button's text is the input buffer; empty means
			// nothing was typed.
			if (mTopButton.getContent().equals("")) {
				// change back to a sensible message. What's the point of an
				// empty button?
				mTopButton.setContent(sdkGlobals.getTitleMessage());
			} else {
				// we have pressed go! We have to call the callback then.
				mTopButton.setCurrentBackgroundColor(Color.argb(200, 0, 255, 0));
				this.callMethodOnRegisteredListeners("didManualSearch",
						new String[] { mTopButton.getContent() });
			}
		} else {
			// The white highlight marks the top button as the active input field.
			mTopButton.setCurrentBackgroundColor(Color.argb(200, 255, 255, 255));
			// Forcefully clear the text on the top text
			mTopButton.setContent("");
			// button. This in an 'edit mode'.
			mLeftButton.setContent(sdkGlobals.getLeftButtonCaptionWhenKeypadVisible());
			mRightButton.setContent(sdkGlobals.getRightButtonCaptionWhenKeypadVisible());
			this.mKeyboardVisible = true;
			this.addKeyboard();
		}
	}

	/**
	 * Called when the right button on the tool bar has been pressed.
	 */
	private void onRightButtonPressed() {
		if (this.mKeyboardVisible) {
			ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());

			// back to "normal" mode
			mTopButton.setContent(sdkGlobals.getTitleMessage());
			mLeftButton.setContent(sdkGlobals.getLeftButtonCaption());
			mRightButton.setContent(sdkGlobals.getRightButtonCaption());
			this.mKeyboardVisible = false;
			removeKeyboard();
		} else {
			// With the keypad closed, the right button cancels scanning; didCancel is looked up
			// with no parameters.
			this.callMethodOnRegisteredListeners("didCancel", null);
		}
	}

	/**
	 * Called when one of the keypad buttons has been pressed.
	 */
	private void onKeyboardButtonPressed(ScanditSDKButton button) {
		button.setCurrentBackgroundColor(Color.argb(200, 255, 255, 255));
		// Keys are told apart by their caption text, which must match the labels set in
		// addKeyboard.
		if (button.getContent().equals("X")) {
			if (mTopButton.getContent().length() > 0) {
				mTopButton.setContent("");
			} else {
				mTopButton.setCurrentBackgroundColor(Color.argb(200, 255, 0, 0));
			}
		} else if (button.getContent().equals("<")) {
			// delete the last letter.
			String current = mTopButton.getContent();
			if (current.length() > 0) {
				current = current.substring(0, current.length() - 1);
				mTopButton.setContent(current);
			} else {
				mTopButton.setCurrentBackgroundColor(Color.argb(200, 255, 0, 0));
			}
		} else {
			// append the digit unless the maximum length is reached
			String current = mTopButton.getContent();
			// At most 14 characters are accepted; with 14 typed, a further digit only flashes the
			// top button red.
			if (current.length() < MAX_DIGITS_IN_KEYPAD) {
				mTopButton.setContent(current + button.getContent());
			} else {
				mTopButton.setCurrentBackgroundColor(Color.argb(200, 255, 0, 0));
			}
		}
	}

	/**
	 * This is called by the barcode picker whenever a new normal status update
	 * comes. The whole class needs to update its internal state based on this
	 * status info.
	 */
	@Override
	public void didUpdateStatus(ScanditSDKScanState status) {
		// remember that we don't have a rough code to display currently. If we
		// have one, we'll crewate a new one anyway.
		this.mUiState.stateChanged = false;
		this.mUiState.scanningTime = status.scanningTime;
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		// Clear the rough codes of the previous update.
		if (!this.mUiState.roughCodes.isEmpty()) {
			this.mUiState.monitoredClearRoughCodes();
		}
		// Only the first sufficiently likely rough code is displayed.
		for (ScanditSDKRoughCode sdkRough : status.roughCodes) {
			// && binds tighter than ||. Before decoding, only likelihoods strictly between 3 and 5
			// qualify; after decoding, anything above 4 does.
			if (((sdkRough.getLikelihood() > 3) && (sdkRough.getLikelihood() < 5))
					&& !status.codeDecoded
					|| ((sdkRough.getLikelihood() > 4) && status.codeDecoded)) {
				// save average point of rough position.
				int center_x = (sdkRough.getX0() + sdkRough.getX3()) / 2;
				// The center is the midpoint of corners 0 and 3; for example, X0 = 100 and X3 =
				// 140 give 120.
				int center_y = (sdkRough.getY0() + sdkRough.getY3()) / 2;
				// compute the side lengths
				int longside = sdkRough.getLongSide();
				int shortside = sdkRough.getShortSide();
				if (status.stayAtDefaultLocation) {
					// Do not really need to store the rough codes.
				} else {
					ScanditSDKRoughCode add_me_now = new ScanditSDKRoughCode();
					// 1D codes get a rectangle rebuilt from the angle and side lengths, centered
					// on that midpoint. The listed 2D types keep the reported corners.
					if (!(status.codeType.equals("QR") || status.codeType
							.equals("DATAMATRIX"))
							&& !(status.codeType.equals("GS1-QR") || status.codeType
									.equals("GS1-DATAMATRIX"))) {

						// The rectangle is built at the origin: (sx, sy) runs along the long side
						// and (stx, sty) is the far corner after adding the short side. It is then
						// shifted by half the far corner so its center lands on (center_x, center_y).
						// The angle is in radians, as Math.cos expects. Example: angle 0, long
						// side 100, short side 40 and center (120, 80) give corners (70,60),
						// (170,60), (70,100) and (170,100).
						int origin_x = 0;
						int origin_y = 0;
						// corners of the rectangle rotated by the code's angle
						int sx = (int) (Math.cos(sdkRough.getAngle()) * longside);
						int sy = (int) (Math.sin(sdkRough.getAngle()) * longside);
						int stx = sx - (int) (Math.sin(sdkRough.getAngle())
								* shortside);
						int sty = sy
								+ (int) (Math.cos(sdkRough.getAngle()) * shortside);

						int vertical_center_difference = (origin_y + sty) / 2;
						int horizontal_center_difference = (origin_x + stx) / 2;
						add_me_now.setX0(origin_x
								+ (center_x - horizontal_center_difference));
						add_me_now
								.setY0(center_y - vertical_center_difference);

						add_me_now.setX1(center_x - horizontal_center_difference
								+ sx);
						add_me_now.setY1(sy
								+ (center_y - vertical_center_difference));

						add_me_now
								.setX2(center_x
										- horizontal_center_difference
										+ (origin_x - (sx - stx)));
						add_me_now
								.setY2(center_y
										- vertical_center_difference
										+ (sty
												- sy
												+ origin_y));

						add_me_now.setX3(center_x
								- horizontal_center_difference + stx);
						add_me_now.setY3(center_y
								- vertical_center_difference + sty);
					} else {
						// do not change the rough rect for 2D codes!
						add_me_now.setX0(sdkRough.getX0());
						add_me_now.setY0(sdkRough.getY0());
						add_me_now.setX1(sdkRough.getX1());
						add_me_now.setY1(sdkRough.getY1());
						add_me_now.setX2(sdkRough.getX2());
						add_me_now.setY2(sdkRough.getY2());
						add_me_now.setX3(sdkRough.getX3());
						add_me_now.setY3(sdkRough.getY3());
					}
					add_me_now.setAngle(sdkRough.getAngle());
					add_me_now.setLikelihood(sdkRough.getLikelihood());
					add_me_now.setIsMainBarcode(true);
					this.mUiState.monitoredAddRoughCode(add_me_now);
					this.mUiState.monitoredSetBasicViewfinderTransparency(0.0f);
					this.mUiState
							.monitoredSetRoughCodePositionTransparency(1.0f);
				}
				// Only the first qualifying code is used, even when stayAtDefaultLocation means
				// nothing is stored.
				break;
			}
		}
		// Flash only in the update in which the code was just decoded.
		int dec_ago = status.counter - status.counterCodeDecodedChanged;
		// dec_ago is 0 only in the update in which the decoded state was reached, so the flash is
		// set to 0.75 once and back to 0 on the following updates.
		if (status.codeDecoded) {
			if (dec_ago == 0) {
				this.mUiState.monitoredSetFlashTransparency(0.75f);
			} else {
				this.mUiState.monitoredSetFlashTransparency(0.0f);
			}
		}
		// redraw only if the state changed
		if (mUiState.stateChanged) {
			// This check runs before the decoded-state setters below, so it covers only the
			// rough-code and flash changes made above.
			this.invalidate();
		}
		// This is cleared on every update and set again only while a decoded code stays at the
		// default location.
		this.mUiState.monitoredSetCodeDecodedAndStayAtDefault(false);
		if (status.codeDecoded) {
			this.mUiState.monitoredSetCodeAlreadyRecognized(true);
			if (status.stayAtDefaultLocation) {
				this.mUiState.monitoredSetCodeDecodedAndStayAtDefault(true);
				this.mUiState.monitoredSetBasicViewfinderTransparency(1.0f);
			} else {
				this.mUiState.monitoredSetBasicViewfinderTransparency(0.0f);
			}
			String result = status.codeNumber;
			if (status.codeType.equals("MSI")) {
				// do not show the checksum
				int msi_cs_type = sdkGlobals.getMsiPlesseyChecksumType();
				int n_digits = 0;
				// The MSI checksum type decides how many trailing digits are dropped: none for 0,
				// two for 3 or 4, one for any other value. For example, "123456" with type 3
				// becomes "1234". The code number must be at least that long, or substring throws.
				if (msi_cs_type == 0) {
					n_digits = 0;
				} else if (msi_cs_type == 3 || msi_cs_type == 4) {
					n_digits = 2;
				} else {
					n_digits = 1;
				}
				result = result.substring(0, status.codeNumber.length()
						- n_digits);
			}
			// If the code was just decoded, show it and give feedback
			if (status.counterCodeDecodedChanged == status.counter) {
				this.mUiState.monitoredSetCodeNumber(result);
				this.mUiState.monitoredSetCodeType(status.codeType);
				this.mUiState.monitoredSetRMessage1(result);
				this.mUiState.monitoredSetRMessage2("");
				// vibrate only with the permission, if enabled and if the
				// audio settings allow it
				AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
				int vibratePermission = getContext()
						.getPackageManager()
						.checkPermission(Manifest.permission.VIBRATE,
								getContext().getPackageName());
				// mVibrator is null unless the view was built with a positive vibrate time. The
				// notification vibrate setting is honoured as well.
				if (mVibrator != null
						&& sdkGlobals.isVibrateEnabled()
						&& (vibratePermission == PackageManager.PERMISSION_GRANTED)
						&& audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
					this.mVibrator.vibrate(mVibrateTime);
				}
				if (this.mMediaPlayer != null && sdkGlobals.isBeepEnabled()) {
					// do not play the beep when the phone is in silent mode
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						this.mMediaPlayer.start();
					}
				}
				this.mUiState.monitoredSetCodeNumber(result);
				this.mUiState.monitoredSetCodeType(status.codeType);
				// A decode closes the keypad by fading its buttons out, and the bar buttons show
				// their usual texts again.
				if (this.mKeyboardVisible) {
					mTopButton.setContent(sdkGlobals.getTitleMessage());
					mLeftButton.setContent(sdkGlobals.getLeftButtonCaption());
					mRightButton.setContent(sdkGlobals.getRightButtonCaption());
				}
				this.mKeyboardVisible = false;
				removeKeyboard();
			}
			// If the code was decoded just now, notify the registered
			// listeners.
			if (status.counter - status.counterCodeDecodedChanged == 0) {
				String[] barcodeInfo = new String[2];
				barcodeInfo[0] = result;
				barcodeInfo[1] = status.codeType;
				// Listeners receive (code, type), so their didScanBarcode must take two String
				// parameters.
				ScanditSDKDiagnostics.getInstance().addEvent("scanned barcode", status.codeType + ": " + result);
				callMethodOnRegisteredListeners("didScanBarcode", barcodeInfo);
			}
			this.mUiState.monitoredSetRColor(sdkGlobals.getViewfinderRecognizedRed(),
					sdkGlobals.getViewfinderRecognizedGreen(),
					sdkGlobals.getViewfinderRecognizedBlue());
		} else {
			/**** No code decoded ********/
			this.mUiState.monitoredSetRColor(sdkGlobals.getViewfinderRed(),
					sdkGlobals.getViewfinderGreen(),
					sdkGlobals.getViewfinderBlue());
			this.mUiState.monitoredSetCodeAlreadyRecognized(false);
			// The in-progress text replaces the message only when the scanner reports being close
			// to a code; otherwise the previous message stays.
			if (status.closeToCode) {
				this.mUiState.monitoredSetRMessage1(sdkGlobals.getBarcodeDecodingInProgress());
			}
		}
	}

	/**
	 * Android callback for drawing the screen.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// need to recreate buttons if size changes.
		if (mLastWidth != this.getWidth() || mLastHeight != this.getHeight()) {
			// invalidate buttons which will make Java recreate them afterwards. The keypad goes
			// with them, and the new buttons show their usual texts.
			mRegularButtons = null;
			mTorchButton = null;
			mKeyboardButtons = null;
			mKeyboardVisible = false;
		}
		mLastWidth = this.getWidth();
		mLastHeight = this.getHeight();
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		if (mRegularButtons == null) {
			// init buttons
			int width = this.getWidth();
			int height = this.getHeight();
			this.mRegularButtons = new Vector<ScanditSDKButton>();
			// the bars cover 13% of the width
			int w_fraction = (int) (0.13 * width);
			// 0.08 is the font size to be used. We just scale this proportional to the page height.
			int common_font_size = (int) (0.08 * height);
			// The first and third constructor arguments run along the height, the second and
			// fourth along the width. Example: 800 x 480 gives bars 104 wide and a font size of
			// 38; the top button spans the full height, and the left and right buttons one half
			// each.
			this.mTopButton = new ScanditSDKButton(0, 0, height, w_fraction,
					sdkGlobals.getTitleMessage(), common_font_size, false);
			this.mRightButton = new ScanditSDKButton(height / 2, width
					- w_fraction, height / 2, w_fraction,
					sdkGlobals.getRightButtonCaption(), common_font_size, false);
			this.mLeftButton = new ScanditSDKButton(0, width - w_fraction,
					height / 2, w_fraction,
					sdkGlobals.getLeftButtonCaption(), common_font_size,
					false);
			this.mRegularButtons.add(this.mTopButton);
			this.mRegularButtons.add(this.mRightButton);
			this.mRegularButtons.add(this.mLeftButton);
		}
		if (mTorchButton == null) {
			int width = this.getWidth();
			int height = this.getHeight();
			Bitmap torch_img;
			if (this.mTorchMode == ScanditSDKOverlayView.TORCH_MODE_ON) {
				torch_img = sdkGlobals.getTorchOnImage();
			} else {
				torch_img = sdkGlobals.getTorchOffImage();
			}
			ScanditSDKRect torchRect = sdkGlobals.getTorchButtonRect();
			// size of the torch button in pixels
			int torchSize = ScanditSDKGlobals.pxFromDp(getContext(), torchRect.height);
			// Position is relative: x scales with the height, and y, shifted by 0.15, with the
			// width. The size is 2 * torchSize by torchSize; torchRect.width is not used.
			mTorchButton = new ScanditSDKImageButton(
					(int) (height * torchRect.x),
					(int) (width * (torchRect.y + 0.15)), 2 * torchSize, torchSize, torch_img);
		}
		this.mPainter.drawUIState(mUiState, canvas, this.getHeight(),
				this.getWidth());
		/*** now, the buttons: ***/
		if (mTorchMode == ScanditSDKOverlayView.TORCH_MODE_NONE
				&& this.mBarcodePicker.hasTorch()) {
			// The mode leaves NONE only here, and only after mTorchButton exists; it never returns
			// to NONE.
			this.mTorchMode = ScanditSDKOverlayView.TORCH_MODE_OFF;
		}
		if (this.mTorchMode != ScanditSDKOverlayView.TORCH_MODE_NONE
				&& sdkGlobals.isTorchEnabled() && !this.mKeyboardVisible) {
			this.mTorchButton.render(canvas, this);
		}
		// The flag is reset before rendering; any button still fading sets it again, so the
		// refresh thread keeps posting redraws.
		this.mExtraGuiRefreshRequired = false;
		for (int i = 0; i < this.mRegularButtons.size(); i++) {
			ScanditSDKButton button = this.mRegularButtons.elementAt(i);
			if ((button == mTopButton && sdkGlobals.isTitleBarShown())
					|| (button == mLeftButton || button == mRightButton)
					&& sdkGlobals.isToolBarShown()) {
				button.render(canvas, this);
				if (button.fadeColors()) {
					this.mExtraGuiRefreshRequired = true;
				}
			}
		}
		// Keypad buttons render whether or not mKeyboardVisible is set, which lets the fade-out
		// started by removeKeyboard keep running.
		if (this.mKeyboardButtons != null) {
			for (int i = 0; i < this.mKeyboardButtons.size(); i++) {
				ScanditSDKButton button = this.mKeyboardButtons.elementAt(i);
				button.render(canvas, this);
				if (button.fadeColors()) {
					this.mExtraGuiRefreshRequired = true;
				}
			}
		}
	}

	/**
	 * Adds the virtual keyboard, i. e. creates all buttons for the virtual
	 * keyboard.
	 */
	private void addKeyboard() {
		if (this.mKeyboardButtons == null) {
			this.mKeyboardButtons = new Vector<ScanditSDKButton>();
		}
		// Clearing first means reopening the keypad does not stack a second set of keys.
		this.mKeyboardButtons.clear();
		// Create a nice organized grid structure.
		int width = this.getWidth();
		int height = this.getHeight();
		// 0.08 is the font size to be used. We just scale this proportional to the page height.
		int common_font_size = (int) (0.08 * height);
		// width of one column
		int columnWidth = height / 4;
		// the tool bar covers 13% of the width
		int right_offset = (int) (0.13 * width);
		// Rows are a third of the height and columns a quarter of it. X, 0 and < take the column
		// nearest the tool bar, and the digits fill the three columns beyond it. With 800 x 480:
		// rows at 0, 160, 320 and 480, and columns 120 wide at 576 (X, 0, <), 456 (1, 2, 3), 336
		// (4, 5, 6) and 216 (7, 8, 9).
		int number = 1;
		int[] rows_offset = { 0, height / 3, 2 * height / 3, height };
		// start with 1, 2, 3, then 4, 5, 6, then 7, 8, 9, then X, 0, <
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mKeyboardButtons.add(new ScanditSDKButton(rows_offset[j], width
						- right_offset - (i + 2) * columnWidth, rows_offset[j + 1]
								- rows_offset[j], columnWidth, number + "", common_font_size,
								false));
				number++;
			}
		}
		mKeyboardButtons.add(new ScanditSDKButton(rows_offset[0], width
				- right_offset - 1 * columnWidth, rows_offset[1] - rows_offset[0],
				columnWidth, "X", common_font_size, false));
		mKeyboardButtons.add(new ScanditSDKButton(rows_offset[1], width
				- right_offset - 1 * columnWidth, rows_offset[2] - rows_offset[1],
				columnWidth, "0", common_font_size, false));
		mKeyboardButtons.add(new ScanditSDKButton(rows_offset[2], width
				- right_offset - 1 * columnWidth, rows_offset[3] - rows_offset[2],
				columnWidth, "<", common_font_size, false));
	}

	/**
	 * Fades out all the virtual keyboard buttons, i. e. this is smooth and not
	 * just call 'removeAllElements' in order to give nice visual feedback.
	 */
	private void removeKeyboard() {
		if (this.mKeyboardButtons == null) {
			// Nothing to do
		} else {
			// Fade out all the buttons.
			for (int i = 0; i < this.mKeyboardButtons.size(); i++) {
				ScanditSDKButton button = this.mKeyboardButtons.elementAt(i);
				// Buttons stay in the vector after fading; only addKeyboard clears them, or a size
				// change drops them.
				button.fadeOut();
			}
		}
	}

	/**
	 * Returns true if the interface needs a refresh in order to show ongoing
	 * fading. Only false if no colors need to get faded.
	 */
	public boolean isExtraGuiRefreshRequired() {
		return mExtraGuiRefreshRequired;
	}

	/**
	 * Used by a background thread to set a new value for
	 * mExtraGuiRefreshRequired. Set to false once a gui refresh has been
	 * performed.
	 */
	public void setExtra_gui_refresh_required(boolean v) {
		this.mExtraGuiRefreshRequired = v;
	}

	/**
	 * This thread will frequently order repaintings. This is necessary in order
	 * for the 'fade' of view elements like toasts can happen.
	 */
	public class GUIRefreshThread extends Thread {

		private ScanditSDKOverlayView gui;

		public GUIRefreshThread(ScanditSDKOverlayView theGui) {
			gui = theGui;
		}

		public volatile boolean running = true;

		@Override
		public void run() {
			// Clearing the flag stops the loop within about 50 ms.
			while (running) {
				// GUI repainting ordered, if any visible element is apt to
				// change without explicit invalidate call
				if (gui != null) {
					if (gui.isShown() && gui.isExtraGuiRefreshRequired()) {
						// Clearing before posting matters: a redraw that still finds fading
						// buttons sets the flag again, and this thread sees it on a later pass.
						gui.setExtra_gui_refresh_required(false);
						// postInvalidate is used because this runs off the UI thread.
						gui.postInvalidate();
					}
					try {
						// This polls at most about 20 times per second.
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					running = false;
				}
			}
		}
	}

}
