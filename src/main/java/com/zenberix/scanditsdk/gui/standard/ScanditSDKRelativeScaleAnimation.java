package com.zenberix.scanditsdk.gui.standard;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The scale animation class for scanning indicator
 */
public class ScanditSDKRelativeScaleAnimation extends Animation {
    
    ScanditSDKBarcodeIndicatorView mView; /** The view that will display the viewfinder contents  */
    float mFromRelativeWidth; /** The relative width for the viewfinder */
    float mFromRelativeHeight; /** The relative height for the viewfinder */

    float mToRelativeWidth; /** The new relative width for the viewfinder */
    float mToRelativeHeight; /** The new relative height for the viewfinder  */
    
    /**
     * Inflate the animation
     */
    public ScanditSDKRelativeScaleAnimation(float fromRelativeWidth, float fromRelativeHeight, float toRelativeWidth, float toRelativeHeight, ScanditSDKBarcodeIndicatorView view) {
        mView = view;
        
        mFromRelativeWidth = fromRelativeWidth;
        mFromRelativeHeight = fromRelativeHeight;
        
        mToRelativeWidth = toRelativeWidth;
        mToRelativeHeight = toRelativeHeight;
    }
    
    /**
     * Apply the animation to the view
     */
    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation t) {

        //calculate the relative size
        float relWidth = mFromRelativeWidth + ((mToRelativeWidth - mFromRelativeWidth) * interpolatedTime);
        float relHeight = mFromRelativeHeight + ((mToRelativeHeight - mFromRelativeHeight) * interpolatedTime);
        
        // The view multiplies these factors by its absolute size when drawing, so 1.0 means full
        // size.
        mView.setRelativeSize(relWidth, relHeight);
    }

}
