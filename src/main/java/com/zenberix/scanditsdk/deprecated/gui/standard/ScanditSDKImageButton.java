/*
 * Draws an image as a button, scaling the bitmap once so it fits inside the button's bounds with
 * its aspect ratio kept. It carries the same current-toward-target colour fade as the text button,
 * but render uses the colours only to decide whether to draw: the bitmap is drawn while either
 * current alpha is non-zero, and the colours are not passed to the drawing call. isWithin
 * hit-tests a point against the bounds.
 */
package com.zenberix.scanditsdk.deprecated.gui.standard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zenberix.scanditsdk.deprecated.gui.ScanditSDKView;

public class ScanditSDKImageButton {

    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    private int mTargetContentColor;
    private int mTargetBackgroundColor;
    private int mCurrentContentColor;
    private int mCurrentBackgroundColor;
    private Bitmap mImage;

    /**
     * Width and height must be stored before setImage runs, because the scaling reads them. Only
     * the current colours are set here, and the targets keep their int default of 0, so fadeColors
     * moves the current colours toward fully transparent black until the targets are set.
     */
    public ScanditSDKImageButton(int x, int y, int width, int height, Bitmap image) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        setImage(image);

        mCurrentContentColor = Color.argb(255, 255, 255, 255);
        mCurrentBackgroundColor = Color.argb(150, 0, 0, 0);
    }

    /**
     * Uses the same halving fade as the text button: each channel moves half its distance to the
     * target, truncated toward zero, and snaps once all channels are within 1. It returns true
     * while either colour was off target on entry.
     */
    public boolean fadeColors() {
        boolean changed = false;
        if (mTargetContentColor != mCurrentContentColor) {
            changed = true;
            int targetR = Color.red(mTargetContentColor);
            int targetG = Color.green(mTargetContentColor);
            int targetB = Color.blue(mTargetContentColor);
            int targetA = Color.alpha(mTargetContentColor);
            int currentR = Color.red(mCurrentContentColor);
            int currentG = Color.green(mCurrentContentColor);
            int currentB = Color.blue(mCurrentContentColor);
            int currentA = Color.alpha(mCurrentContentColor);
            int diffR = (targetR - currentR);
            int diffG = (targetG - currentG);
            int diffB = (targetB - currentB);
            int diffA = (targetA - currentA);
            if (Math.abs(diffR) <= 1 && Math.abs(diffG) <= 1 && Math.abs(diffB) <= 1 && Math.abs(diffA) <= 1) {
                mCurrentContentColor = mTargetContentColor;
            } else {
                int newCurrentR = (currentR + diffR / 2);
                int newCurrentG = (currentG + diffG / 2);
                int newCurrentB = (currentB + diffB / 2);
                int newCurrentA = (currentA + diffA / 2);
                mCurrentContentColor = Color.argb(newCurrentA, newCurrentR, newCurrentG, newCurrentB);
            }
        }

        if (mTargetBackgroundColor != mCurrentBackgroundColor) {
            changed = true;
            int targetR = Color.red(mTargetBackgroundColor);
            int targetG = Color.green(mTargetBackgroundColor);
            int targetB = Color.blue(mTargetBackgroundColor);
            int targetA = Color.alpha(mTargetBackgroundColor);
            int currentR = Color.red(mCurrentBackgroundColor);
            int currentG = Color.green(mCurrentBackgroundColor);
            int currentB = Color.blue(mCurrentBackgroundColor);
            int currentA = Color.alpha(mCurrentBackgroundColor);
            int diffR = (targetR - currentR);
            int diffG = (targetG - currentG);
            int diffB = (targetB - currentB);
            int diffA = (targetA - currentA);
            if (Math.abs(diffR) <= 1 && Math.abs(diffG) <= 1 && Math.abs(diffB) <= 1 && Math.abs(diffA) <= 1) {
                mCurrentBackgroundColor = mTargetBackgroundColor;
            } else {
                int newCurrentR = (currentR + diffR / 2);
                int newCurrentG = (currentG + diffG / 2);
                int newCurrentB = (currentB + diffB / 2);
                int newCurrentA = (currentA + diffA / 2);
                mCurrentBackgroundColor = Color.argb(newCurrentA, newCurrentR, newCurrentG, newCurrentB);
            }
        }

        return changed;
    }

    /**
     * Sets both target alphas to zero and keeps their RGB; render stops drawing once fadeColors
     * has brought both current alphas to 0.
     */
    public void fadeOut() {
        mTargetContentColor = Color.argb(0,
                Color.red(mTargetContentColor),
                Color.green(mTargetContentColor),
                Color.blue(mTargetContentColor));
        mTargetBackgroundColor = Color.argb(0,
                Color.red(mTargetBackgroundColor),
                Color.green(mTargetBackgroundColor),
                Color.blue(mTargetBackgroundColor));
    }

    /**
     * Half-open bounds: a point on the right or bottom edge, at mX + mWidth or mY + mHeight, is
     * outside.
     */
    public boolean isWithin(int x, int y) {
        if (x >= mX && x < mX + mWidth &&
                y >= mY && y < mY + mHeight) {
            return true;
        }
        return false;
    }

    /**
     * Passes the button's position and size to the view; a null image draws nothing even while the
     * colours are visible.
     */
    public void render(Canvas canvasObject, ScanditSDKView scanditSDKView) {
        if (Color.alpha(mCurrentBackgroundColor) != 0 || Color.alpha(mCurrentContentColor) != 0) {
            if (mImage != null) {
                scanditSDKView.drawBitmap(mImage, mX, mY, mWidth, mHeight, true, canvasObject);
            }
        }
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getY() {
        return mY;
    }

    public void setY(int y) {
        mY = y;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getTargetContentColor() {
        return mTargetContentColor;
    }

    /**
     * Setting the targets is what lets fadeColors animate this button; without it, the fade runs
     * toward the zero defaults.
     */
    public void setTargetContentColor(int targetContentColor) {
        mTargetContentColor = targetContentColor;
    }

    public int getTargetBackgroundColor() {
        return mTargetBackgroundColor;
    }

    public void setTargetBackgroundColor(int targetBackgroundColor) {
        mTargetBackgroundColor = targetBackgroundColor;
    }

    public int getCurrentContentColor() {
        return mCurrentContentColor;
    }

    public void setCurrentContentColor(int currentContentColor) {
        mCurrentContentColor = currentContentColor;
    }

    public int getCurrentBackgroundColor() {
        return mCurrentBackgroundColor;
    }

    public void setCurrentBackgroundColor(int currentBackgroundColor) {
        mCurrentBackgroundColor = currentBackgroundColor;
    }

    /**
     * Scales by the smaller of the two ratios so the whole image fits. A 200 x 100 bitmap on a 50
     * x 50 button gives ratios 0.25 and 0.5, so it uses 0.25 and produces 50 x 25. A null image
     * leaves the previous one in place, and later size changes do not rescale the stored bitmap.
     */
    public void setImage(Bitmap image) {
        if (image != null) {
            int origWidth = image.getWidth();
            int origHeight = image.getHeight();
            float scaleWidth = ((float) mWidth) / origWidth;
            float scaleHeight = ((float) mHeight) / origHeight;
            float scalefactor = Math.min(scaleWidth, scaleHeight);
            mImage = Bitmap.createScaledBitmap(image, (int) (origWidth * scalefactor), (int) (origHeight * scalefactor), true);
        }
    }
}
