package com.zenberix.scanditsdk.gui.standard;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.ScanditSDKGlobals;

public class ScanditSDKBarcodeIndicator extends RelativeLayout {

    private ScanditSDKBarcodeIndicatorView mIndicatorChild; /** The view that actually draws the box, this is static throughout the lifetime of the owning class */
    private RelativeLayout mIndicator; /** The layout that is animated and holds the mIndicatorChild */
    
    private int defaultCount = 0; /** The number of default (no targets) frames that have passed since  the last target frame */
    
    /** Target location */
    private int targetX;
    private int targetY;
    
    /** Target size */
    private int targetWidth;
    private int targetHeight;
    
    /** Target rotation */
    private double targetRotation;
    
    /** Target likelihood */
    private int targetLikelihood = 0;
    
    /** Animation state */
    private boolean isAnimating = false;
    private boolean fadedIn = false;
    
    /** Animation parameters */
    private static final long sAnimationDuration = 25;
    private static final float sRatioOfDistancePerAnimation = 0.75f/1.0f;

    /** Current location */
    private int curX;
    private int curY;
    
    /** Current size */
    private int curWidth;
    private int curHeight;
    
    /** Current rotation */
    private double curRotation;
    
    //constructor
    public ScanditSDKBarcodeIndicator(Context context) {
        super(context);

        //create the indicator view
        mIndicatorChild = new ScanditSDKBarcodeIndicatorView(context);
        
        //create the indicator layout and add the view to it
        mIndicator = new RelativeLayout(context);
        mIndicator.addView(mIndicatorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        //add the indicator layout as a child of ourself
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //if we don't draw the view finder at all don't let the view layer
        //draw it
        if(!ScanditSDKGlobals.getInstance(context).getDrawViewfinder()){
            mIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Reset the sizing and location of ourselves. Gets called whenever the window focus changes
     */
    @Override @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());

        //set the target size and location
        targetWidth = globals.getViewfinderWidthForView(this.getWidth(), this.getHeight());
        targetHeight = globals.getViewfinderHeightForView(this.getWidth(), this.getHeight());
        targetX = (int) (getWidth() * globals.getScanningHotSpotX());
        targetY = (int) (getHeight() * globals.getScanningHotSpotY());
        
        //set target rotation
        targetRotation = 0.0;
        
        //set the current size and location
        curWidth = targetWidth;
        curHeight = targetHeight;
        curX = targetX;
        curY = targetY;
        
        //set the current rotation
        curRotation = 0.0;
        
        //apply the current state to the view
        mIndicatorChild.setSize(curWidth, curHeight);
        // View.setRotation exists only from API 11; the indicator stays unrotated on older
        // versions.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mIndicatorChild.setRotation((float) Math.toDegrees(curRotation));
        }
        mIndicatorChild.setLocation(curX, curY);
        
        //if we are currently animating, stop and re-animate
        if(isAnimating) {
            // Restarting applies the new targets and recreates the animation loops, which were
            // built against the old size.
            stop();
            start();
        }
    }
    
    /**
     * Start the animation 
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public void start() {
        forceDefault();
        
        //set the starting position and size
        jumpToTarget(false);
        
        //force a UI update
        mIndicatorChild.setSize(curWidth, curHeight);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mIndicatorChild.setRotation((float) Math.toDegrees(curRotation));
        }
        mIndicatorChild.setLocation(curX, curY);
        
        //run the pulse animation
        pulse();

        //run the move animation
        move(true, true);
        
        //record the fact that we have started animating
        isAnimating = true;
    }
    
    /**
     * Stop the currently animating animation
     */
    public void stop() {
        mIndicator.clearAnimation();
        mIndicatorChild.clearAnimation();
        
        //record the fact that we have stopped animating
        isAnimating = false;
    }
    
