/*
 * Stand-in for the SDK's native recognition engine libscanditsdk-android-3.5.3, which is not
 * available: a Robolectric shadow of ScanditSDKBarcodeReader whose natives decode with ZXing.
 * Licence and analytics natives do nothing.
 */
package com.zenberix.scanditsdk;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

@Implements(value = ScanditSDKBarcodeReader.class, isInAndroidSdk = false)
public class ShadowScanditSDKBarcodeReader {

	private final EnumSet<BarcodeFormat> mFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
			BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.EAN_8, BarcodeFormat.UPC_E,
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_128, BarcodeFormat.ITF);
	private boolean mInverseDetection = false;

	// the last image's result, "<code>:symbology:<TYPE>", or null when nothing was decoded
	private String mResult = null;
	private boolean mResultIs2d = false;
	private int[] mPosition = new int[8];
	private int mTimeOfLastImage = 0;

	@Implementation
	protected void initializeRecognitionEngine(String path, String secondPath) {
	}

	/**
	 * The caller passes (data, width*height, width, height): the luma plane comes first in NV21.
	 */
	@Implementation
	protected void processImage(byte[] imageData, int lumaSize, int width, int height) {
		long start = System.currentTimeMillis();
		resetEngine();
		if (!mFormats.isEmpty() && width > 0 && height > 0 && width * height <= Math.min(lumaSize, imageData.length)) {
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, mFormats);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			if (mInverseDetection) {
				hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
			}
			try {
				PlanarYUVLuminanceSource luma = new PlanarYUVLuminanceSource(imageData, width, height, 0, 0, width, height, false);
				Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(luma)), hints);
				mResult = result.getText() + ":symbology:" + symbologyName(result.getBarcodeFormat());
				mResultIs2d = result.getBarcodeFormat() == BarcodeFormat.QR_CODE || result.getBarcodeFormat() == BarcodeFormat.DATA_MATRIX;
				mPosition = corners(result.getResultPoints(), height);
			} catch (ReaderException e) {
				// no code in this image
			}
		}
		mTimeOfLastImage = (int) (System.currentTimeMillis() - start);
	}

	private static String symbologyName(BarcodeFormat format) {
		switch (format) {
		case QR_CODE: return "QR";
		case DATA_MATRIX: return "DATAMATRIX";
		case EAN_13: return "EAN13";
		case UPC_A: return "UPC12";
		case EAN_8: return "EAN8";
		case UPC_E: return "UPCE";
		case CODE_39: return "CODE39";
		case CODE_128: return "CODE128";
		default: return format.name();
		}
	}

	/**
	 * The box around the result points as x0,y0 (top left), x1,y1 (top right), x2,y2 (bottom
	 * left), x3,y3 (bottom right), in the image turned a quarter clockwise (x = height - row,
	 * y = column), as the pickers read positions. The two points of a 1D code get a box a
	 * quarter as wide as long.
	 */
	private static int[] corners(ResultPoint[] points, int height) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (ResultPoint point : points) {
			if (point != null) {
				float x = height - point.getY();
				float y = point.getX();
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
		}
		if (minX > maxX) {
			return new int[8];
		}
		float pad = Math.max(0f, (Math.max(maxX - minX, maxY - minY) / 4 - Math.min(maxX - minX, maxY - minY)) / 2);
		if (maxX - minX < maxY - minY) {
			minX -= pad;
			maxX += pad;
		} else {
			minY -= pad;
			maxY += pad;
		}
		return new int[] {(int) minX, (int) minY, (int) maxX, (int) minY, (int) minX, (int) maxY, (int) maxX, (int) maxY};
	}

	private void enable(boolean enabled, BarcodeFormat... formats) {
		for (BarcodeFormat format : formats) {
			if (enabled) {
				mFormats.add(format);
			} else {
				mFormats.remove(format);
			}
		}
	}

	@Implementation
	protected boolean isBarcodePresent() {
		return mResult != null;
	}

	@Implementation
	protected boolean isBarcodePossiblyClose() {
		return mResult != null;
	}

	@Implementation
	protected boolean isBarcodeDecoded() {
		return mResult != null;
	}

	@Implementation
	protected boolean contains2dCode() {
		return mResult != null && mResultIs2d;
	}

	@Implementation
	protected String fetchResult() {
		return mResult == null ? "" : mResult;
	}

	@Implementation
	protected int[] getRoughCodePosition() {
		return mPosition.clone();
	}

	@Implementation
	protected int[] getExactPositionOfFinalBarcode() {
		return mPosition.clone();
	}

	@Implementation
	protected void resetEngine() {
		mResult = null;
		mResultIs2d = false;
		mPosition = new int[8];
	}

	@Implementation
	protected boolean isRecognitionEngineReady() {
		return true;
	}

	@Implementation
	protected int getTimeRequiredForRecognitionOfLastImage() {
		return mTimeOfLastImage;
	}

	@Implementation
	protected void enableQR(boolean enabled) {
		enable(enabled, BarcodeFormat.QR_CODE);
	}

	@Implementation
	protected void enableDataMatrix(boolean enabled) {
		enable(enabled, BarcodeFormat.DATA_MATRIX);
	}

	@Implementation
	protected void enableEan13Upc12(boolean enabled) {
		enable(enabled, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A);
	}

	@Implementation
	protected void enableEan8(boolean enabled) {
		enable(enabled, BarcodeFormat.EAN_8);
	}

	@Implementation
	protected void enableUpce(boolean enabled) {
		enable(enabled, BarcodeFormat.UPC_E);
	}

	@Implementation
	protected void enableCode39(boolean enabled) {
		enable(enabled, BarcodeFormat.CODE_39);
	}

	@Implementation
	protected void enableEan128(boolean enabled) {
		enable(enabled, BarcodeFormat.CODE_128);
	}

	@Implementation
	protected void enableItf(boolean enabled) {
		enable(enabled, BarcodeFormat.ITF);
	}

	@Implementation
	protected void enableInverseDetection(boolean enabled) {
		mInverseDetection = enabled;
	}

	// ZXing reads no MSI Plessey and no separate Micro Data Matrix: these switches change nothing.

	@Implementation
	protected void enableMsiPlessey(boolean enabled) {
	}

	@Implementation
	protected void setMsiPlesseyChecksumType(int type) {
	}

	@Implementation
	protected void enableMicroDataMatrix(boolean enabled) {
	}

	// ZXing reads the whole image with its own method, so the engine's tuning changes nothing.

	@Implementation
	protected boolean needsFocusedImage() {
		return false;
	}

	@Implementation
	protected void force1dRecognition(boolean force) {
	}

	@Implementation
	protected void force2dRecognition(boolean force) {
	}

	@Implementation
	protected void setHotSpot(float x, float y) {
	}

	@Implementation
	protected int imageBlur() {
		return 0;
	}

	@Implementation
	protected int getSharpScanlineAmount() {
		return 0;
	}

	@Implementation
	protected void setSharpScanlineAmount(int amount) {
	}

	@Implementation
	protected int setPreRunScanlineOffset(int offset) {
		return 0;
	}

	@Implementation
	protected void setSharpScanlineOffset(int offset) {
	}

	@Implementation
	protected int getPreRunScanlineAmount() {
		return 0;
	}

	@Implementation
	protected void setPreRunScanlineAmount(int amount) {
	}

	@Implementation
	protected void setEan128OversizeOfBlackBars(int oversize) {
	}

	@Implementation
	protected void setEan128Certainty(int certainty) {
	}

	@Implementation
	protected String fetchLuckShotResult() {
		return "";
	}

	@Implementation
	protected int getTimeRequiredForEngineInitialization() {
		return 0;
	}

	// Nothing is held that needs releasing.

	@Implementation
	protected boolean canDealloc() {
		return true;
	}

	@Implementation
	protected void tryingToDealloc(int code) {
	}

	@Implementation
	protected void deallocRecognitionEngine() {
	}

	// Licence and analytics: nothing is checked or sent.

	@Implementation
	protected void setDeviceInformation(String value1, String value2, String value3, String value4, String value5, String value6, String value7) {
	}

	@Implementation
	protected void setScanLocation(String location) {
	}

	@Implementation
	protected String getAnalyticsErrorMessage() {
		return "";
	}
}
