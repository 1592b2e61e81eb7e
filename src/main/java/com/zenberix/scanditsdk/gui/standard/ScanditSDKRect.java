package com.zenberix.scanditsdk.gui.standard;

/**
 * Place and size of an overlay button: x and y are fractions of the overlay size, width and
 * height are in dp.
 */
public class ScanditSDKRect {
	public float x;
	public float y;
	public int width;
	public int height;

	/**
	 * Stores the values as given, with no range check, so an x or y outside 0 to 1 is kept.
	 */
	public ScanditSDKRect(float x, float y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