    /**
     * Animate the target view
     */
    private void pulse() {
        // From and to are both 1.0, so this only pins the relative size at 1.0 each frame; without
        // it the view's relative size stays 0 and onDraw draws nothing.
        ScanditSDKRelativeScaleAnimation anim = new ScanditSDKRelativeScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, mIndicatorChild);
        anim.setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        // One repeat in REVERSE mode plays forward then back, so each cycle runs 4000 ms before
        // onAnimationEnd restarts it.
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pulse reschedules itself forever; only clearAnimation on mIndicatorChild, as
                // in stop or jumpToTarget, ends the loop.
                pulse();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        
        mIndicatorChild.startAnimation(anim);
    }
    
    /**
     * Animate the translation/size/rotation of the view.
     * @param scale whether to animate scale changes or not
     * @param rotate whether to animate rotation changes or not
     */
    private void move(boolean scale, boolean rotate) {
        //only show the indicator if the viewfinder should be drawn
        if(!ScanditSDKGlobals.getInstance(getContext()).getDrawViewfinder()){
            mIndicator.setVisibility(View.GONE);
        }else{
            mIndicator.setVisibility(View.VISIBLE);
        }

        //combine the animations in a set
        AnimationSet set = new AnimationSet(false);

        //create a translate animation
        int xToAdd = (int)((targetX - curX) * sRatioOfDistancePerAnimation);
        if(targetX == curX){
        	xToAdd = 0;
        }
        int yToAdd = (int)((targetY - curY) * sRatioOfDistancePerAnimation);
        if(targetY == curY){
        	yToAdd = 0;
        }
        ScanditSDKTranslateAnimation translateAnim = new ScanditSDKTranslateAnimation(curX, curY, curX + xToAdd, curY + yToAdd, mIndicatorChild);
        translateAnim.setDuration(sAnimationDuration);
        translateAnim.setInterpolator(new LinearInterpolator());
        
        //apply the changes to the current location parameters
        curX = curX + xToAdd;
        curY = curY + yToAdd;
        
        //create a scale animation
        int widthToAdd = (int)((targetWidth - curWidth) * sRatioOfDistancePerAnimation);
        if(targetWidth == curWidth){
        	widthToAdd = targetWidth;
        }else{
        	widthToAdd = curWidth + widthToAdd;
        }
        int heightToAdd = (int)((targetHeight - curHeight) * sRatioOfDistancePerAnimation);
        if(targetHeight == curHeight){
        	heightToAdd = targetHeight;
        }else{
        	heightToAdd = curHeight + heightToAdd;
        }
        ScanditSDKScaleAnimation scaleAnim = new ScanditSDKScaleAnimation(curWidth, curHeight, widthToAdd, heightToAdd, mIndicatorChild);
        scaleAnim.setDuration(sAnimationDuration);
        scaleAnim.setInterpolator(new LinearInterpolator());
        
        //apply the changes to the current size parameters
        curWidth = widthToAdd;
        curHeight = heightToAdd;
        
        //create a rotation animation
        double sum = Math.abs(targetRotation - curRotation);
        double switchAxisSum1 = Math.abs(targetRotation + Math.PI - curRotation);
        double switchAxisSum2 = Math.abs(targetRotation - Math.PI - curRotation);
        double minSum = Math.min(sum, Math.min(switchAxisSum1, switchAxisSum2));
        double remainingDifference = minSum;
        // The sign is needed here, which minSum lacks, so the matching signed difference is
        // recomputed; a tie prefers the direct path.
        if(minSum == sum) {
            remainingDifference = targetRotation - curRotation;
        }else if(minSum == switchAxisSum1){
            remainingDifference = targetRotation + Math.PI - curRotation;
        }else if(minSum == switchAxisSum2){
            remainingDifference = targetRotation - Math.PI - curRotation;
        }
        double newRotation = curRotation + sRatioOfDistancePerAnimation * remainingDifference;
        
        //correct for the axis switch
        if(newRotation > Math.PI/2) {
            newRotation -= Math.PI;
        }else if(newRotation < -Math.PI/2) {
            newRotation += Math.PI;
        }
        ScanditSDKRotateAnimation rotateAnim = new ScanditSDKRotateAnimation((float)Math.toDegrees(curRotation), (float)Math.toDegrees(newRotation), mIndicatorChild);
        rotateAnim.setDuration(sAnimationDuration);
        rotateAnim.setInterpolator(new LinearInterpolator());
        
        //apply the changes to current rotation
        curRotation = newRotation;

        //combine the animations
        set.addAnimation(translateAnim);
        // When scale or rotate is false, cur size and rotation still advance, so the view jumps to
        // them at the next jumpToTarget or pulse rather than easing there.
        if(scale) set.addAnimation(scaleAnim);
        if(rotate) set.addAnimation(rotateAnim);
        set.setInterpolator(new LinearInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Copies the parameter into a local so the flag can be raised without changing the
                // captured parameter.
                boolean animateRotation = rotate;
                if(targetRotation == 0.0){
                    animateRotation = true;
                }//always animate the rotation once the target rotation is reset
                // Each 25 ms set schedules the next, making an endless follow loop; stop or
                // jumpToTarget ends it by clearing mIndicator's animation.
                move(scale, animateRotation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
            
        });
        
        mIndicator.startAnimation(set);
    }
    
    /** Setters to change the target of the animation */
    
    /**
     * Set the location to animate to.
     * @param x
     * @param y
     */
    public void setTargetLocation(int x, int y) {
        targetX = x;
        targetY = y;
        // Any new target resets the no-target counter, so goToDefault needs three more empty
        // frames before snapping back.
        defaultCount = 0;
    }
    
    /**
     * Set the size to animate to.
     * @param width
     * @param height
     */
    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        defaultCount = 0;
    }
    
    /**
     * Set the rotation to animate to.
     * @param rotation
     */
    public void setTargetRotation(double rotation) {
        // Unlike location and size, a rotation update leaves defaultCount as it is.
        targetRotation = rotation;
    }
    
    /**
     * Set the scanning likelihood to change the color
     * @param likelihood
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public void setTargetLikelihood(final int likelihood) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        
        //Likelihoods below 5 are the default state, 5 and above are the recognized state.
        //Only transitions between these two states change the indicator.
        if((targetLikelihood != likelihood) && (likelihood < 5)) {
            if(targetLikelihood > 4) {
                //we have changed from a recognized state back to default
                mIndicator.clearAnimation();
                mIndicatorChild.clearAnimation();

                //set the border color
                mIndicatorChild.setBorderRGB((int) (255 * globals.getViewfinderRed()), (int) (255 * globals.getViewfinderGreen()), (int) (255 * globals.getViewfinderBlue()));

                targetWidth = globals.getViewfinderWidthForView(getWidth(), getHeight());
                targetHeight = globals.getViewfinderHeightForView(getWidth(), getHeight());
                targetRotation = 0.0;
                
                curWidth = targetWidth;
                curHeight = targetHeight;
                curRotation = targetRotation;
                
                mIndicatorChild.setLocation(targetX, targetY);
                mIndicatorChild.setSize(targetWidth, targetHeight);
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // targetRotation is 0.0 here, so passing radians where degrees are expected
                    // has no effect.
                    mIndicatorChild.setRotation((float) targetRotation);
                }
                
                // move(false, false) animates only the translation, since size and rotation were
                // just set directly.
                move(false, false);
            }
            targetLikelihood = likelihood;
        } else if (likelihood > 4 && targetLikelihood < 5) {
            //we have changed from default to a recognized state
            mIndicatorChild.setBorderRGB((int)(255*globals.getViewfinderRecognizedRed()),
                    (int)(255*globals.getViewfinderRecognizedGreen()),
                    (int)(255*globals.getViewfinderRecognizedBlue()));
            // Snaps to the recognized target, then follows it with scale and rotation animated.
            jumpToTarget(true);
        }
        
        targetLikelihood = likelihood;
    }
    
    /**
     * Instantly jump to the next target.
     * @param fading whether we are in the process of fading to a target
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public void jumpToTarget(boolean fading) {
        //clear the current animations
        mIndicator.clearAnimation();
        mIndicatorChild.clearAnimation();

        //set the current location to target
        curX = targetX;
        curY = targetY;
        
        //set the current size to target
        curWidth = targetWidth;
        curHeight = targetHeight;
        
        //set the current rotation to target
        curRotation = targetRotation;
        
        //apply the target to the view
        mIndicatorChild.setLocation(targetX, targetY);
        mIndicatorChild.setSize(targetWidth, targetHeight);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // targetRotation is radians but setRotation takes degrees.
            mIndicatorChild.setRotation((float) Math.toDegrees(targetRotation));
        }
        
        //begin pulsing
        pulse();
        
        //begin moving
        move(fading, fading);
    }

    /**
     * Retarget the viewfinder to the default position and scale if we have
     * seen no targets in a few frames
     */
    public void goToDefault() {
        defaultCount++;
        // Fires only on exactly the third call; softForceDefault sets the count to 3, so further
        // calls pass 3 and never trigger again until a setter resets it to 0.
        if(defaultCount == 3) {//jump to default after several frames
            forceDefault();
        }
    }
    
    /**
     * Go to default immediately
     */
    public void forceDefault() {
        softForceDefault();
        // softForceDefault only sets targets; jumpToTarget applies them and restarts both the
        // pulse and the move loop.
        jumpToTarget(false);
    }

    /**
     * Go to default without showing the animation.
     */
    public void softForceDefault() {
        //only show the indicator if the viewfinder should be drawn
        if(!ScanditSDKGlobals.getInstance(getContext()).getDrawViewfinder()){
            mIndicator.setVisibility(View.GONE);
        }else{
            mIndicator.setVisibility(View.VISIBLE);
        }
        // Setting 3 marks the default as already reached so goToDefault does not repeat it.
        defaultCount = 3;

    	ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());

        targetWidth = globals.getViewfinderWidthForView(this.getWidth(), this.getHeight());
        targetHeight = globals.getViewfinderHeightForView(this.getWidth(), this.getHeight());
        targetX = (int) (getWidth() * globals.getScanningHotSpotX());
        targetY = (int) (getHeight() * globals.getScanningHotSpotY());
        targetRotation = 0.0;

        // Called after the targets are set, so a drop from a recognized state resets to the
        // default border and size.
        setTargetLikelihood(0);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes and hot spot depend on the view size, so any resize recomputes and jumps to
        // default.
        forceDefault();
    }
}
