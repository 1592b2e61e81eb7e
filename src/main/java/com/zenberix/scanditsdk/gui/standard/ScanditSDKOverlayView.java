/*
 * Provides the camera overlay for the barcode picker: a RelativeLayout that stacks a barcode
 * indicator, a transparent touch layer, an optional search bar and lazily created torch and
 * camera-switch buttons over the preview. Most overlay setters only write into the shared
 * ScanditSDKGlobals instance, which dispatchDraw and the painter read back when drawing. The
 * picker feeds each ScanditSDKScanState to didUpdateStatus, which turns it into fades, indicator
 * targets, flash alpha and, on a new decode, a beep, a vibration and a pending callback held in
 * mUiState. The next dispatchDraw paints that state, places and shows or hides the buttons, and
 * sends didScanBarcode to the registered listeners through reflection.
 */
package com.zenberix.scanditsdk.gui.standard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.ScanditSDKBarcodePicker;
import com.zenberix.scanditsdk.ScanditSDKDeviceInfo;
import com.zenberix.scanditsdk.ScanditSDKDiagnostics;
import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.zenberix.scanditsdk.ScanditSDKRoughCode;
import com.zenberix.scanditsdk.ScanditSDKScanState;
import com.zenberix.scanditsdk.interfaces.ScanditSDKListener;
import com.zenberix.scanditsdk.interfaces.ScanditSDKOverlay;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

public class ScanditSDKOverlayView extends RelativeLayout implements ScanditSDKOverlay  {
	
	/**
	 * NONE means no torch has been detected yet. dispatchDraw moves the mode to OFF once the
	 * picker reports hasTorch. After that only the button click and switchTorchOn change it,
	 * moving it between OFF and ON.
	 */
	public static final int TORCH_MODE_NONE = 0;
	public static final int TORCH_MODE_OFF = 1;
	public static final int TORCH_MODE_ON = 2;
	
	// General variables
	private long mVibrateTime;
	/**
	 * Stays null when the constructor gets a vibrate time of zero or less, and that alone turns
	 * off vibration on decode.
	 */
	private Vibrator mVibrator;
	/**
	 * Null until loadBeep finds a beep resource; while it is null no beep is played.
	 */
	private MediaPlayer mMediaPlayer = null;
	
	// UI state
	private ScanditSDKUIState mUiState;
	/**
	 * Paints mUiState in dispatchDraw after the child views have been drawn.
	 */
	private ScanditSDKUIStatePainter mPainter;
	
	// Calling back the listening classes
	private Vector<ScanditSDKListener> mListeners;
	
	// First round?
	private boolean mFirstRound = true;

	// The associated barcode picker object
	private ScanditSDKBarcodePicker mBarcodePicker;

	// The current torch mode
	private int mTorchMode;
	
	// The indicator for target locations
	private ScanditSDKBarcodeIndicator mBarcodeIndicator;

	/**
	 * Both buttons are created on the first dispatchDraw, not in the constructor, and are resized
	 * and shown or hidden on every draw after that.
	 */
	private ImageButton mTorchButton;
	private ImageButton mCameraSwapButton;

	/**
	 * Null whenever the search bar is hidden; showSearchBar builds it on show and drops it on
	 * hide. While it exists, the top margins of the torch and camera buttons grow by its height.
	 */
	private RelativeLayout mSearchBar;
	private ImageButton mSearchButton;
	private EditText mSearchEditText;

	/**
	 * vibrateTime is the length passed to Vibrator.vibrate, in milliseconds, and is kept only when
	 * it is positive.
	 */
	public ScanditSDKOverlayView(Context context, ScanditSDKBarcodePicker picker, long vibrateTime) {
		super(context);

		mBarcodePicker = picker;
		
		mPainter = new ScanditSDKUIStatePainter(context);
		
		// Set up the state
		mUiState = new ScanditSDKUIState(context);

		// The vibrate time is set to 0 if no vibrate should be used
		if(vibrateTime > 0) {
			mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			mVibrateTime = vibrateTime;
		}
		
		// Set up the listeners
		mListeners = new Vector<ScanditSDKListener>();
		
		// Set up the viewfinder indicator
		mBarcodeIndicator = new ScanditSDKBarcodeIndicator(getContext());
		// The indicator fills the whole overlay, so target locations taken from rough codes can
		// land anywhere on it.
		RelativeLayout.LayoutParams overlayViewParameter = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Children draw in the order they are added, so the indicator sits under the transparent
		// layer and under the search bar and buttons that are added later.
		this.addView (mBarcodeIndicator, overlayViewParameter);

		// Set the torch mode
		mTorchMode = TORCH_MODE_NONE;

		//Sets a dummy background, so that touch events can be captured better by focus and pinch.
		RelativeLayout focusAndPinchForm = new RelativeLayout(context);
		RelativeLayout.LayoutParams focusAndPinchParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		focusAndPinchForm.setBackgroundColor(Color.TRANSPARENT);
		this.addView(focusAndPinchForm, focusAndPinchParam);
	}
	
	
	
	/**
	 * A zero resource id keeps the current player. Otherwise the old player is released before a
	 * new one is created, so only one player is held at a time. MediaPlayer.create returns null
	 * when it fails, which leaves beeping off.
	 */
	public void loadBeep() {
		// Load the sound and initialize the sound again...
		int beepID = ScanditSDKGlobals.getInstance(getContext()).getBeepResource();
		if (beepID != 0) {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = MediaPlayer.create(getContext(), beepID);
		}
	}

	
	
	
	
