/*
 * Holds the four corner points of a roughly located barcode in view coordinates, along with its
 * angle, side lengths, likelihood and a main-barcode flag. The full constructor takes an
 * eight-value corner array from the camera frame and scales each value by xscale or yscale. It
 * then swaps or flips axes according to the preview rotation read from the shared
 * ScanditSDKGlobals instance, and can mirror the result. Plain setters let callers fill in or
 * overwrite any value afterwards; only setAngle changes the value it is given.
 */
package com.zenberix.scanditsdk;

import android.content.Context;

public class ScanditSDKRoughCode {
	private int mLongSide;
	private int mShortSide;
	private int mX0;
	private int mY0;
	private int mX1;
	private int mY1;
	private int mX2;
	private int mY2;
	private int mX3;
	private int mY3;
	private double mAngle;
	private int mLikelihood;
	/**
	 * Starts false in both constructors, so only setIsMainBarcode can raise it.
	 */
	private boolean mIsMainBarcode;
	
	public ScanditSDKRoughCode()
	{
		mIsMainBarcode = false;
	}
	
	/**
	 * coordinates must hold at least eight values as x,y pairs for corners 0 to 3, or indexing
	 * throws ArrayIndexOutOfBoundsException; width and height are the extents that flipped values
	 * are measured back from.
	 */
	public ScanditSDKRoughCode(Context context, int[] coordinates, int width, int height, float xscale, float yscale, boolean mirrored, boolean useCameraFrame)
	{
		mIsMainBarcode = false;
		
		// scale the corner points and place them according to the preview rotation
		if(ScanditSDKGlobals.getInstance(context).getPreviewRotation() == 90)
		{
			// At 90 degrees the axes are kept and only scaled, e.g. frame point (100, 40) with
			// xscale 2 and yscale 1.5 becomes (200, 60).
			mX0=(int)(coordinates[0]*xscale);
			mY0=(int)(coordinates[1]*yscale);
			mX1=(int)(coordinates[2]*xscale);
			mY1=(int)(coordinates[3]*yscale);
			mX2=(int)(coordinates[4]*xscale);
			mY2=(int)(coordinates[5]*yscale);
			mX3=(int)(coordinates[6]*xscale);
			mY3=(int)(coordinates[7]*yscale);
		}
		else if(ScanditSDKGlobals.getInstance(context).getPreviewRotation() == 0)
		{
			// At 0 degrees the axes swap: scaled frame y becomes x, and scaled frame x is counted
			// back from height, e.g. (100, 40), xscale 2, yscale 1.5, height 800 gives (60, 600).
			mX0=(int)(coordinates[1]*yscale);
			mY0=(int)(height-(coordinates[0]*xscale));
			mX1=(int)(coordinates[3]*yscale);
			mY1=(int)(height-(coordinates[2]*xscale));
			mX2=(int)(coordinates[5]*yscale);
			mY2=(int)(height-(coordinates[4]*xscale));
			mX3=(int)(coordinates[7]*yscale);
			mY3=(int)(height-(coordinates[6]*xscale)); 	
		}
 		else if(ScanditSDKGlobals.getInstance(context).getPreviewRotation() == 180)
		{
			// At 180 degrees the axes swap the other way: scaled frame y is counted back from
			// width and scaled frame x becomes y.
			mX0= (int)(width -(coordinates[1]*yscale));
			mY0= (int)(coordinates[0]*xscale);
			mX1= (int)(width -(coordinates[3]*yscale));
			mY1= (int)(coordinates[2]*xscale);
			mX2= (int)(width -(coordinates[5]*yscale));
			mY2= (int)(coordinates[4]*xscale);
			mX3= (int)(width -(coordinates[7]*yscale));
			mY3= (int)(coordinates[6]*xscale);
		}
		else
		{
			// Any other rotation value, such as 270, keeps the axes but flips both, a half turn of
			// the 90 case.
			mX0= (int)(width -(coordinates[0]*xscale));
			mY0= (int)(height-(coordinates[1]*yscale));
			mX1= (int)(width -(coordinates[2]*xscale));
			mY1= (int)(height-(coordinates[3]*yscale));
			mX2= (int)(width -(coordinates[4]*xscale));
			mY2= (int)(height-(coordinates[5]*yscale));
			mX3= (int)(width -(coordinates[6]*xscale));
			mY3= (int)(height-(coordinates[7]*yscale));
		}
		// Mirroring flips x against width for rotations other than 90 and 270 and flips y against
		// height for those two; e.g. at 0 degrees with width 480, x 60 becomes 420.
		if(mirrored)
		{
			ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(context);
			if (globals.getPreviewRotation() != 90 && globals.getPreviewRotation() != 270) {
				mX0 = width-mX0;
				mX1 = width-mX1;
				mX2 = width-mX2;
				mX3 = width-mX3;
			} else {
				mY0 = height-mY0;
				mY1 = height-mY1;
				mY2 = height-mY2;
				mY3 = height-mY3;
			}
		}
	}
	
	/**
	 * Has an empty body, so the corners stay unchanged for any portraitOffset.
	 */
	public void adjustAccordingToStaticViewfinder(int portraitOffset)
	{
	}
	
	public int getX0() {
		return mX0;
	}

	public void setX0(int x0) {
		mX0 = x0;
	}

	public int getY0() {
		return mY0;
	}

	public void setY0(int y0) {
		mY0 = y0;
	}

	public int getX1() {
		return mX1;
	}

	public void setX1(int x1) {
		mX1 = x1;
	}

	public int getY1() {
		return mY1;
	}

	public void setY1(int y1) {
		mY1 = y1;
	}

	public int getX2() {
		return mX2;
	}

	public void setX2(int x2) {
		mX2 = x2;
	}

	public int getY2() {
		return mY2;
	}

	public void setY2(int y2) {
		mY2 = y2;
	}

	public int getX3() {
		return mX3;
	}

	public void setX3(int x3) {
		mX3 = x3;
	}

	public int getY3() {
		return mY3;
	}

	public void setY3(int y3) {
		mY3 = y3;
	}
	
	public double getAngle() {
		return mAngle;
	}

	/**
	 * Snaps the angle: values strictly between -0.14 and 0.14 become 0, and values below -1.45 or
	 * above 1.45 become PI/2 (about 1.571). For example, 0.1 gives 0, -1.5 gives positive PI/2,
	 * and 0.5 is kept.
	 */
	public void setAngle(double mAngle) {
		this.mAngle = mAngle;
		if(this.mAngle < 0.14 && this.mAngle > -0.14)
			this.mAngle = 0;
		else if (this.mAngle < -1.45 || this.mAngle > 1.45)
			this.mAngle = Math.PI/2;
	}

	public int getLikelihood() {
		return mLikelihood;
	}

	public void setLikelihood(int mLikelihood) {
		this.mLikelihood = mLikelihood;
	}

	public int getShortSide() {
		return mShortSide;
	}

	public void setShortSide(int mShortSide) {
		this.mShortSide = mShortSide;
	}

	public int getLongSide() {
		return mLongSide;
	}

	public void setLongSide(int mLongSide) {
		this.mLongSide = mLongSide;
	}
	
	public boolean isMainBarcode() {
		return mIsMainBarcode;
	}

	public void setIsMainBarcode(boolean isMainBarcode) {
		this.mIsMainBarcode = isMainBarcode;
	}
}
