package com.zenberix.scanditsdk.gui.standard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenberix.scanditsdk.ScanditSDKGlobals;

public class ScanditSDKBarcodeIndicatorView extends View {

    private Paint mBorderPaint; /** The paint object for drawing the border */
    private Paint mFillPaint; /** The paint object for drawing the fill */
    private int mBorderR, mBorderG, mBorderB; /** The RGB values for the border */
    private int mFillR, mFillG, mFillB; /** The RGB values for the fill */
    private float mAlpha; /** The alpha for the mFillPaint */
    private float mRotation; /** The rotation in degrees to draw the indicator */
    private int mX, mY; /** The location to draw the indicator centered at */
    private int mWidth, mHeight; /** The (absolute) dimensions of the indicator */
    private float mRelativeWidth, mRelativeHeight; /** The relative dimensions of the indicator (used for correct scaling) */
    
    /**
     * Constructors
     */
    public ScanditSDKBarcodeIndicatorView(Context context) {
        super(context);
        
        init(context);
    }
    public ScanditSDKBarcodeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
    }
    public ScanditSDKBarcodeIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context);
    }
    
    /**
     * Initialize the instances objects and basic properties
     */
    private void init(Context context) {
        //default sizes
        mWidth = 0;
        mHeight = 0;
        
        //default rotation
        mRotation = 0;
        
        //default alpha
        mAlpha = 0;
        
        //default border rgb values
        mBorderR = 255;
        mBorderG = 255;
        mBorderB = 255;
        
        //default fill rgb values
        mFillR = 57;
        mFillG = 193;
        mFillB = 205;
        
        //initialize the paint objects
        mBorderPaint = new Paint();
        mBorderPaint.setARGB(255, mBorderR, mBorderG, mBorderB);
        mBorderPaint.setStrokeWidth(ScanditSDKGlobals.pxFromDp(context, 2));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setFilterBitmap(true);
        
        mFillPaint = new Paint();
        mFillPaint.setARGB(255, mFillR, mFillG, mFillB);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setFilterBitmap(true);
    }
    
    /**
     * Sets the thickness of the border in pixels
     * @param width
     */
    public void setStrokeWidth(int width) {
        mBorderPaint.setStrokeWidth(width);
        
        invalidate();
    }
    
    /**
     * Sets the size of the indicator in pixels.
     * @param width
     * @param height
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        
        invalidate();
    }
    
    /**
     * Sets the relative size of the indicator.
     * @param width
     * @param height
     */
    public void setRelativeSize(float width, float height) {
        mRelativeWidth = width;
        mRelativeHeight = height;
        
        invalidate();
    }
    
    /**
     * Sets the rotation of the indicator view.
     * @param rotation in degrees
     */
    @Override
    public void setRotation(float rotation) {
        mRotation = rotation;
        
        invalidate();
    }
    
    /**
     * Sets the location of the center of mass of the target to animate to
     * @param x
     * @param y
     */
    public void setLocation(int x, int y) {
        mX = x;
        mY = y;
        
        invalidate();
    }
    
    /**
     * Sets the alpha of the fill paint
     * @param alpha
     */
    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
        
        invalidate();
    }
    
    /**
     * Sets the rgb values of the mBorderPaint
     * @param r
     * @param g
     * @param b
     */
    public void setBorderRGB(int r, int g, int b) {
        mBorderR = r;
        mBorderG = g;
        mBorderB = b;
        
        invalidate();
    }
    
    /**
     * Sets the rgb values of the mFillPaint
     * @param r
     * @param g
     * @param b
     */
    public void setFillRGB(int r, int g, int b) {
        mFillR = r;
        mFillG = g;
        mFillB = b;
        
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        //create a rect
        RectF fillRect = new RectF();
        RectF borderRect = new RectF();
        
        //the indicator should have a width and height that is proportional to mRelativeWidth and mRelativeHeight
        int indicatorWidth = (int)(mRelativeWidth * mWidth);
        int indicatorHeight = (int)(mRelativeHeight * mHeight);
        
        //set the coordinates of the rect relative to the location of the target
        fillRect.set(mX - indicatorWidth/2 + 2, mY - indicatorHeight/2 + 2, mX + indicatorWidth/2 - 2, mY + indicatorHeight/2 - 2);
        borderRect.set(mX - indicatorWidth/2, mY - indicatorHeight/2, mX + indicatorWidth / 2, mY + indicatorHeight / 2);
        
        //rotate
        canvas.rotate(mRotation, mX, mY);
        
        //re-RGB the paint objects
        mFillPaint.setARGB(255, mFillR, mFillG, mFillB);
        // setAlpha runs after setARGB, since setARGB would overwrite the alpha with 255; mAlpha
        // 0.5 gives (int)127.5 = 127.
        mFillPaint.setAlpha((int)(255 * mAlpha));
        mBorderPaint.setARGB(255, mBorderR, mBorderG, mBorderB);
        
        //draw the rect
        canvas.drawRoundRect(fillRect, mBorderPaint.getStrokeWidth()*2, mBorderPaint.getStrokeWidth()*2.5f, mFillPaint);
        canvas.drawRoundRect(borderRect, mBorderPaint.getStrokeWidth()*2, mBorderPaint.getStrokeWidth()*2.5f, mBorderPaint);
    }
}
