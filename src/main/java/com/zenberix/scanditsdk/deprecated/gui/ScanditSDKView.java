/*
 * Abstract base for a legacy portrait scanning overlay drawn on a plain Android View. Subclasses
 * implement didUpdateStatus, which receives a ScanditSDKScanState, and resetGUI. They draw through
 * helpers that take portrait coordinates and map them onto the canvas with realX and realY:
 * portrait y becomes canvas x, and portrait x is measured up from the canvas bottom. Text and
 * bitmaps get an extra canvas rotation so they line up with the portrait axes. onDraw forwards to
 * View only after setCameraInitialized(true); the camera-running flag is only stored and read
 * back.
 */
package com.zenberix.scanditsdk.deprecated.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.zenberix.scanditsdk.LegacyPortraitScanditSDKBarcodePicker;
import com.zenberix.scanditsdk.ScanditSDKScanState;

public abstract class ScanditSDKView extends View {
	protected LegacyPortraitScanditSDKBarcodePicker mBarcodePicker;
	private boolean mCameraInitialized;
	private boolean mCameraRunning;
	
	abstract public void didUpdateStatus(ScanditSDKScanState scanState);
	
	abstract public void resetGUI();
	
	public ScanditSDKView(Context context, LegacyPortraitScanditSDKBarcodePicker barcodePicker) {
		super(context);
		mBarcodePicker = barcodePicker;
		mCameraInitialized = false;
		mCameraRunning = false;
	}
	
	@Override
	protected void onDraw(Canvas aCanvas) {
		// Until the camera is marked initialized, the base View drawing is skipped.
		if(mCameraInitialized)
			super.onDraw(aCanvas);
	}

	// maps view coordinates onto the rotated canvas
	public static int realX(int x, int y, int height, int width) {
		// Portrait x and width are unused here: point (100, 50) on a canvas 800 high lands at
		// canvas x 50, and realY gives 700.
		return y;
	}
	public static int realY(int x, int y, int height, int width) {
		// Needs the canvas height because portrait x is counted up from the bottom edge.
		return height - x;
	}
	
	/**
	 * Returns the text's measured width and height in pixels. The rotation is a base -90 degrees
	 * minus angle around the mapped anchor, so zero angle runs the text along portrait x.
	 */
	public int[] drawText(String text, int x, int y, boolean centered, int fontSize, int angle, int color, boolean enableAntiAliasing, Canvas aCanvas) {
		Paint textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(color);
		textPaint.setTextSize(fontSize);
		textPaint.setAntiAlias(enableAntiAliasing);
		
		int width = aCanvas.getWidth();
		int height = aCanvas.getHeight();
		
		int rx = realX(x,  y, height, width);
		int ry = realY(x,  y, height, width);
		// save and restore around the rotation keep it from affecting later drawing on the same
		// canvas.
		aCanvas.save();
		aCanvas.rotate(-90 - angle, rx, ry);
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
	
		int[] ret = {bounds.width(), bounds.height()};
		
		// Centering moves the anchor back half the width and down half the height in the rotated
		// frame, so (x, y) becomes the text's centre.
		if (centered){
			rx -= ret[0]/2;
			ry += ret[1]/2;
		}
		
		aCanvas.drawText(text, rx, ry, textPaint);
		
		aCanvas.restore();	
		
		return ret;
	
	}
	
	/**
	 * Both corners are mapped separately, so the rectangle lands on the canvas with its sides
	 * swapped between axes; when filled, FILL_AND_STROKE on Froyo and later widens it by the
	 * border, while older versions use FILL only.
	 */
	public void drawRectangle(int x1, int y1, int x2, int y2, int border, int color, boolean fill, Canvas aCanvas) {
		Paint background = new Paint();
		if (fill) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				background.setStyle(Paint.Style.FILL_AND_STROKE);
			else
				background.setStyle(Paint.Style.FILL);
		}
		else {
			background.setStyle(Paint.Style.STROKE);
		}
		background.setColor(color);
		background.setStrokeWidth(border);
		
		int width = aCanvas.getWidth();
		int height = aCanvas.getHeight();
		