	public void setTorchButtonAlpha(int alpha) {
		// NOTE: does nothing on Android
	}
	
	
	
	
	protected int getTorchMode() {
		return mTorchMode;
	}



	public void startIndicator() {
		if (mBarcodeIndicator != null) {
			mBarcodeIndicator.start();
		}
	}
	
	
	
	
	public void stopIndicator() {
		if (mBarcodeIndicator != null) {
			mBarcodeIndicator.stop();
		}
	}
	
	
	
	
	/**
	 * Acts only on OFF to ON or ON to OFF. A request that matches the current mode, or any request
	 * while the mode is still NONE, does nothing.
	 */
	public void switchTorchOn(boolean on) {
		// A request that arrives while the picker is still applying an earlier torch change is
		// dropped, not queued.
		if (mBarcodePicker.isTorchBeingSet()) {
			return;
		}
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		// Mode, camera torch and button icon change together, so the icon matches mTorchMode.
		if (mTorchMode == TORCH_MODE_OFF && on) {
			mTorchMode = TORCH_MODE_ON;
			mBarcodePicker.setTorch(true);
			mTorchButton.setImageBitmap(globals.getTorchOnImage());
		} else if (mTorchMode == TORCH_MODE_ON && !on) {
			mTorchMode = TORCH_MODE_OFF;
			mBarcodePicker.setTorch(false);
			mTorchButton.setImageBitmap(globals.getTorchOffImage());
		}
	}


	
	
	
	
	// ------------------------------
	// CALLBACK - PROVIDING FUNCTIONS
	// ------------------------------

