/*
 * Paints the legacy scan overlay onto a canvas for a given UI state: either a viewfinder rectangle
 * around the scanning hot spot or the outline of the first rough code, then an optional white
 * flash wash, then the banner logo. drawUIState picks the branch and layers these pieces in that
 * order, so later ones sit on top. The banner bitmap is fetched and scaled once in the constructor
 * and reused on every draw, while status updates and GUI resets are ignored.
 */
package com.zenberix.scanditsdk.deprecated.gui.standard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.WindowManager;

import com.zenberix.scanditsdk.LegacyPortraitScanditSDKBarcodePicker;
import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.zenberix.scanditsdk.ScanditSDKRoughCode;
import com.zenberix.scanditsdk.ScanditSDKScanState;
import com.zenberix.scanditsdk.deprecated.gui.ScanditSDKView;

/**
 * Canvas based painter for the legacy scan UI: viewfinder, rough code position,
 * flash overlay and logo banner.
 */
public class ScanditSDKUIStatePainter extends ScanditSDKView {
    private Context mContext;
    /**
     * Stays null when the globals supply no banner, in which case drawInfoBanner draws nothing.
     */
    private Bitmap zenberixLogo                = null;
    /**
     * Starts true and no code in this class changes it.
     */
    private boolean drawZenberixLogo           = true;

    public ScanditSDKUIStatePainter(Context context, LegacyPortraitScanditSDKBarcodePicker picker) {
        super(context, picker);
        mContext = context;

        System.gc();
        Bitmap banner = ScanditSDKGlobals.getInstance(mContext).getBannerImage();
        if (banner != null) {
            // The logo is scaled once here rather than on every frame.
            zenberixLogo = resizeLogoToFitDisplay(banner, context);
        }

    }

    public void drawUIState(ScanditSDKUIState state, Canvas canvasToDrawOnto, int viewWidth, int viewHeight) {
        // The viewfinder wins whenever a decoded code holds the default view, the basic viewfinder
        // is still partly visible, or no rough code is known; only otherwise is the rough code
        // outline drawn.
        if (state.codeDecodedAndStayAtDefault || state.basicViewfinderTransparency > 0 || state.roughCodes.isEmpty()) {
            drawViewfinder(state, canvasToDrawOnto, viewWidth, viewHeight);
        } else {
            drawRoughCodePosition(state, canvasToDrawOnto);
        }

        // The flash and banner are drawn after the viewfinder or outline so they paint over it.
        if(state.flashTransparency > 0) {
            drawFlash(state, canvasToDrawOnto);
        }
        drawInfoBanner(state, canvasToDrawOnto);
    }

    private void drawViewfinder(ScanditSDKUIState state, Canvas canvas, int viewWidth, int viewHeight) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(mContext);
        // Hot spot values are fractions of the view size, so on a 480x800 view a hot spot of
        // 0.5,0.5 gives 240,400.
        int hotSpotX = (int)(viewWidth * globals.getScanningHotSpotX());
        int hotSpotY = (int)(viewHeight * globals.getScanningHotSpotY());

