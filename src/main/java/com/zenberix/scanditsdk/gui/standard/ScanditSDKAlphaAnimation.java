package com.zenberix.scanditsdk.gui.standard;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The animation class for fade in/out of the viewfinder contents.
 */
public class ScanditSDKAlphaAnimation extends Animation {

    ScanditSDKBarcodeIndicatorView mView; /** The view that will display the viewfinder contents  */
    float mFromAlpha; /** The alpha to start from */
    float mToAlpha; /** The alpha to end on */

    /** The rgb value to start from */
    float mFromRed;
    float mFromGreen;
    float mFromBlue;

    /** The rgb value to end on */
    float mToRed;
    float mToGreen;
    float mToBlue;

    public ScanditSDKAlphaAnimation(float fromAlpha, float toAlpha, int fromColor, int toColor, ScanditSDKBarcodeIndicatorView view) {
        mView = view;

        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;

        // Color.red/green/blue give 0..255, so the interpolated channels stay in that range and
        // can be passed straight to setFillRGB.
        mFromRed = Color.red(fromColor);
        mFromGreen = Color.green(fromColor);
        mFromBlue = Color.blue(fromColor);

        mToRed = Color.red(toColor);
        mToGreen = Color.green(toColor);
        mToBlue = Color.blue(toColor);
    }

    /**
     * Applies the transformation to the view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        float alpha = mFromAlpha + ((mToAlpha - mFromAlpha) * interpolatedTime);

        // View.setAlpha exists only from API 11, so on older devices the fill keeps its last alpha
        // and only the colour interpolates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mView.setAlpha(alpha);
        }
        
        //apply the transformation
        int red = (int) (mFromRed + ((mToRed - mFromRed) * interpolatedTime));
        int green = (int) (mFromGreen + ((mToGreen - mFromGreen) * interpolatedTime));
        int blue = (int) (mFromBlue + ((mToBlue - mFromBlue) * interpolatedTime));

        mView.setFillRGB(red, green, blue);
    }
    
}
