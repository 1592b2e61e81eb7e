package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;

/**
 * The overlay that a picker draws over its camera preview: it shows the scan state, holds the
 * settings of its look and reports events to the registered listeners.
 */
public interface ScanditSDKOverlay {

	/**
	 * The overlay finds listener methods by name and by the runtime classes of the arguments, so a
	 * listener has to keep the exact signatures of ScanditSDKListener.
	 */
	public void addListener(ScanditSDKListener listener);

	public void removeListener(ScanditSDKListener listener);

	public void removeAllListenes();

	public void resetGUI();

	public void showSearchBar(boolean visible);

	public void showTitleBar(boolean visible);

	public void showToolBar(boolean visible);

	public void showMostLikelyBarcodeUIElement(boolean visible);

	public void setInfoBannerY(float y);

	public void setLogoOffsets(int x, int y, int landscapeX, int landscapeY);

	/**
	 * Width and height are fractions of the view size.
	 */
	public void setViewfinderDimension(float width, float height);

	public void setViewfinderDimension(float width, float height, float offsetX, float offsetY);

	public void drawViewfinder(boolean draw);

	public void drawViewfinderTextHook(boolean draw);

	public void setTextForMostLikelyBarcodeUIElement(String text);

	public void setTextForInitialScanScreenState(String text);

	public void setTextForBarcodePresenceDetected(String text);

	public void setTextForBarcodeDecodingInProgress(String text);

	public void setTextIfNoBarcodeWasRecognized(String text);

	public void setTextToSuggestManualEntry(String text);

	public void setTitleMessage(String message);

	public void setLeftButtonCaption(String caption);

	public void setLeftButtonCaptionWhenKeypadVisible(String caption);

	public void setRightButtonCaption(String caption);

	public void setRightButtonCaptionWhenKeypadVisible(String caption);

	public void setSearchBarPlaceholderText(String text);

	/**
	 * The type is an android.text.InputType value.
	 */
	public void setSearchBarKeyboardType(int keyboardType);

	/**
	 * Colour components are between 0 and 1.
	 */
	public void setViewfinderColor(float red, float green, float blue);

	/**
	 * Takes the same 0 to 1 colour components as setViewfinderColor.
	 */
	public void setViewfinderDecodedColor(float red, float green, float blue);

	public void setBeepEnabled(boolean enabled);

	public void setVibrateEnabled(boolean enabled);

	public void setTorchEnabled(boolean enabled);

	public void setTorchOffImage(Bitmap image);

	/**
	 * The one-image overloads of the torch setters take no pressed image.
	 */
	public void setTorchOffImage(Bitmap image, Bitmap imagePressed);

	public void setTorchOnImage(Bitmap image);

	public void setTorchOnImage(Bitmap image, Bitmap imagePressed);

	/**
	 * x and y are fractions of the overlay size, width and height are in dp.
	 */
	public void setTorchButtonPosition(float x, float y, int width, int height);

	/**
	 * 0: never shown, 1: shown on tablets, 2: always shown.
	 */
	public void setCameraSwitchVisibility(int visibility);

	public void setCameraSwitchImage(Bitmap image, Bitmap imagePressed);

	/**
	 * Uses the same units as setTorchButtonPosition, the four values a ScanditSDKRect holds.
	 */
	public void setCameraSwitchButtonPosition(float x, float y, int width, int height);
}
