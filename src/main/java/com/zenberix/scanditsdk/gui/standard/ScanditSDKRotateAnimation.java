package com.zenberix.scanditsdk.gui.standard;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The rotate animation class for scanning indicator
 */
public class ScanditSDKRotateAnimation extends Animation {

    ScanditSDKBarcodeIndicatorView mView; /** The view that will display the viewfinder contents  */
    float mFromDegrees;/** The degree to start rotation */
    float mToDegrees; /** The degree to end rotation */
    
    /**
     * Inflate the animation
     */
    public ScanditSDKRotateAnimation(float fromDegrees, float toDegrees, ScanditSDKBarcodeIndicatorView view) {
        mView = view;
        
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
    }
    
    /**
     * Apply the animation to the view
     */
    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation t) {
        
        //calculate the newDegrees
        float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
        mView.setRotation(degrees);
    }

}
