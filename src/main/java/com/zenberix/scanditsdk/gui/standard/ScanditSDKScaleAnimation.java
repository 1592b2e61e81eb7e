package com.zenberix.scanditsdk.gui.standard;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The scale animation class for scanning indicator
 */
public class ScanditSDKScaleAnimation extends Animation {
    
    ScanditSDKBarcodeIndicatorView mView; /** The view that will display the viewfinder contents  */
    int mFromWidth; /** The absolute width for the viewfinder */
    int mFromHeight; /** The absolute height for the viewfinder */

    int mToWidth; /** The new absolute width for the viewfinder */
    int mToHeight; /** The new absolute height for the viewfinder  */
    
    /**
     * Inflate the animation
     */
    public ScanditSDKScaleAnimation(int fromWidth, int fromHeight, int toWidth, int toHeight, ScanditSDKBarcodeIndicatorView view) {
        mView = view;
        
        mFromWidth = fromWidth;
        mFromHeight = fromHeight;
        
        mToWidth = toWidth;
        mToHeight = toHeight;
    }
    
    /**
     * Apply the animation to the view
     */
    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation t) {

        //calculate the absolute size
        int width = (int) (mFromWidth + ((mToWidth - mFromWidth)* interpolatedTime));
        int height = (int) (mFromHeight + ((mToHeight - mFromHeight)* interpolatedTime));

        mView.setSize(width, height);
    }

}
