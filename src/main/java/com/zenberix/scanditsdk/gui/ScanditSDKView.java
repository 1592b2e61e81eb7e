package com.zenberix.scanditsdk.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.zenberix.scanditsdk.ScanditSDKScanState;

/**
 * Base class for any view to be displayed on top of the continuous camera view.
 * Provides drawing shortcuts on a canvas with origin (0,0) at the top left.
 */
public abstract class ScanditSDKView extends View {
	private boolean mCameraInitialized = false;
	private boolean mCameraRunning = false;

	public ScanditSDKView(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public abstract void didUpdateStatus(ScanditSDKScanState state);

	/**
	 * Given an x point determine the true x location for drawing.
	 */
    public static int realX(int x, int y, int width, int height){
        return x;
    }

 	/**
	 * Given an y point determine the true y location for drawing.
	 */
   public static int realY(int x, int y, int width, int height){
        return y;
    }

	/**
	 * The drawText() shortcut can be used for drawing text onto the canvas.
	 * Returns array of dimensions, width and height of text rectangle.
	 */
	public int[] drawText(String text, int x, int y, boolean centered, int textSize, int rotation, int color, boolean antiAlias, Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setAntiAlias(antiAlias);
		int height = canvas.getHeight();
		int width  = canvas.getWidth();
		int rx = realX(x,y, width, height);
		int ry = realY(x,y, width, height);
		canvas.save();
		// The canvas is rotated about the anchor before the centering offset is applied, so
		// centered text turns around its own middle.
		canvas.rotate(-rotation, rx, ry);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int[] dims = {bounds.width(), bounds.height()};
		// canvas.drawText takes the baseline as y, so adding half the text height centers the text
		// vertically on y.
		if (centered) {
			rx -= dims[0]/2;
			ry += dims[1]/2;
		}

		canvas.drawText(text, rx, ry, paint);
		canvas.restore();
		return dims;
	}

	/**
	 * The drawRectangle() shortcut can be used for drawing a Rectangle
	 * onto the canvas.
	 */
	public void drawRectangle(int x1,int y1, int x2,int y2, int strokeWidth, int color, boolean filled, Canvas canvas) {
		Paint paint = new Paint();
		if (filled) {
			// FILL_AND_STROKE is used only from API 8 on, and older versions fall back to plain
			// FILL.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
			} else {
				paint.setStyle(Paint.Style.FILL);
			}
		} else
		{
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		int height = canvas.getHeight();
		int width  = canvas.getWidth();
		canvas.drawRect(realX(x1,y1, width, height), realY(x1,y1, width, height),
			            realX(x2,y2, width, height), realY(x2,y2, width, height),
				        paint);
	}

	/**
	 * The drawLine() shortcut can be used for drawing a Line onto the
	 * canvas.
	 */
	public void drawLine(int x1,int y1, int x2,int y2, int strokeWidth, int color, boolean antiAlias, Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(antiAlias);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		int height = canvas.getHeight();
		int width  = canvas.getWidth();
		canvas.drawLine(realX(x1,y1, width, height), realY(x1,y1, width, height),
			            realX(x2,y2, width, height), realY(x2,y2, width, height), paint);
	}

	/**
	 * Draws a series of lines in the canvas with one color given points.
	 * The points array must be of the form [x1,y1,x2,y2 ... ,xn,yn]
	 */
	public void drawLines(int[] points, int strokeWidth, int color, boolean antiAlias, Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(antiAlias);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		int height = canvas.getHeight();
		int width  = canvas.getWidth();
		float[] pointsArray  = new float[points.length];
		for (int pi=0; pi<points.length; pi+=2) {
			int x =  points[pi];
			int y =  points[pi+1];
			pointsArray[pi]   = realX(x,y, width, height);
			pointsArray[pi+1] = realY(x,y, width, height);
		}
		canvas.drawLines(pointsArray, paint);
	}

	/**
	 * Draws a path of multiple lines in the canvas with one color given points.
	 * The points array must be of the form [x1,y1,x2,y2 ... ,xn,yn]
	 */
	public void drawPath(int[] points, int strokeWidth, int color, boolean closeLoop, boolean antiAlias, Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(antiAlias);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		drawRawPath(points, closeLoop, canvas, paint);
	}

	/**
	 * Draws a path given points along the passed in paint object.
	 */
	protected void drawRawPath(int[] points, boolean closeLoop, Canvas canvas, Paint paint) {
		int height = canvas.getHeight();
		int width  = canvas.getWidth();
		Path path = new Path();
		path.moveTo(realX(points[0],points[1], width, height),realY(points[0],points[1], width, height));

		for (int pi=2; pi<points.length; pi+=2) {
			int xi =  points[pi];
			int yi =  points[pi+1];
			path.lineTo(realX(xi,yi, width, height),realY(xi,yi, width, height));
		}
		if (closeLoop) {
			path.lineTo(realX(points[0],points[1], width, height),realY(points[0],points[1], width, height));
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * The drawBitmap() shortcut draws a bitmap scaled into the rectangle
	 * at (x,y) with the given width and height.
	 */
	public void drawBitmap(Bitmap bitmap, int x,int y, int width, int height, boolean antiAlias, Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(antiAlias);
		int canvasHeight = canvas.getHeight();
		int canvasWidth  = canvas.getWidth();
		x = realX(x,y, canvasWidth, canvasHeight);
		y = realY(x,y, canvasWidth, canvasHeight);
		canvas.save();
		// A null source rect draws the whole bitmap scaled into the destination rectangle.
		canvas.drawBitmap(bitmap, null, new Rect(x,y, x+width,y+height), paint);
		canvas.restore();
	}

	/**
	 * Converts float values of rgb and alpha all between 0 and 1 into int representation.
	 */
	public int getColor(float r, float g, float b, float a) {
		return Color.argb((int)(a*255), (int)(r*255), (int)(g*255), (int)(b*255));
	}

	/**
	 * These flags are only stored and returned in this class.
	 */
	public void setCameraRunning(boolean mCameraRunning) {
		this.mCameraRunning = mCameraRunning;
	}

	public void setCameraInitialized(boolean mCameraInitialized) {
		this.mCameraInitialized = mCameraInitialized;
	}

	public boolean isCameraInitialized() {
		return mCameraInitialized;
	}

	public boolean isCameraRunning() {
		return mCameraRunning;
	}

	public abstract void resetGUI();
}
