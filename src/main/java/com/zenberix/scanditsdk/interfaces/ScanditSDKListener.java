package com.zenberix.scanditsdk.interfaces;

/**
 * Receives the events of an overlay. The overlays look each method up by name and by the runtime
 * classes of its arguments, so the parameters are exactly these.
 */
public interface ScanditSDKListener {

	/**
	 * A barcode was decoded: its code and its symbology, e.g. "QR" or "EAN13".
	 */
	public void didScanBarcode(String barcode, String symbology);

	/**
	 * The user entered a code by hand and asked to search for it.
	 */
	public void didManualSearch(String text);

	/**
	 * The user cancelled scanning.
	 */
	public void didCancel();
}