		aCanvas.drawRect(realX(x1, y1, height, width), realY(x1, y1, height, width), realX(x2, y2, height, width), realY(x2, y2, height, width), background);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2, int width, int color, boolean enableAntiAliasing, Canvas aCanvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(enableAntiAliasing);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);
		
		int aWidth = aCanvas.getWidth();
		int height = aCanvas.getHeight();
		
		
		// Both endpoints go through the same mapping, so the segment keeps its portrait length.
		aCanvas.drawLine(realX(x1, y1, height, aWidth), realY(x1, y1, height, aWidth), realX(x2, y2, height, aWidth), realY(x2, y2, height, aWidth), paint);
			
	}
	
	/**
	 * pts holds x,y pairs, and Canvas.drawLines takes each run of four values as one separate
	 * segment, so points pair up as endpoints rather than forming a chain; an odd length throws at
	 * pts[i+1].
	 */
	public void drawLines(int[] pts, int width, int color, boolean enableAntiAliasing, Canvas aCanvas) {
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(enableAntiAliasing);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);
		
		int aCanvasWidth =	aCanvas.getWidth();
		int height = aCanvas.getHeight();
		
		float[] rpts = new float[pts.length];
		for (int i=0; i < pts.length; i=i+2) {
			int x = pts[i];
			int y = pts[i+1];
			
			rpts[i] = realX(x, y, height, aCanvasWidth);
			rpts[i+1] = realY(x, y, height, aCanvasWidth);
		}
		
		aCanvas.drawLines(rpts, paint);
		
	}
	
	/**
	 * Sets a round-jointed stroke paint and hands the point list to drawRawPath.
	 */
	public void drawPath(int[] pts, int width, int color, boolean fill, boolean enableAntiAliasing, Canvas aCanvas) {
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(enableAntiAliasing);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);
		
		drawRawPath(pts, fill, aCanvas, paint);
		
	}
	
	/**
	 * Needs at least one x,y pair and builds a single polyline through all mapped points. With
	 * fill true it adds a segment back to the first point to close the shape; the given paint
	 * decides whether it is stroked or filled.
	 */
	protected void drawRawPath(int[] pts, boolean fill, Canvas aCanvas, Paint background) {
		int aCanvasWidth =	aCanvas.getWidth();
		int aCanvasHeight = aCanvas.getHeight();
		Path aux = new Path();
		
		int x = pts[0];
		int y = pts[1];
		aux.moveTo(realX(x, y, aCanvasHeight, aCanvasWidth), realY(x, y, aCanvasHeight, aCanvasWidth));
		
		for (int i=2; i < pts.length; i=i+2) {
			x = pts[i];
			y = pts[i+1];
			aux.lineTo(realX(x, y, aCanvasHeight, aCanvasWidth), realY(x, y, aCanvasHeight, aCanvasWidth));
		}
		if (fill) {
			x = pts[0];
			y = pts[1];
			aux.lineTo(realX(x, y, aCanvasHeight, aCanvasWidth), realY(x, y, aCanvasHeight, aCanvasWidth));
		}
		aCanvas.drawPath(aux, background);
	}
		
	public void drawBitmap(Bitmap bitmap, int x, int y, int sizeX, int sizeY, boolean enableAntiAliasing, Canvas aCanvas) {
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(enableAntiAliasing);
		int width = aCanvas.getWidth();
		int height = aCanvas.getHeight();
		
		int rx = realX(x, y, height, width);
		int ry = realY(x, y, height, width);
		aCanvas.save();
		// After the -90 degree turn around the mapped point, the bitmap's width runs along
		// portrait x and its height along portrait y; it is scaled into sizeX by sizeY.
		aCanvas.rotate(-90, rx, ry);
		aCanvas.drawBitmap(bitmap, null, new Rect(rx, ry, rx+sizeX, ry+sizeY), bitmapPaint);
		aCanvas.restore();
	}

	/**
	 * Each channel in 0..1 is scaled to 0..255 and truncated, so 0.5 gives 127 and 1.0 gives 255.
	 */
	public int getColor(float r, float g, float b, float alpha) {
		return Color.argb((int)(alpha * 255), (int)(r * 255), (int)(g * 255), (int)(b * 255));
	}

	public void setCameraRunning(boolean cameraRunning) {
		mCameraRunning = cameraRunning;
	}

	public void setCameraInitialized(boolean cameraInitialized) {
		mCameraInitialized = cameraInitialized;
	}

	public boolean isCameraInitialized() {
		return mCameraInitialized;
	}

	public boolean isCameraRunning() {
		return mCameraRunning;
	}
}
