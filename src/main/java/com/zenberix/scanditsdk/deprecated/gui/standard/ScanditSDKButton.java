/*
 * Draws a rectangular button with an optional text label whose label and background colours
 * animate from current toward target values. Calling fadeColors repeatedly until it returns false
 * steps the animation, render paints the current colours through ScanditSDKView, and fadeOut
 * retargets both colours to transparent so the same loop fades the button away. isWithin hit-tests
 * a point against the bounds, which the setters may change at any time.
 */
package com.zenberix.scanditsdk.deprecated.gui.standard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.zenberix.scanditsdk.deprecated.gui.ScanditSDKView;

import java.util.ArrayList;

public class ScanditSDKButton {

    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;
    private String mContent;

    /**
     * fadeColors moves each current colour toward its target, and render paints only the current
     * ones; all four are packed ARGB ints.
     */
    private int mTargetContentColor;
    private int mTargetBackgroundColor;
    private int mCurrentContentColor;
    private int mCurrentBackgroundColor;

    private int mFontSize;
    private boolean mWrap;

    public ScanditSDKButton(int x, int y, int width, int height, String content, int fontSize, boolean wrap) {

        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mContent = content;
        mFontSize = fontSize;
        mWrap = wrap;

        // Targets are opaque white text on black at alpha 150, but the current colours start fully
        // transparent, so a new button fades in as fadeColors is called.
        mTargetContentColor = Color.argb(255, 255, 255, 255);
        mTargetBackgroundColor = Color.argb(150, 0, 0, 0);

        mCurrentContentColor = Color.argb(0, 255, 255, 255);
        mCurrentBackgroundColor = Color.argb(0, 0, 0, 0);

    }

    /**
     * Halves each channel's distance to its target and returns true if either colour was off
     * target on entry. Integer division truncates toward zero, so once every channel is within 1
     * the colour snaps to the target. Content alpha going from 0 toward 255 steps through 127,
     * 191, 223, 239, 247, 251, 253 and 254, then reaches 255 on the ninth call; the tenth call
     * returns false.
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
            // Without this snap, a difference of 1 would halve to 0 and the colour would never
            // reach its target.
            if (Math.abs(diffR) <= 1 && Math.abs(diffG) <= 1 && Math.abs(diffB) <= 1 && Math.abs(diffA) <= 1) {
                mCurrentContentColor = mTargetContentColor;
            } else {
                // Negative differences also truncate toward zero, so fading down works the same
                // way: alpha 150 toward 0 goes 75, 38, 19.
                int newCurrentR = (currentR + diffR / 2);
                int newCurrentG = (currentG + diffG / 2);
                int newCurrentB = (currentB + diffB / 2);
                int newCurrentA = (currentA + diffA / 2);
                mCurrentContentColor = Color.argb(newCurrentA, newCurrentR, newCurrentG, newCurrentB);
            }
        }

        // The background takes the same steps on its own; from the initial state its alpha goes
        // 75, 112, 131, 140, 145, 147, 148, 149, then 150.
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
     * Keeps both targets' RGB and sets their alpha to zero; the current colours change only
     * through later fadeColors calls.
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
     * Half-open bounds: with mX 10 and mWidth 20, x from 10 through 29 is inside and 30 is not.
     */
    public boolean isWithin(int x, int y) {
        if (x >= mX && x < mX + mWidth &&
                y >= mY && y < mY + mHeight) {
            return true;
        }
        return false;
    }

    /**
     * Skips all drawing once both current alphas are 0. Otherwise it fills the background, then
     * draws the label centred, either as one line or, with mWrap set, as several lines stacked
     * around the vertical centre.
     */
    public void render(Canvas canvasObject, ScanditSDKView scanditSDKView) {
        if (Color.alpha(mCurrentBackgroundColor) != 0 || Color.alpha(mCurrentContentColor) != 0) {
            scanditSDKView.drawRectangle(mX, mY, mX + mWidth, mY + mHeight, 0, mCurrentBackgroundColor, true, canvasObject);

            if (mContent != null) {
                if (!mWrap) {
                    scanditSDKView.drawText(mContent, mX + mWidth / 2, mY + mHeight / 2, true, mFontSize, 0, mCurrentContentColor, true, canvasObject);
                } else {
                    ArrayList<String> lines = new ArrayList<String>();
                    Paint textPaint = new Paint();
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setTextSize(mFontSize);
                    textPaint.setAntiAlias(true);
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(mContent, 0, mContent.length(), bounds);
                    // Estimates characters per line from the whole label's measured width. A
                    // 40-character label measuring 400 px on a 200 px button gives 40 / (2.0 *
                    // 1.1) = 18.18, so 18. The factor 1.1 makes lines slightly shorter than a pure
                    // proportional split.
                    int lineLength = (int) (mContent.length() / (((double) bounds.width() / (double) mWidth) * 1.1));

                    // Split content in lines with max. length lineLength
                    String[] words = mContent.split("[ ]");
                    // Each pass either flushes the current line without consuming a word, or
                    // appends the next word and advances. Splitting on single spaces means
                    // consecutive spaces give empty words.
                    int currentWord = 0;
                    String line = "";
                    while (currentWord < words.length) {
                        // Requiring a non-empty line lets a word longer than lineLength sit alone
                        // on a line; otherwise such a word would be flushed forever without
                        // advancing.
                        if (line.length() > 0 && line.length() + words[currentWord].length() + 1 > lineLength) {
                            lines.add(line);
                            Log.e("ScanditSDK", "line: " + line + " " + words[currentWord].length() + " " + lineLength);
                            line = "";
                        } else {
                            if (line == "") {
                                line += words[currentWord];
                            } else {
                                line += " " + words[currentWord];
                            }
                            currentWord++;
                            // The final line is added here because the loop ends as soon as the
                            // last word is consumed.
                            if (currentWord == words.length) {
                                lines.add(line);
                            }
                        }
                    }

                    // Render lines to screen
                    int lineHeight = (int) (1.3 * bounds.height());
                    // Line height is 1.3 times the height of the whole label's bounds. Integer
                    // division means 1 line starts at the centre, while 2 and 3 lines both start
                    // one line height above it; each line then steps down by lineHeight.
                    int startY = mY + mHeight / 2 - lines.size() / 2 * lineHeight;
                    for (int i = 0; i < lines.size(); i++) {
                        String currentLine = lines.get(i);
                        scanditSDKView.drawText(currentLine, mX + mWidth / 2, startY + i * lineHeight, true, mFontSize, 0, mCurrentContentColor, true, canvasObject);
                    }
                }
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

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getTargetContentColor() {
        return mTargetContentColor;
    }

    /**
     * A new target is approached over the following fadeColors calls, whereas the setCurrent
     * setters jump straight to a colour.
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

    public int getFontSize() {
        return mFontSize;
    }

    /**
     * Font size drives both drawing and, when wrapping, the measurement behind the line breaks, so
     * changing it moves the breaks on the next render.
     */
    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }
}