        int vfWidth = globals.getViewfinderWidthForView(viewWidth, viewHeight);
        int vfHeight = globals.getViewfinderHeightForView(viewWidth, viewHeight);
        // Centres the viewfinder on the hot spot: a 300x200 viewfinder at 240,400 starts at x=90,
        // y=300.
        int x = hotSpotX - vfWidth/2;
        int y = hotSpotY - vfHeight/2;
        int viewfinderColor = getColor(globals.getViewfinderRed(), globals.getViewfinderGreen(), globals.getViewfinderBlue(), 1f);
        int[] pointsOfPath = new int[] {x+vfWidth,y,          //top right
                                        x,y,                  //top left
                                        x,y+vfHeight,         //bottom left
                                        x+vfWidth,y+vfHeight};//bot right
        if (state.codeDecodedAndStayAtDefault) {
            viewfinderColor = getColor(globals.getViewfinderRecognizedRed(), globals.getViewfinderRecognizedGreen(), globals.getViewfinderRecognizedBlue(), 1f);
            // The glow alpha follows the rough code fade, scaled to 30% of it.
            int glowColor = super.getColor(state.rcolorR, state.rcolorG, state.rcolorB, state.roughCodePositionTransparency * .3f);
            // The wider 7dp and 5dp glow strokes go first so the 3dp outline drawn last stays
            // visible on top.
            drawPath(pointsOfPath, ScanditSDKGlobals.pxFromDp(getContext(), 7), glowColor, true, false, canvas);
            drawPath(pointsOfPath, ScanditSDKGlobals.pxFromDp(getContext(), 5), glowColor, true, false, canvas);
        }
        drawPath(pointsOfPath, ScanditSDKGlobals.pxFromDp(getContext(), 3), viewfinderColor, true, false, canvas);
    }

    private void drawRoughCodePosition(ScanditSDKUIState state, Canvas canvas) {
        if (!state.roughCodes.isEmpty()) {
            // Only the first rough code is outlined; any others are ignored.
            ScanditSDKRoughCode rc = state.roughCodes.get(0);
            // Corners are listed in the order 1, 0, 2, 3, and the path is closed back to the
            // first.
            int[] rcRectPoints = new int[] {rc.getX1(), rc.getY1(),
                                            rc.getX0(), rc.getY0(),
                                            rc.getX2(), rc.getY2(),
                                            rc.getX3(), rc.getY3()};
            // The glow is drawn only when the blue and green channels of the rough code colour
            // differ.
            if(state.rcolorB != state.rcolorG) {
                int glowColor = super.getColor(state.rcolorR, state.rcolorG, state.rcolorB, .3f);
                drawPath(rcRectPoints, ScanditSDKGlobals.pxFromDp(getContext(), 7), glowColor, true, false, canvas);
                drawPath(rcRectPoints, ScanditSDKGlobals.pxFromDp(getContext(), 5), glowColor, true, false, canvas);
            }

            int color = super.getColor(state.rcolorR, state.rcolorG, state.rcolorB, 1f);
            drawPath(rcRectPoints, ScanditSDKGlobals.pxFromDp(getContext(), 3), color, true, true, canvas);
        }
    }

    private void drawFlash(ScanditSDKUIState state, Canvas canvas) {
        int canvasHeight = canvas.getWidth();
        int canvasWidth  = canvas.getHeight();

        if (state.flashTransparency > 0) {
            // Covers the whole canvas in white whose alpha is the flash transparency, so 0.5 gives
            // a half-opaque wash.
            super.drawRectangle(0,0, canvasWidth,canvasHeight, 0, super.getColor(1f, 1f, 1f, state.flashTransparency), true, canvas);
        }
    }

    private void drawInfoBanner(ScanditSDKUIState state, Canvas canvas) {
        //getWidth() will return the width of the canvas wrt current landscape/portrait orientation
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        //draw Zenberix logo if available
        int yPosOfBanner = (int)(canvasWidth * .785f);
        int startingBoundingBoxMeasure = (int)(canvasWidth * .08);
        int heightOfBanner;
        int widthOfBanner;
        if (zenberixLogo != null && drawZenberixLogo) {
            // On that 600px canvas the small-screen branch is taken: height 64, width the logo
            // aspect ratio times 64, and y moves up by 8 to 463.
            if (Math.max(canvasWidth, canvasHeight) < 650) {
                //for smaller screens
                heightOfBanner = (int)(startingBoundingBoxMeasure * 4f / 3f);
                // Width keeps the logo aspect ratio; the float cast stops integer division
                // truncating it.
                widthOfBanner  = (int)(zenberixLogo.getWidth() / ((float)zenberixLogo.getHeight()) * heightOfBanner);
                //offset position by less since logo is smaller
                yPosOfBanner = yPosOfBanner - startingBoundingBoxMeasure / 6;
            } else {
                //for larger screens
                heightOfBanner = startingBoundingBoxMeasure;
                widthOfBanner  = (int)(zenberixLogo.getWidth() / ((float)zenberixLogo.getHeight()) * heightOfBanner);
            }
            super.drawBitmap(zenberixLogo, (int)(canvasHeight*.97 - widthOfBanner), yPosOfBanner, widthOfBanner, heightOfBanner, false, canvas);
        }
    }

    @Override
    public void resetGUI() {
        //do nothing in legacy one
    }

    @Override
    public void didUpdateStatus(ScanditSDKScanState state) {
        // ignore
    }

    /*
     * Rescale an image (bitmap) so that its width equals the height of the default display,
     * keeping the aspect ratio.
     */
    private Bitmap resizeLogoToFitDisplay(Bitmap bm, Context context) {
        // The default display height sets the target width of the logo.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
		double deviceDimLong = display.getHeight();

        // A 400x100 logo on a 1920px-high display gives a factor of 4.8 and a 1920x480 result.
        double scaleFactor = deviceDimLong / bm.getWidth();
        int newHeight = (int)(bm.getHeight() * scaleFactor);
        int newWidth =  (int)(scaleFactor * bm.getWidth());

        return getResizedBitmap(bm, newHeight, newWidth);
    }

     /*
     * Scale an image (bitmap) to given dimensions
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }
}
