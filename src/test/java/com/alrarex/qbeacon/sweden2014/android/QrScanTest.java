/*
 * Sends a built camera frame through the scanner picker inside QrReader and checks what the app
 * does with the code. The first test registers a back camera and pauses the choreographer, then
 * calls the surface callbacks and waits for the camera. It pushes an NV21 frame holding the code
 * and draws the window, so the overlay reports the scan to its listeners. For this code, the app
 * answers with the inactive toast, finishes and stores no point. The second test calls
 * App.validateCode directly, and tearDown unpauses the choreographer so later tests get frames
 * again.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alrarex.qbeacon.sweden2014.android.AppConstants.CodeValidity;
import com.alrarex.qbeacon.sweden2014.android.activity.QrReader;
import com.alrarex.qbeacon.sweden2014.android.model.Point;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenberix.scanditsdk.ScanditSDKBarcodePicker;
import com.zenberix.scanditsdk.interfaces.ScanditSDKListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The QR scanner: a camera frame through the picker and the engine to the app's answer. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @After
    public void tearDown() {
        // Unpausing in @After restores frames even when an assertion in the test fails.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void frameWithTheEventCodeIsAnsweredAsInactiveToday() throws Exception {
        TestSupport.signIn("Ann", "Berg", "ann@example.se");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // The picker needs a camera to open; this adds a back-facing one at index 0.
        ShadowCamera.addCameraInfo(0, back);
        // The scanner's indicator animates for ever: frames only come when the test advances.
        ShadowChoreographer.setPaused(true);
        QrReader reader = Robolectric.buildActivity(QrReader.class).setup().get();

        ViewGroup content = (ViewGroup) reader.findViewById(android.R.id.content);
        // The picker's place, first child of the content view's first child, is fixed by
        // QrReader's layout, and a change there breaks this cast.
        final ScanditSDKBarcodePicker picker = (ScanditSDKBarcodePicker) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // A listener of any class hears of the scan, an anonymous one too.
        final List<String> heard = new ArrayList<String>();
        picker.getOverlayView().addListener(new ScanditSDKListener() {
            public void didScanBarcode(String barcode, String symbology) {
                heard.add(barcode);
            }

            public void didManualSearch(String text) {
            }

            public void didCancel() {
            }
        });
        SurfaceView surface = (SurfaceView) picker.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric never creates the surface itself, so the callbacks are called by hand, and
        // surfaceCreated is what lets the picker start the camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera starts asynchronously, and the 100 ms idle then runs the main-looper work
        // queued by that start.
        TestSupport.idleUntil(() -> !picker.isCameraBeingStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The camera is read from the picker's private mCamera field by name, so renaming that
        // field breaks the test.
        Camera camera = ReflectionHelpers.getField(picker, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's preview size, so its rows line up with the size the
        // picker decodes.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode("0201400004", size.width, size.height));
        // The overlay reports the scan when it is drawn next.
        View screen = reader.getWindow().getDecorView();
        // Drawing into a throwaway bitmap triggers the overlay's next draw, which is when it calls
        // the listeners.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));

        assertEquals("[0201400004]", heard.toString());
        assertEquals(reader.getString(R.string.inactive_qr_code), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
        // An inactive code adds no point.
        assertTrue(App.getAllPoints().isEmpty());
    }

    /** An NV21 frame whose luma plane shows the text as a QR code in its middle. */
    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        // Worked example: for a 640 by 480 preview, side = 480*3/4 = 360, left = (640-360)/2 =
        // 140, top = (480-360)/2 = 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 keeps width*height luma bytes followed by half as many chroma bytes. Only the luma
        // plane is filled, so the chroma bytes stay zero; for 640 by 480 the array holds 460800
        // bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && y >= top && x < left + side && y < top + side && code.get(x - left, y - top);
                // Dark modules get luma 16 and light ones 235, the two ends of the standard video
                // luma range, so the code has full contrast.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    @Test
    public void behindTheDateCheckOnlyTheEventCodeIsValidOncePerHour() {
        // With no points stored, only this code is VALID; another code and the empty string are
        // INVALID.
        assertEquals(CodeValidity.VALID, App.validateCode("0201400004"));
        assertEquals(CodeValidity.INVALID, App.validateCode("0201400005"));
        assertEquals(CodeValidity.INVALID, App.validateCode(""));

        // What QrReader does with a valid code: the point is added and the next hour is inactive.
        long minute = 60 * 1000;
        // now is rounded down to a whole second, since points keep only whole seconds.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // A point 61 minutes old is outside the last hour, so the code is still VALID.
        App.addPoint(new Point(now - 61 * minute, "0201400004"));
        assertEquals("0201400004", App.getAllPoints().get(0).getCode());
        assertEquals(CodeValidity.VALID, App.validateCode("0201400004"));
        App.addPoint(new Point(now - 59 * minute, "0201400004"));
        assertEquals(2, App.getAllPoints().size());
        // A point 59 minutes old is within the last hour, so any code is INACTIVE. Even
        // 0201400005, INVALID before, shows that the hour check comes before the code check.
        assertEquals(CodeValidity.INACTIVE, App.validateCode("0201400004"));
        assertEquals(CodeValidity.INACTIVE, App.validateCode("0201400005"));
    }
}
