package com.zenberix.scanditsdk.gui.standard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.WindowManager;

import com.zenberix.scanditsdk.ScanditSDKDeviceInfo;
import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.zenberix.scanditsdk.ScanditSDKRoughCode;
import com.zenberix.scanditsdk.ScanditSDKScanState;
import com.zenberix.scanditsdk.gui.ScanditSDKView;

/**
 * The default painter for a ScanditSDKUIState.
 * 
 */
public class ScanditSDKUIStatePainter extends ScanditSDKView {
	
	private Bitmap zenberixLogo = null;
    private Context mContext;
	
	public ScanditSDKUIStatePainter(Context ctx) {

        super(ctx);

        mContext = ctx;

        // Asks for a collection before loading the banner bitmap, which may be large.
        System.gc();

		Bitmap bannerImage = ScanditSDKGlobals.getInstance(ctx).getBannerImage();
        if (bannerImage != null) {
            // The logo is scaled once here to the display width; drawing later rescales it to the
            // banner height.
            zenberixLogo = resizeLogoToFitDisplay(bannerImage, ctx);
        }
	}
	
	/**
	 * The main method of this painter, it draws the viewfinder except for the camera picture.
	 * 
	 * @param state
	 *            The UI state to paint
	 * @param canvas
	 *            The canvas that should be painted to
	 * @param width
	 *            The width of the canvas
	 * @param height
	 *            The height of the canvas
	 */
    public void drawUIState(ScanditSDKUIState state, Canvas canvas, int width, int height) {

        // Its body is empty, so the rectangular viewfinder is never drawn from here.
        if (state.basicViewfinderTransparency > 0) {
        }

        if (state.roughCodePositionTransparency > 0) {

            // Draws the outline of the first rough code only.
            drawRoughCodePosition(state, canvas, width, height);

        }

        if (state.flashTransparency > 0) {

            drawFlash(state, canvas, width, height);

        }

        // Drawn on every frame, whatever the transparencies are.
        drawInfoBanner(state, canvas, width, height);

    }
	
	
	/*
	 * The following methods perform the drawings on the viewfinder.
	 */
	
	/**
	 * Draws the rectangular viewfinder.
	 * 
	 * @param state
	 *            The UI state to paint
	 * @param canvas
	 *            The canvas that should be painted to
	 * @param width
	 *            The width of the canvas
	 * @param height
	 *            The height of the canvas
	 */
	private void drawViewfinder(ScanditSDKUIState state, Canvas canvas, int width, int height) {

		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(mContext);

		int midX = (int)(width * globals.getScanningHotSpotX());
		int midY = (int)(height * globals.getScanningHotSpotY());

        // Halving is integer division, so an odd width puts the extra pixel on the right. For
        // example, width 301 at midX 500 gives tlx 350 and a right edge of 651.
        int tlx = midX - globals.getViewfinderWidthForView(width, height) / 2;
        int tly = midY - globals.getViewfinderHeightForView(width, height) / 2;

        int recWidth = globals.getViewfinderWidthForView(width, height);
        int recHeight = globals.getViewfinderHeightForView(width, height);

        int color = getColor(globals.getViewfinderRed(), globals.getViewfinderGreen(), globals.getViewfinderBlue(),
                state.basicViewfinderTransparency);
		
        super.drawRectangle(tlx, tly, tlx + recWidth, tly + recHeight,
                ScanditSDKGlobals.pxFromDp(getContext(), 1), color, false, canvas);

	}
	
