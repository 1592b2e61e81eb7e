package com.zenberix.scanditsdk.gui.standard;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The translate animation class for scanning indicator
 */
public class ScanditSDKTranslateAnimation extends Animation {
    
    ScanditSDKBarcodeIndicatorView mView; /** The view that will display the viewfinder contents  */
    int mFromX; /** The absolute x for the viewfinder */
    int mFromY; /** The absolute y for the viewfinder */

    int mToX; /** The new absolute x for the viewfinder */
    int mToY; /** The new absolute y for the viewfinder  */
    
    /**
     * Inflate the animation
     */
    public ScanditSDKTranslateAnimation(int fromX, int fromY, int toX, int toY, ScanditSDKBarcodeIndicatorView view) {
        mView = view;
        
        mFromX = fromX;
        mFromY = fromY;
        
        mToX = toX;
        mToY = toY;
    }
    
    /**
     * Apply the animation to the view
     */
    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation t) {

        //calculate the location
        int x = (int) (mFromX + ((mToX - mFromX)* interpolatedTime));
        int y = (int) (mFromY + ((mToY - mFromY)* interpolatedTime)); 
        
        mView.setLocation(x,y);
    }

}