	@Override
	public void showSearchBar(boolean visible) {
		// Building only when no bar exists makes repeated show calls do nothing. Hiding removes
		// and nulls the bar, so the next show builds it again with the placeholder and keyboard
		// type then stored in globals.
		if (visible && mSearchBar == null) {
			final ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());

			mSearchBar = new RelativeLayout(getContext());
			mSearchButton = new ImageButton(getContext());
			mSearchButton.setImageBitmap(globals.getSearchButtonIcon());
			mSearchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// A width of zero keeps the search button invisible until text is typed;
			// afterTextChanged widens it.
			LayoutParams buttonLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mSearchBar.addView(mSearchButton, buttonLayoutParams);
			// The id lets the text field's LEFT_OF rule find the button among the bar's children.
			mSearchButton.setId(1234);
			mSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSearchClicked();
				}
			});

			mSearchEditText = new EditText(getContext());
			mSearchEditText.setHint(globals.getSearchBarPlaceholder());
			mSearchEditText.setInputType(globals.getSearchBarKeyboardType());
			mSearchEditText.setLines(1);
			mSearchEditText.setEllipsize(TextUtils.TruncateAt.END);
			LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Together with ALIGN_PARENT_LEFT, this stretches the field from the left edge up to
			// the button, so the field narrows when the button appears.
			textLayoutParams.addRule(RelativeLayout.LEFT_OF, mSearchButton.getId());
			mSearchBar.addView(mSearchEditText, textLayoutParams);
			mSearchEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					RelativeLayout.LayoutParams layoutParams =
							(RelativeLayout.LayoutParams)mSearchButton.getLayoutParams();
					// With text, the button becomes a square as tall as the field; a field 120 px
					// high gives a 120 x 120 button. Clearing the text shrinks the button back to
					// zero width.
					if (editable.length() > 0) {
						layoutParams.width = mSearchEditText.getHeight();
						layoutParams.height = mSearchEditText.getHeight();
						mSearchButton.setLayoutParams(layoutParams);
					} else {
						layoutParams.width = 0;
						mSearchButton.setLayoutParams(layoutParams);
					}
				}
			});
			mSearchEditText.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View view, int i, KeyEvent keyEvent) {
					// Only the release of Enter triggers the search, so one press searches once.
					// Returning true consumes only that release; every other key goes on to the
					// field.
					if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
							keyEvent.getAction() == KeyEvent.ACTION_UP) {
						onSearchClicked();
						return true;
					}
					return false;
				}
			});
			// The bar spans the overlay's width at the top, and dispatchDraw pushes the buttons
			// down below it.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(mSearchBar, layoutParams);
			requestChildFocus(null, null);
		} else if (!visible && mSearchBar != null) {
			removeView(mSearchBar);
			mSearchBar = null;
		}
	}

	@Override
	public void showTitleBar(boolean visible) {
		
	}

	@Override
	public void showToolBar(boolean visible) {
		
	}

	@Override
	public void resetGUI() {
		// Resets only the painted values; listeners and the torch mode are left as they are.
		mUiState.resetValues();		
	}

	@Override
	public void showMostLikelyBarcodeUIElement(boolean visible) {

	}

	@Override
	public void setInfoBannerY(float y) {

	}

	/**
	 * Portrait and landscape offsets are stored separately in globals; nothing in this class reads
	 * them back.
	 */
	@Override
	public void setLogoOffsets(int x, int y, int landscapeX, int landscapeY) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setLogoXOffset(x);
		globals.setLogoYOffset(y);
		globals.setLogoXLandscapeOffset(landscapeX);
		globals.setLogoYLandscapeOffset(landscapeY);
	}

	/**
	 * Like most setters below, this only writes to the shared ScanditSDKGlobals instance, so the
	 * value is held there and not by this view.
	 */
	@Override
	public void setViewfinderDimension(float width, float height) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setViewfinderDimension(width, height);
	}

	@Override
	public void setViewfinderDimension(float width, float height,
			float offsetX, float offsetY) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setViewfinderDimension(width, height, offsetX, offsetY);
	}

	@Override
	public void drawViewfinder(boolean draw) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setDrawViewfinder(draw);
	}

	@Override
	public void drawViewfinderTextHook(boolean draw) {
		Log.w("ScanditSDK", "The function 'drawViewfinderTextHook' is deprecated and has no functionality anymore.");
	}

	@Override
	public void setTextForMostLikelyBarcodeUIElement(String text) {
		
	}

	/**
	 * didUpdateStatus shows this text once no code has seemed present for more than five counter
	 * steps.
	 */
	@Override
	public void setTextForInitialScanScreenState(String text) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setInitialScanScreenState(text);
	}

	/**
	 * didUpdateStatus shows this text once a code has seemed present for more than five counter
	 * steps.
	 */
	@Override
	public void setTextForBarcodePresenceDetected(String text) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setBarcodePresenceDetected(text);		
	}
	
	/**
	 * didUpdateStatus puts this into RMessage1 on updates that are close to a code but have no
	 * decode.
	 */
	@Override
	public void setTextForBarcodeDecodingInProgress(String text) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setBarcodeDecodingInProgress(text);
	}

	@Override
	public void setTextIfNoBarcodeWasRecognized(String text) {
		
	}

	@Override
	public void setTextToSuggestManualEntry(String text) {
		
	}

	@Override
	public void setTitleMessage(String message) {
		
	}

	@Override
	public void setLeftButtonCaption(String caption) {
		
	}

	@Override
	public void setLeftButtonCaptionWhenKeypadVisible(String caption) {
		
	}

	@Override
	public void setRightButtonCaption(String caption) {
		
	}

	@Override
	public void setRightButtonCaptionWhenKeypadVisible(String caption) {
		
	}

	/**
	 * The text is stored first so that a bar built later picks it up; an existing bar's field is
	 * updated in place.
	 */
	@Override
	public void setSearchBarPlaceholderText(String text) {
		ScanditSDKGlobals.getInstance(getContext()).setSearchBarPlaceholder(text);
		if (mSearchBar != null) {
			mSearchEditText.setHint(text);
		}
	}

	/**
	 * Same split as the placeholder: the value is kept for later bars and also applied to a live
	 * field.
	 */
	@Override
	public void setSearchBarKeyboardType(int keyboardType) {
		ScanditSDKGlobals.getInstance(getContext()).setSearchBarKeyboardType(keyboardType);
		if (mSearchEditText != null) {
			mSearchEditText.setInputType(keyboardType);
		}
	}

	@Override
	public void setViewfinderColor(float red, float green, float blue) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setViewfinderColor(red, green, blue);		
	}

	/**
	 * Used as the rough-code color on the update where a code is decoded. The color from
	 * setViewfinderColor comes back once no code is close.
	 */
	@Override
	public void setViewfinderDecodedColor(float red, float green, float blue) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setViewfinderRecognizedColor(red, green, blue);		
	}

	/**
	 * Checked on each reported decode, together with a loaded player and the normal ringer mode.
	 */
	@Override
	public void setBeepEnabled(boolean enabled) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setBeepEnabled(enabled);
	}

	/**
	 * Checked on each reported decode, together with a vibrator, the VIBRATE permission and the
	 * system's notification vibrate setting.
	 */
	@Override
	public void setVibrateEnabled(boolean enabled) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setVibrateEnabled(enabled);
	}

	/**
	 * Affects only visibility: dispatchDraw hides the torch button while this is off, even if the
	 * device has a torch.
	 */
	@Override
	public void setTorchEnabled(boolean enabled) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setTorchEnabled(enabled);
	}

	/**
	 * The one-argument form uses the same bitmap for the pressed state, so a press shows no
	 * different image.
	 */
	@Override
	public void setTorchOffImage(Bitmap image) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setTorchOffImage(image);
		globals.setTorchOffImagePressed(image);
	}

	@Override
	public void setTorchOffImage(Bitmap image, Bitmap imagePressed) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setTorchOffImage(image);
		globals.setTorchOffImagePressed(imagePressed);
	}

	@Override
	public void setTorchOnImage(Bitmap image) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setTorchOnImage(image);
		globals.setTorchOnImagePressed(image);
	}

	@Override
	public void setTorchOnImage(Bitmap image, Bitmap imagePressed) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setTorchOnImage(image);
		globals.setTorchOnImagePressed(imagePressed);
	}
	
	/**
	 * As dispatchDraw reads them, x and y are fractions of the overlay's width and height, and
	 * width and height are in dp. For the torch button, x is measured from the left edge.
	 */
	@Override
	public void setTorchButtonPosition(float x, float y, int width, int height) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setTorchButtonRect(new ScanditSDKRect(x, y, width, height));		
	}

	/**
	 * dispatchDraw reads 1 as tablets only, 2 as always, and any other value as hidden.
	 */
	@Override
	public void setCameraSwitchVisibility(int visibility) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setCameraSwitchVisibility(visibility);
	}

	@Override
	public void setCameraSwitchImage(Bitmap image, Bitmap imagePressed) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setCameraSwitchImage(image);
		globals.setCameraSwitchImagePressed(imagePressed);
	}

	/**
	 * Same units as the torch button, but here x is measured in from the right edge.
	 */
	@Override
	public void setCameraSwitchButtonPosition(float x, float y, int width, int height) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setCameraSwitchButtonRect(new ScanditSDKRect(x, y, width, height));
	}



	@Override
	public void addListener(ScanditSDKListener listener) {
		// Make sure not to add the same listener twice
		if (!mListeners.contains(listener)) {
			// contains uses equals, so a listener equal to one already registered is skipped and
			// gets one callback per event.
			mListeners.add(listener);
		}
	}



	@Override
	public void removeListener(ScanditSDKListener listener) {
		// Removes the first matching entry; a listener that was never registered is ignored.
		mListeners.remove(listener);
	}



	@Override
	public void removeAllListenes() {
		mListeners.clear();
	}



	/**
	 * This calls the ScanditSDKListener method named methodName on every listener, looked up by
	 * the runtime classes of the arguments, e.g. didScanBarcode(String, String). A null objects array means a method with no arguments. A
	 * lookup or invoke failure is printed, and the remaining listeners still run.
	 */
	public synchronized void callMethodOnRegisteredListeners(String methodName, Object[] objects) {
		// Null classes together with null objects make getMethod look for a method with no
		// parameters.
		Class<?>[] classes = null;
		if (objects != null) {
			classes = new Class[objects.length];
			for (int i=0; i<objects.length; i++) {
				if (objects[i] == null) {
					classes[i] = null;
				} else {
					// The lookup uses the exact runtime class, so a String argument matches a
					// String parameter.
					classes[i] = objects[i].getClass();
				}
			}
		}

		// Listeners are called in the order they were registered, each with the same objects
		// array.
		for (int i = 0 ; i < mListeners.size(); i++) {
			ScanditSDKListener listener = mListeners.elementAt(i);
			try {
				// The lookup runs against the listener interface, not the listener's own class, so
				// only interface methods can be reached; it is repeated for each listener.
				Method m = ScanditSDKListener.class.getMethod(methodName, classes);
				m.invoke(listener, objects);
			} catch (Exception e) {
				// An exception thrown inside a listener arrives wrapped in
				// InvocationTargetException and is caught here as well.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides the soft keyboard before notifying listeners. The search text, which can be empty when
	 * Enter is pressed, goes out as the single String argument of didManualSearch.
	 */
	private void onSearchClicked() {
		// Collapse the keyboard.
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), 0);
		callMethodOnRegisteredListeners("didManualSearch", new String[] {mSearchEditText.getText().toString()});
	}



	/**
	 * Runs once per scan update and changes both mUiState and the given scanState. The last-decode
	 * fields written at the end are read again by the next call, so duplicate suppression depends
	 * on the same state object coming back.
	 */
	public void didUpdateStatus(ScanditSDKScanState scanState) {
		// Cleared first, so the check before the decode block reflects only changes made during
		// this call.
		mUiState.stateChanged = false;
		// Instantly set the scanning time
		mUiState.scanningTime = scanState.scanningTime;
		
		// Modify the internal state and afterwards call the draw method
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		
		// Check if a barcode might be present
		if (scanState.codeMightBePresent) {
			// A change must last more than five counter steps before the message switches. For
			// example, presence flagged at counter 10 shows the detected text from counter 16 on.
			if ((scanState.counter - scanState.counterCodeMightBePresentChanged) > 5) {
				mUiState.monitoredSetViewfinderMessage(globals.getBarcodePresenceDetected());
			}
		} else {
			if ((scanState.counter - scanState.counterCodeMightBePresentChanged) > 5) {
				mUiState.monitoredSetViewfinderMessage(globals.getInitialScanScreenState());
			}
		}
		
		// What is the current viewfinder color?
		if (scanState.closeToCode) {
			// Make the default view disappear
			if (mUiState.basicViewfinderTransparency > 0) {
				// Subtracting 2.0 from any value up to 1 reaches zero or below, so the basic
				// viewfinder vanishes in one update; the clamp holds it at exactly 0.
				mUiState.monitoredSetBasicViewfinderTransparency(mUiState.basicViewfinderTransparency-2.0f);
				if (mUiState.basicViewfinderTransparency < 0) {
					mUiState.monitoredSetBasicViewfinderTransparency(0.0f);
				}
			}
			
			// If the code was decoded this frame - set it
			if (scanState.counterCodeDecodedChanged == scanState.counter) {
				// On the decode update the rough code jumps straight to 0.75 opacity in the
				// recognized color, skipping the fade.
				mUiState.monitoredSetRoughCodePositionTransparency(0.75f);
				mUiState.monitoredSetRColor(globals.getViewfinderRecognizedRed(), globals.getViewfinderRecognizedGreen(), globals.getViewfinderRecognizedBlue());
			} else {
				// Make "close to code" and "default" view blend between each other
				if (mUiState.roughCodePositionTransparency < 0.75f) {
					// Fades in by 0.2 per update: 0, then 0.2, 0.4, 0.6, then 0.8 clamped to 0.75,
					// which takes four updates.
					mUiState.monitoredSetRoughCodePositionTransparency(mUiState.roughCodePositionTransparency+0.2f);
					if (mUiState.roughCodePositionTransparency > 0.75f) {
						mUiState.monitoredSetRoughCodePositionTransparency(0.75f);
					}
				}
			}
		} else {
			// Make the "default" view fade back in
			if (mUiState.basicViewfinderTransparency < 1) {
				// Comes back by 0.2 per update, about five updates from 0 to 1; the clamp catches
				// float overshoot.
				mUiState.monitoredSetBasicViewfinderTransparency(mUiState.basicViewfinderTransparency+0.2f);
				if (mUiState.basicViewfinderTransparency > 1) {
					mUiState.monitoredSetBasicViewfinderTransparency(1.0f);
				}
			}
			
			// Make the "close to code" view fade out
			if (mUiState.roughCodePositionTransparency > 0) {
				// Mirrors the fade-in, dropping 0.2 per update and clamping at 0.
				mUiState.monitoredSetRoughCodePositionTransparency(mUiState.roughCodePositionTransparency-0.2f);
				if (mUiState.roughCodePositionTransparency < 0) {
					mUiState.monitoredSetRoughCodePositionTransparency(0.0f);
				}
			}
			
			// Set the RColor back to the viewfinder color
			mUiState.monitoredSetRColor(globals.getViewfinderRed(), globals.getViewfinderGreen(), globals.getViewfinderBlue());
		}

		// Rough codes are rebuilt on every update, so those from the previous update are removed
		// first.
		if (!mUiState.roughCodes.isEmpty()) {
			mUiState.monitoredClearRoughCodes();
		}

		// Check whether any rough code has a likelihood bigger than one
		boolean likelihoodBiggerThanOne = false;
		// An empty list, or one where no code's likelihood exceeds 1, sends the indicator back to
		// its default.
		Iterator<ScanditSDKRoughCode> it = scanState.roughCodes.iterator();
		while (it.hasNext()) {
			ScanditSDKRoughCode testRoughCode = it.next();
			
			// If at least one of the barcodes has a likelihood bigger than one,
			// the viewfinder will not go to the default state
			if (testRoughCode.getLikelihood() > 1) {
				likelihoodBiggerThanOne = true;
				break;
			}
		}
		
		// Go to the default state?
		if (!likelihoodBiggerThanOne && mBarcodeIndicator != null) {
			mBarcodeIndicator.goToDefault();
		}
		
		// Now set the information on the barcodes
		it = scanState.roughCodes.iterator();
		while (it.hasNext()) {
			// Before a decode, only a likelihood above 3 and below 5 qualifies; after a decode,
			// only one above 4. The loop breaks after the first match, so list order decides among
			// several candidates.
			ScanditSDKRoughCode testRoughCode = it.next();
			
			// Render a barcode with a likelihood of 4 while no code is decoded,
			// OR one with a likelihood above 4 once a code is decoded
			if (testRoughCode.getLikelihood() > 3 && testRoughCode.getLikelihood() < 5 && !scanState.codeDecoded ||
					testRoughCode.getLikelihood() > 4 && scanState.codeDecoded) {
				
				// This is the candidate which could be the one being decoded
				int x = (testRoughCode.getX0()+testRoughCode.getX3())/2;
				// Center of corners 0 and 3; X0 100 and X3 140 give x 120. Non-matrix types use
				// this point as the target.
				int y = (testRoughCode.getY0()+testRoughCode.getY3())/2;
				int width = testRoughCode.getLongSide();
				int height = testRoughCode.getShortSide();
				
				if (mBarcodeIndicator != null) {
					// Matrix types take position, size and angle from the four corners. Other
					// types use the center, the long and short sides and the code's own angle.
					if (scanState.codeType.equals("QR") || scanState.codeType.equals("DATAMATRIX") || scanState.codeType.equals("GS1-QR") || scanState.codeType.equals("GS1-DATAMATRIX")) {
						// With stayAtDefaultLocation, the indicator keeps its default place and
						// size but still receives the likelihood.
						if (!scanState.stayAtDefaultLocation) {
							// Average of the four corners; x values 0, 40, 40 and 0 give 20.
							int targetX = (testRoughCode.getX0() + testRoughCode.getX1() + testRoughCode.getX2() + testRoughCode.getX3()) / 4;
							int targetY = (testRoughCode.getY0() + testRoughCode.getY1() + testRoughCode.getY2() + testRoughCode.getY3()) / 4;
							mBarcodeIndicator.setTargetLocation(targetX, targetY);
							// Width is the distance from corner 0 to corner 1, and height the
							// distance from corner 3 to corner 1. A wDiff1 of 30 and an hDiff1 of
							// 40 give 50.
							int wDiff1 = testRoughCode.getX1() - testRoughCode.getX0();
							int hDiff1 = testRoughCode .getY1() - testRoughCode .getY0();
							int wDiff2 = testRoughCode .getX1() - testRoughCode .getX3();
							int hDiff2 = testRoughCode .getY1() - testRoughCode .getY3();
							int targetWidth = (int) Math.sqrt(Math.pow( wDiff1, 2) + Math.pow( hDiff1, 2));
							int targetHeight = (int) Math.sqrt(Math.pow( wDiff2, 2) + Math.pow( hDiff2, 2));
							mBarcodeIndicator.setTargetSize(targetWidth, targetHeight);
							// Equals atan((Y1-Y0)/(X1-X0)), the angle of edge 0 to 1, so corners
							// (0,0) and (10,10) give pi/4. The numerator is cast to double, so a
							// vertical edge gives infinity and so plus or minus pi/2.
							double angle = -Math.atan(
								(double) (testRoughCode.getY0() - testRoughCode.getY1())
									/ (testRoughCode.getX1() - testRoughCode.getX0()));
							if (angle > Math.PI/2) {
								angle -= Math.PI;
							} else if (angle < -Math.PI/2) {
								angle += Math.PI;
							}
							mBarcodeIndicator.setTargetRotation(angle);
							mBarcodeIndicator.setTargetLikelihood(
									testRoughCode.getLikelihood());
						} else {
							mBarcodeIndicator.softForceDefault();
							mBarcodeIndicator.setTargetLikelihood(
									testRoughCode.getLikelihood());
						}
					} else {
						if (!scanState.stayAtDefaultLocation) {
							mBarcodeIndicator.setTargetLocation(x, y);
							mBarcodeIndicator.setTargetSize(width, height);
							mBarcodeIndicator.setTargetRotation(testRoughCode.getAngle());
							mBarcodeIndicator.setTargetLikelihood(
									testRoughCode.getLikelihood());
						} else {
							mBarcodeIndicator.softForceDefault();
							mBarcodeIndicator.setTargetLikelihood(
									testRoughCode.getLikelihood());
						}
					}
				} else {
					// Create a new rough code
					ScanditSDKRoughCode newRoughCode = new ScanditSDKRoughCode();
					
					// And calculate and set the corners
					if (scanState.codeType.equals("QR") || scanState.codeType.equals("DATAMATRIX")) {
						// We do not need to recalculate anything and will just set the values as the origins
						newRoughCode.setX0(testRoughCode.getX0());
						newRoughCode.setY0(testRoughCode.getY0());
						newRoughCode.setX1(testRoughCode.getX1());
						newRoughCode.setY1(testRoughCode.getY1());
						newRoughCode.setX2(testRoughCode.getX2());
						newRoughCode.setY2(testRoughCode.getY2());
						newRoughCode.setX3(testRoughCode.getX3());
						newRoughCode.setY3(testRoughCode.getY3());
					} else {
						// Not a square matrix: build the rectangle from the long side, the short side and the angle
						int x1=(int) (Math.cos(testRoughCode.getAngle())*width);
						// (x1,y1) is the long side rotated by the angle, and (x3,y3) is the
						// diagonal: the long side plus the short side turned 90 degrees. Angle 0,
						// width 100 and height 40 give (100,0) and (100,40).
						int y1=(int) (Math.sin(testRoughCode.getAngle())*width);
						int x3=x1-(int) (Math.sin(testRoughCode.getAngle())*height);
						int y3=(int) (Math.cos(testRoughCode.getAngle())*height)+y1;
						// Center the rectangle on the rough code position
						int graphicalOffsetX = x - x3/2;
						// Subtracting half the diagonal centers the box on (x,y). With x 200 and y
						// 100 the offset is (150,80), and the corners come out (150,80), (250,80),
						// (150,120) and (250,120).
						int graphicalOffsetY = y - y3/2;
						newRoughCode.setX0(graphicalOffsetX);
						newRoughCode.setY0(graphicalOffsetY);
						newRoughCode.setX1(graphicalOffsetX+x1);
						newRoughCode.setY1(graphicalOffsetY+y1);
						newRoughCode.setX2(graphicalOffsetX-(x1-x3));
						newRoughCode.setY2(graphicalOffsetY+(y3-y1));
						newRoughCode.setX3(graphicalOffsetX+x3);
						newRoughCode.setY3(graphicalOffsetY+y3);
					}
					
					// Always must set the angle and probability - no matter what
					newRoughCode.setAngle(testRoughCode.getAngle());
					// Set for both shapes. It is marked as the main barcode because at most one
					// candidate is rendered per update.
					newRoughCode.setLikelihood(testRoughCode.getLikelihood());
					newRoughCode.setIsMainBarcode(true);
					mUiState.monitoredAddRoughCode(newRoughCode);
				}
				
				// Only render one barcode...
				break;
			}
		}
		
		// Set the alpha for the flash
		int counterDecodeDelta = scanState.counter - scanState.counterCodeDecodedChanged;
		if (scanState.codeDecoded) {
			if (counterDecodeDelta == 0) {
				mUiState.monitoredSetFlashTransparency(0.75f);
			} else if (counterDecodeDelta == 1) {
				mUiState.monitoredSetFlashTransparency(0.3f);
			} else if (counterDecodeDelta == 2) {
				mUiState.monitoredSetFlashTransparency(0.1f);
			} else {
				mUiState.monitoredSetFlashTransparency(0.0f);
			}
		} else {
			mUiState.monitoredSetFlashTransparency(0.0f);
		}
		
		// Requests a redraw only when this update changed the painted state. The decode work below
		// runs after this check.
		if (mUiState.stateChanged) {
			this.invalidate();
		}
		
		// Did we decode a code this frame?
		if (scanState.codeDecoded) {
			// Sets the indicator to likelihood 5 on every decoded update, whatever the rough codes
			// said.
			mBarcodeIndicator.setTargetLikelihood(5);

			// Mark the code as already recognized
			mUiState.monitoredSetCodeAlreadyRecognized(true);
	
			// Output the barcode and vibrate, if necessary
			String codeNumber = scanState.codeNumber;
			if (scanState.codeType.equals("MSI")) {
				// Number of checksum digits to strip from MSI results: type 0 strips none, types 3
				// and 4 strip two, and any other type strips one. With type 3, '1234567' becomes
				// '12345'.
				int checksumLength;
				int msiPlesseyChecksum = globals.getMsiPlesseyChecksumType(); 
				if (msiPlesseyChecksum == 0) {
					checksumLength = 0;
				} else if (msiPlesseyChecksum == 3 || msiPlesseyChecksum == 4) {
					checksumLength = 2;
				} else {
					checksumLength = 1;
				}
				// We have to remove any trailing checksums...
				codeNumber = codeNumber.substring(0, scanState.codeNumber.length() - checksumLength);
			}
			// Reports only on the update where decoding began, and only if the code differs from
			// the last one, the last decode is more than five counter steps old, or more than 1000
			// ms have passed. The same code at counter 20, after one at 18 within a second, is not
			// reported again.
			if (scanState.counterCodeDecodedChanged == scanState.counter &&
				(!scanState.lastCodeNumber.equals(scanState.codeNumber) ||
				scanState.counterLastDecoded < (scanState.counter-5) ||
				(System.currentTimeMillis() - scanState.lastDecodedTime > 1000))) {
		
				mUiState.monitoredSetCodeNumber(codeNumber);
				mUiState.monitoredSetCodeType(scanState.codeType);
				mUiState.monitoredSetRMessage1(codeNumber);
				mUiState.monitoredSetRMessage2("");
	
				AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
				// Vibrator.vibrate throws without the VIBRATE permission, so this check gates the
				// call.
				int permission = getContext().getPackageManager().checkPermission(
						android.Manifest.permission.VIBRATE, getContext().getPackageName());
	
				if (mVibrator != null && globals.isVibrateEnabled() && permission == PackageManager.PERMISSION_GRANTED) {
					// Also follows the system's notification vibrate setting.
					if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
						mVibrator.vibrate(mVibrateTime);
					}
				}
	
				if (mMediaPlayer != null && globals.isBeepEnabled()) {
					// The beep plays only in normal ringer mode, so silent and vibrate modes stay
					// quiet.
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						mMediaPlayer.start();
					}
				}
	
				mUiState.monitoredSetCodeNumber(codeNumber);
				mUiState.monitoredSetCodeType(scanState.codeType);
				// Hides the basic viewfinder for the reported decode.
				mUiState.monitoredSetBasicViewfinderTransparency(0.0f);
				// dispatchDraw sends didScanBarcode when it sees this flag and then clears it, so
				// the callback goes out from a draw and not from this method.
				mUiState.sendCallback = true;
			}

			// Set the update counter
			scanState.counterLastDecoded = scanState.counter;
			// Written back into scanState on every decoded update, whether or not it was reported,
			// and read by the check above on the next call.
			scanState.lastCodeNumber = scanState.codeNumber;
			scanState.lastDecodedTime = System.currentTimeMillis();
		} else {
			mUiState.monitoredSetCodeAlreadyRecognized(false);
			// Without a decode, the in-progress text replaces RMessage1 only while a code is
			// close.
			if (scanState.closeToCode) {
				mUiState.monitoredSetRMessage1(globals.getBarcodeDecodingInProgress());
			}
		}
	}



	@Override
	protected void dispatchDraw(Canvas canvas) {
		final ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		
		// Children draw first, and the painter draws mUiState afterwards, on top of them.
		super.dispatchDraw(canvas);

		// Add a torch icon to the top of the screen
        if (mFirstRound) {
            // Created on the first draw only; mFirstRound stops later draws from adding the
            // buttons again.
            mTorchButton = new ImageButton(getContext());
            mTorchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mTorchButton.setBackgroundColor(Color.TRANSPARENT);
            mTorchButton.setImageBitmap(globals.getTorchOffImage());
            // Touch only swaps to the pressed image on down and back on up. Returning false lets
            // the click listener still run.
            mTorchButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mTorchMode == TORCH_MODE_OFF) {
                            mTorchButton.setImageBitmap(globals.getTorchOffImagePressed());
                        } else {
                            mTorchButton.setImageBitmap(globals.getTorchOnImagePressed());
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (mTorchMode == TORCH_MODE_OFF) {
                            mTorchButton.setImageBitmap(globals.getTorchOffImage());
                        } else {
                            mTorchButton.setImageBitmap(globals.getTorchOnImage());
                        }
                    }
                    return false;
                }
            });
            // Any mode other than OFF counts as on here and is switched to OFF.
            mTorchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                	// Taps made while a torch change is still pending are dropped.
                	if (mBarcodePicker.isTorchBeingSet()) {
                		return;
                	}
                	
					Bitmap torchImage;
                    if (mTorchMode == TORCH_MODE_OFF) {
                        mTorchMode = TORCH_MODE_ON;
                        mBarcodePicker.setTorch(true);
                        torchImage = globals.getTorchOnImage();
                    } else {
                        mTorchMode = TORCH_MODE_OFF;
                        mBarcodePicker.setTorch(false);
                        torchImage = globals.getTorchOffImage();
                    }
					mTorchButton.setImageBitmap(torchImage);
                }
            });
            addView(mTorchButton);

            // Add a camera icon to the top of the screen
            mCameraSwapButton = new ImageButton(getContext());
            mCameraSwapButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mCameraSwapButton.setBackgroundColor(Color.TRANSPARENT);
            mCameraSwapButton.setImageBitmap(globals.getCameraSwitchImage());
            mCameraSwapButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    	mCameraSwapButton.setImageBitmap(globals.getCameraSwitchImagePressed());
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        mCameraSwapButton.setImageBitmap(globals.getCameraSwitchImage());
                    }
                    return false;
                }
            });
            mCameraSwapButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                	// Taps are ignored while the camera is starting; any facing other than the front
                	// switches to the front.
                	if (mBarcodePicker.isCameraBeingStarted()) {
                		return;
                	}

					// Toggle between the front and the back camera
					if (mBarcodePicker.getCameraFacingDirection() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mBarcodePicker.changeCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
					} else {
						mBarcodePicker.changeCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
					}
                }
            });
            addView(mCameraSwapButton);
            
            mFirstRound = false;
        }

        // Draw the current UI state
        mPainter.drawUIState(mUiState, canvas, getWidth(), getHeight());
        
        // Change the visibility regarding the torch button - depending on the camera mode and whether the torch button is available
		if (mTorchMode == TORCH_MODE_NONE && mBarcodePicker.hasTorch()) {
			// The torch mode leaves NONE only once the picker reports a torch, and this is checked
			// on every draw.
			mTorchMode = TORCH_MODE_OFF;
		}
    	// The button is visible only when a torch exists and the torch is enabled in globals.
    	if (mTorchMode != TORCH_MODE_NONE && globals.isTorchEnabled()) {
    		mTorchButton.setVisibility(View.VISIBLE);
    	} else {
    		mTorchButton.setVisibility(View.GONE);
    	}

    	// Determine if the camera switch button should be displayed (1: only on tablets, 2: always).
    	boolean showCameraSwitch;
    	if (globals.getCameraSwitchVisibility() == 1) {
    		showCameraSwitch = ScanditSDKDeviceInfo.isTabletDevice(getContext());
    	} else if (globals.getCameraSwitchVisibility() == 2) {
    		showCameraSwitch = true;
    	} else {
    		showCameraSwitch = false;
    	}
    	// Show the camera switch if there is at least a front and a back facing camera and its visibility is on.
    	if (mBarcodePicker.supportsCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK) &&
				mBarcodePicker.supportsCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) &&
				showCameraSwitch) {
			mCameraSwapButton.setVisibility(View.VISIBLE);
		} else {
			mCameraSwapButton.setVisibility(View.GONE);
		}

    	// Send the message to the listener
		if (mUiState.sendCallback) {
			// Sends the stored code number and type as two String arguments to didScanBarcode on
			// every listener, and logs the scan for diagnostics. Clearing the flag means each
			// reported decode is sent once.
			callMethodOnRegisteredListeners(
					"didScanBarcode", new String[] { mUiState.codeNumber, mUiState.codeType });
			ScanditSDKDiagnostics.getInstance().addEvent("scanned barcode", mUiState.codeType + ": " + mUiState.codeNumber);

			mUiState.sendCallback = false;
		}
        
        // Check the position and size of the torch icon...
        ScanditSDKRect torchRect = globals.getTorchButtonRect();
        // Height comes from dp, and width keeps the rect's aspect ratio. A 40 x 20 dp rect at 3 px
        // per dp gives a height of 60 px and a width of 120 px.
        int torchHeight = ScanditSDKGlobals.pxFromDp(getContext(), torchRect.height);
        int torchWidth = (int) ((((float)torchRect.width)/((float)torchRect.height))*torchHeight);
        // y is a fraction of the overlay height: 0.05 on a 1000 px view gives a 50 px top margin,
        // plus the search bar's height while the bar is shown.
        int torchPushedDownHeight = (int) (getHeight()*torchRect.y);
        if (mSearchBar != null) {
            torchPushedDownHeight += mSearchBar.getHeight();
        }
        // x is a fraction of the overlay width and is used as the left margin.
        int torchMoveRight = (int) (getWidth()*torchRect.x);

        LayoutParams torchLayoutParams = new LayoutParams(torchWidth, torchHeight);
        torchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        torchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTorchButton.setPadding(0,0,0,0);
        torchLayoutParams.topMargin = torchPushedDownHeight;
        torchLayoutParams.leftMargin = torchMoveRight;
        // New layout params are set on every draw, so changes in globals or to the search bar take
        // effect on the next draw.
        mTorchButton.setLayoutParams(torchLayoutParams);

        // Check the position and size of the camera icon...
        ScanditSDKRect camRect = globals.getCameraSwitchButtonRect();
        int camHeight = ScanditSDKGlobals.pxFromDp(getContext(), camRect.height);
        // Sized the same way as the torch button, but the margin is measured from the right edge.
        int camWidth = (int) ((((float)camRect.width)/((float)camRect.height))*camHeight);
        int camPushedDownHeight = (int) (getHeight()*camRect.y);
        if (mSearchBar != null) {
            camPushedDownHeight += mSearchBar.getHeight();
        }
        int camMoveRight = (int) (getWidth()*camRect.x);
        
        LayoutParams camLayoutParams = new LayoutParams(camWidth, camHeight);
        camLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        camLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCameraSwapButton.setPadding(0,0,0,0);
        camLayoutParams.topMargin = camPushedDownHeight;
        camLayoutParams.rightMargin = camMoveRight;
        mCameraSwapButton.setLayoutParams(camLayoutParams);
	}
}