	/**
	 * Draws the outline around the first rough code position received from the scanning process.
	 * 
	 * @param state
	 *            The UI state to paint
	 * @param canvas
	 *            The canvas that should be painted to
	 * @param width
	 *            The width of the canvas
	 * @param height
	 *            The height of the canvas
	 */
	private void drawRoughCodePosition(ScanditSDKUIState state, Canvas canvas, int width, int height) {

        if (!state.roughCodes.isEmpty()) {
			
			ScanditSDKRoughCode rcp = state.roughCodes.get(0);

			// Orders the corners as 1,0,2,3, which sets the order in which drawPath joins them
			// into the outline.
			int[] points = new int[]{rcp.getX1(), rcp.getY1(), rcp.getX0(),
                    rcp.getY0(), rcp.getX2(), rcp.getY2(), rcp.getX3(),
			        rcp.getY3()};
			
			// The two wide, faint strokes at 30% alpha give a glow. They are skipped when blue
			// equals green, for example with the default white colour.
			if (state.rcolorB != state.rcolorG) {
                int color = super.getColor(state.rcolorR, state.rcolorG, state.rcolorB, state.roughCodePositionTransparency * 0.3f);
				super.drawPath(points, 10, color, true, false, canvas);
				super.drawPath(points, 6, color, true, false, canvas);
			}

            int color = super.getColor(state.rcolorR, state.rcolorG, state.rcolorB, state.roughCodePositionTransparency);
			super.drawPath(points, ScanditSDKGlobals.pxFromDp(getContext(), 2), color, true, true, canvas);
			
			int textX;
			int textY;
	        float textAngle;
			// Takes the text anchor from the edge with the higher corner on screen, moved 10%
			// along that edge. For example, corner 0 at (100,50) and corner 1 at (200,50) give the
			// anchor (110,50) with angle 0.
			if (rcp.getY0() < rcp.getY2()) {
				textX = rcp.getX0();
				textY = rcp.getY0();
				float deltaX = rcp.getX1() - rcp.getX0();
				float deltaY = rcp.getY1() - rcp.getY0();
				// If the two corners share an x, deltaX is 0 and atan of ±infinity gives ±π/2. If
				// both deltas are 0, the result is NaN.
				textAngle = (float)-Math.atan((double)deltaY/deltaX);
				textX = textX + (int)(deltaX * 0.1f);
				textY = textY + (int)(deltaY * 0.1f);

			} else {
				textX = rcp.getX3();
				textY = rcp.getY3();
				float deltaX = rcp.getX2() - rcp.getX3();
				float deltaY = rcp.getY2() - rcp.getY3();
				textAngle = (float)-Math.atan((double)deltaY/deltaX);
				textX = textX + (int)(deltaX * 0.1f);
				textY = textY + (int)(deltaY * 0.1f);

			}

		}
	}

    private void drawFlash(ScanditSDKUIState state, Canvas canvas, int width, int height) {
    }

	/**
	 * Draws the banner image below the viewfinder, right-aligned with it.
	 * 
	 * @param state
	 *            The UI state to paint
	 * @param canvas
	 *            The canvas that should be painted to
	 * @param width
	 *            The width of the canvas
	 * @param height
	 *            The height of the canvas
	 */
	private void drawInfoBanner(ScanditSDKUIState state, Canvas canvas, int width, int height) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(mContext);

        // The right edge and the bottom edge of the viewfinder. The half-size is divided as an int
        // before it is added.
        int viewfinderRight = (int)(globals.getScanningHotSpotX() * width
                + globals.getViewfinderWidthForView(width, height) / 2);
        int viewfinderBottom = (int)(globals.getScanningHotSpotY() * height
                + globals.getViewfinderHeightForView(width, height) / 2);

		if (zenberixLogo != null) {
			int image_height = ScanditSDKGlobals.pxFromDp(mContext, 38);
			if (ScanditSDKDeviceInfo.isTabletDevice(getContext())) {
				// On tablets the banner is drawn twice as tall, and its width follows from the
				// aspect ratio.
				image_height = image_height * 2;
			}
            int logo_right = viewfinderRight + ScanditSDKGlobals.pxFromDp(mContext, 5);
			float aspect_ratio = (float) zenberixLogo.getWidth() / zenberixLogo.getHeight();
			// Keeps the logo's aspect ratio. For example, a 400x100 logo at a height of 76 px
			// gives a width of 304.
			int image_width = (int)(aspect_ratio * image_height);


            // Ends the logo 5 dp to the right of the viewfinder's right edge and places its top at
            // the viewfinder's bottom.
            super.drawBitmap(zenberixLogo, (logo_right - image_width), viewfinderBottom, image_width, image_height, false, canvas);
		}
	}
	

	@Override
	public void didUpdateStatus(ScanditSDKScanState state) {
	}

	@Override
	public void resetGUI() {
	}


    private Bitmap resizeLogoToFitDisplay(Bitmap img, Context ctx) {

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        // Scales to the full display width while keeping the aspect ratio. For example, 800/400 =
        // 2 turns a 400x100 image into 800x200.
        double factor = (double)width/img.getWidth();
        int newHeight = (int)(img.getHeight() * factor);
        int newWidth = (int)(img.getWidth() * factor);
        return getResizedBitmap(img, newHeight, newWidth);
    }

    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        // Note the argument order: createScaledBitmap takes the width first, while this helper
        // takes the height first.
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }


}
