package com.zenberix.scanditsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alrarex.qbeacon.sweden2014.android.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenberix.scanditsdk.interfaces.ScanditSDKListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LegacyPickerTest {

    /** Records what the overlay reports, as a listener of the app does. */
    public static class Recorder implements ScanditSDKListener {
        final List<String> calls = new ArrayList<String>();

        public void didScanBarcode(String barcode, String symbology) {
            calls.add("scan " + barcode + " " + symbology);
        }

        public void didManualSearch(String text) {
            calls.add("search " + text);
        }

        public void didCancel() {
            calls.add("cancel");
        }
    }

    private Activity host;
    private LegacyPortraitScanditSDKBarcodePicker picker;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new LegacyPortraitScanditSDKBarcodePicker(host, "");
        picker.getOverlayView().addListener(recorder);
        host.setContentView(picker);
        ShadowLooper.idleMainLooper();
    }

    /** A QR code in a camera frame reaches the overlay's listeners, and the diagnostics tell of it. */
    @Test
    public void aQrFrameFromTheCameraReachesTheListeners() throws Exception {
        Camera camera = startCamera();
        int width = picker.getCameraPreviewImageWidth();
        int height = picker.getCameraPreviewImageHeight();
        assertTrue(width > 0 && height > 0);

        shadowOf(camera).invokePreviewCallback(qrFrame("legacy-42", width, height));
        ShadowLooper.idleMainLooper();
        assertEquals("[scan legacy-42 QR]", recorder.calls.toString());

        String diagnostics = (String) picker.getProperty("diagnostics");
        assertTrue(diagnostics, diagnostics.contains("\"picker\"") && diagnostics.contains("legacy"));
        assertTrue(diagnostics, diagnostics.contains("scanned barcode") && diagnostics.contains("QR: legacy-42"));
        assertNull(picker.getProperty("unknown"));
    }

    /** The engine stand-in, recording the scanlines that the picker asks for. */
    @Implements(value = ScanditSDKBarcodeReader.class, isInAndroidSdk = false)
    public static class ScanlineRecorder extends ShadowScanditSDKBarcodeReader {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void setSharpScanlineOffset(int offset) {
            calls.add("offset " + offset);
        }

        @Implementation
        protected void setSharpScanlineAmount(int amount) {
            calls.add("amount " + amount);
        }
    }

    /**
     * A hot-spot height outside 0 to 0.5 is ignored; one set before the camera gives the preview
     * size is applied when it does, at most 20 sharp scanlines spread over its rows.
     */
    @Test
    @Config(shadows = ScanlineRecorder.class)
    public void hotSpotHeightIsKeptInRangeAndAppliedOnceThePreviewSizeIsKnown() throws Exception {
        ScanlineRecorder.calls.clear();
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(host);
        picker.setScanningHotSpotHeight(0.25f);
        picker.setScanningHotSpotHeight(0.6f);
        picker.setScanningHotSpotHeight(-0.1f);
        assertEquals(0.25f, globals.getScanningHotSpotHeight(), 0f);
        assertEquals("[]", ScanlineRecorder.calls.toString());

        startCamera();
        assertEquals(480, picker.getCameraPreviewImageHeight());
        // 120 rows: 20 scanlines, every 6th row.
        assertEquals("[offset 6, amount 20]", ScanlineRecorder.calls.toString());
        ScanlineRecorder.calls.clear();
        picker.setScanningHotSpotHeight(0.02f);
        picker.setScanningHotSpotHeight(0.51f);
        // 9 rows: each of them.
        assertEquals("[offset 1, amount 9]", ScanlineRecorder.calls.toString());
    }

    /**
     * The legacy overlay's left button opens the keypad and searches for what was typed; the right
     * button closes the keypad, and with the keypad closed it cancels. Laid out 800 x 480, the
     * buttons sit along the right edge and the digit keys beside them (see addKeyboard). The
     * current overlay's search bar reports its text too.
     */
    @Test
    public void manualSearchAndCancelReachTheListeners() {
        View overlay = picker.getOverlayView();
        overlay.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 800, 480);
        overlay.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));

        tap(overlay, 750, 400); // left: keypad
        tap(overlay, 500, 400); // 1
        tap(overlay, 500, 240); // 2
        tap(overlay, 630, 80);  // < deletes the 2
        tap(overlay, 630, 240); // 0
        tap(overlay, 750, 400); // left: search "10"
        tap(overlay, 750, 400); // left: keypad
        tap(overlay, 750, 400); // left with nothing typed: no search
        tap(overlay, 750, 400); // left: keypad
        tap(overlay, 750, 100); // right: closes the keypad
        tap(overlay, 750, 100); // right: cancel

        com.zenberix.scanditsdk.gui.standard.ScanditSDKOverlayView current =
                new ScanditSDKBarcodePicker(host, "", 0).getOverlayView();
        current.addListener(recorder);
        current.showSearchBar(true);
        ViewGroup searchBar = (ViewGroup) current.getChildAt(current.getChildCount() - 1);
        ((EditText) searchBar.getChildAt(1)).setText("0201");
        searchBar.getChildAt(0).performClick();
        assertEquals("[search 10, cancel, search 0201]", recorder.calls.toString());
    }

    @Test
    public void deviceInfoPicksThePreviewSizeAndFormatForTheCamera() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "1920x1080,640x480,800x480,320x240");
        // The size nearest the screen's ratio, whichever way the screen is held; none over 1280x720.
        assertArrayEquals(new int[] { 800, 480 }, ScanditSDKDeviceInfo.determinePreviewResolutionToUse(camera, 800, 480));
        assertArrayEquals(new int[] { 800, 480 }, ScanditSDKDeviceInfo.determinePreviewResolutionToUse(camera, 480, 800));
        // Of sizes equally near, the larger one.
        parameters.set("preview-size-values", "320x240,640x480");
        assertArrayEquals(new int[] { 640, 480 }, ScanditSDKDeviceInfo.determinePreviewResolutionToUse(camera, 480, 640));
        // Sizes that can't be read give 320x240.
        parameters.remove("preview-size-values");
        assertArrayEquals(new int[] { 320, 240 }, ScanditSDKDeviceInfo.determinePreviewResolutionToUse(camera, 480, 800));

        parameters.set("preview-format-values", "jpeg,yuv420sp");
        assertEquals(17, ScanditSDKDeviceInfo.determinePreviewFormat(camera));
        parameters.set("preview-format-values", "jpeg");
        assertEquals(-1, ScanditSDKDeviceInfo.determinePreviewFormat(camera));
        camera.release();
    }

    /** The surface appears, scanning starts, and the picker's camera thread opens the camera. */
    private Camera startCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        SurfaceView surface = (SurfaceView) picker.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        picker.startScanning();
        Field field = LegacyPortraitScanditSDKBarcodePicker.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        TestSupport.idleUntil(() -> field.get(picker) != null && shadowOf((Camera) field.get(picker)).isPreviewing());
        return (Camera) field.get(picker);
    }

    /** An NV21 frame whose luma plane shows the QR code of the text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
