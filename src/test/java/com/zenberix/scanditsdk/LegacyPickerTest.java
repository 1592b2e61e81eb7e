package com.zenberix.scanditsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import com.zenberix.scanditsdk.deprecated.gui.standard.ScanditSDKButton;
import com.zenberix.scanditsdk.deprecated.gui.standard.ScanditSDKOverlayView;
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
        /**
         * Calls are kept in the order they arrive.
         */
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
        // Runs the work that attaching the picker to the window posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A QR code in a camera frame reaches the overlay's listeners, and the diagnostics tell of it.
     * Stopped right after a new start, the picker still releases the camera.
     */
    @Test
    public void aQrFrameFromTheCameraReachesTheListeners() throws Exception {
        Camera camera = startCamera();
        int width = picker.getCameraPreviewImageWidth();
        int height = picker.getCameraPreviewImageHeight();
        assertTrue(width > 0 && height > 0);

        shadowOf(camera).invokePreviewCallback(qrFrame("legacy-42", width, height));
        // The listeners hear of the scan only once the main looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals("[scan legacy-42 QR]", recorder.calls.toString());

        String diagnostics = (String) picker.getProperty("diagnostics");
        assertTrue(diagnostics, diagnostics.contains("\"picker\"") && diagnostics.contains("legacy"));
        assertTrue(diagnostics, diagnostics.contains("scanned barcode") && diagnostics.contains("QR: legacy-42"));
        // An unknown property name gives null.
        assertNull(picker.getProperty("unknown"));

        // The last stop comes right after a start, while the camera thread may still be opening
        // the camera; the camera must still end up released.
        picker.stopScanning();
        picker.startScanning();
        picker.stopScanning();
        TestSupport.idleUntil(() -> field(picker, "mCameraInitThread") == null);
        assertNull(field(picker, "mCamera"));
    }

    /** After the last subscriber left and the engine was released, a new subscriber gets a new one. */
    @Test
    public void theReaderFactoryHandsOutNoReleasedEngine() throws Exception {
        ScanditSDKBarcodeReaderFactory factory = new ScanditSDKBarcodeReaderFactory(host.getFilesDir());
        ScanditSDKBarcodeReader released = factory.subscribeForReader();
        // The last subscriber leaves, and the engine is released on another thread, so the test
        // waits.
        factory.unsubscribe();
        // The release clears the shared factory that the picker made.
        TestSupport.idleUntil(() -> ScanditSDKBarcodeReaderFactory.getInstance() == null);
        // The new subscriber must not get the released engine back.
        assertNotSame(released, factory.subscribeForReader());
    }

    /** The engine stand-in, recording the scanlines that the picker asks for. */
    @Implements(value = ScanditSDKBarcodeReader.class, isInAndroidSdk = false)
    public static class ScanlineRecorder extends ShadowScanditSDKBarcodeReader {
        /**
         * Static because Robolectric creates the shadow instances itself; each test clears the
         * list first.
         */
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
        // 0.6 and -0.1 are out of range and change nothing, so 0.25 stays.
        picker.setScanningHotSpotHeight(0.6f);
        picker.setScanningHotSpotHeight(-0.1f);
        assertEquals(0.25f, globals.getScanningHotSpotHeight(), 0f);
        // Nothing is applied before the camera gives the preview size.
        assertEquals("[]", ScanlineRecorder.calls.toString());

        startCamera();
        assertEquals(480, picker.getCameraPreviewImageHeight());
        // 120 rows: 20 scanlines, every 6th row.
        assertEquals("[offset 6, amount 20]", ScanlineRecorder.calls.toString());
        ScanlineRecorder.calls.clear();
        // 0.02 × 480 = 9.6 rows, cut to 9. The later 0.51 is out of range and sends nothing.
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
        // Drawn first so that the buttons have positions in the 800 x 480 layout.
        draw(overlay);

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
        // The search bar is the overlay's last child: child 1 is its text field, child 0 its
        // search button.
        ViewGroup searchBar = (ViewGroup) current.getChildAt(current.getChildCount() - 1);
        ((EditText) searchBar.getChildAt(1)).setText("0201");
        searchBar.getChildAt(0).performClick();
        // Taps with nothing typed send nothing, and the first right tap only closes the keypad.
        assertEquals("[search 10, cancel, search 0201]", recorder.calls.toString());
    }

    /**
     * The drawn legacy overlay shows a new title at once, draws a wrapping button without text,
     * and a torch button that is switched off takes no taps. Its refresh thread ends when the
     * picker leaves the screen and starts again when it comes back.
     */
    @Test
    public void theDrawnLegacyOverlayFollowsItsSettingsAndTheScreen() throws Exception {
        startCamera();
        Field hasTorch = LegacyPortraitScanditSDKBarcodePicker.class.getDeclaredField("mHasTorch");
        hasTorch.setAccessible(true);
        // Gives the picker a torch, so that it is setTorchEnabled(false), and nothing else, that
        // keeps the tap below from switching the torch.
        hasTorch.set(picker, true);
        ScanditSDKOverlayView overlay = picker.getOverlayView();
        draw(overlay);
        overlay.setTitleMessage("Scan the stand's code");
        assertEquals("Scan the stand's code", ((ScanditSDKButton) field(overlay, "mTopButton")).getContent());
        // A wrapping button with no text must render without throwing.
        ScanditSDKButton wrapping = new ScanditSDKButton(0, 0, 100, 40, "", 20, true);
        wrapping.fadeColors();
        wrapping.render(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)), overlay);
        assertEquals(ScanditSDKOverlayView.TORCH_MODE_OFF, overlay.getTorchMode());
        overlay.setTorchEnabled(false);
        tap(overlay, 150, 420); // where the torch button is drawn when enabled
        assertEquals(ScanditSDKOverlayView.TORCH_MODE_OFF, overlay.getTorchMode());

        Thread refresh = (Thread) field(overlay, "mGuiRefreshingThread");
        host.setContentView(new View(host));
        // Waits at most a second for the thread to end.
        refresh.join(1000);
        assertFalse(refresh.isAlive());
        host.setContentView(picker);
        // The field is read again, since a new thread is started when the picker returns.
        assertTrue(((Thread) field(overlay, "mGuiRefreshingThread")).isAlive());
    }

    @Test
    public void deviceInfoPicksThePreviewSizeAndFormatForTheCamera() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The camera's sizes are set as the raw "WxH,..." parameter string.
        parameters.set("preview-size-values", "1920x1080,640x480,800x480,320x240");
        // The size nearest the screen's ratio, whichever way the screen is held; none over 1280x720.
        assertArrayEquals(new int[] { 800, 480 }, ScanditSDKDeviceInfo.determinePreviewResolutionToUse(camera, 800, 480));
        assertArrayEquals(new int[] { 800, 480 }, ScanditSDKDeviceInfo.determinePreviewResolutionToUse(camera, 480, 800));
        // Of sizes equally near, the larger one.
        parameters.set("preview-size-values", "320x240,640x480");
        // For a 3:4 screen, 320x240 and 640x480 are both 4:3, so the larger one wins.
        assertArrayEquals(new int[] { 640, 480 }, ScanditSDKDeviceInfo.determinePreviewResolutionToUse(camera, 480, 640));
        // Sizes that can't be read give 320x240.
        parameters.remove("preview-size-values");
        assertArrayEquals(new int[] { 320, 240 }, ScanditSDKDeviceInfo.determinePreviewResolutionToUse(camera, 480, 800));

        parameters.set("preview-format-values", "jpeg,yuv420sp");
        // 17 is ImageFormat.NV21, named yuv420sp in the parameters. Without it the answer is -1.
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
        // The camera opens on the picker's own thread, so the test waits until it exists and is
        // previewing.
        TestSupport.idleUntil(() -> field(picker, "mCamera") != null && shadowOf((Camera) field(picker, "mCamera")).isPreviewing());
        return (Camera) field(picker, "mCamera");
    }

    /** Lays the view out 800 x 480 and draws it. */
    private static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);
        view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the fields declared by the runtime class itself, not those of
        // its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** An NV21 frame whose luma plane shows the QR code of the text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is encoded at the full frame size. Dark modules are 0, light ones 255, and the
        // chroma half stays zero.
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
        // Only a down event is sent; the overlay's buttons act on it without an up.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
