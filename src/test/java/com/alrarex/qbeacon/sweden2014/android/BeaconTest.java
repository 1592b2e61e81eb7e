package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Beacon scanning on a device with Bluetooth LE, and the Bluetooth notice and receiver. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * Robolectric creates the App before a test can give the device Bluetooth LE, and the App reads
     * the feature once in onCreate: so the feature is set first and then the App is created again
     * as the manifest declares it, on the same device context.
     */
    static App appWithBluetoothLe() throws Exception {
        // This is the device context Robolectric already made. The new App attaches to its base
        // context, so both share one package manager and one set of services.
        Application device = RuntimeEnvironment.getApplication();
        // Must come before onCreate below, which is where the App reads the feature.
        shadowOf(device.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Creates the class named in the manifest's application entry, so any subclass declared
        // there is the one tested.
        App app = (App) Class.forName(device.getApplicationInfo().className).newInstance();
        // attach is not public, hence the reflective call. It gives the Application the base
        // context it needs before onCreate.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, device.getBaseContext()));
        app.onCreate();
        return app;
    }

    /** An LE scan record holding an iBeacon advertisement. */
    static byte[] iBeaconRecord(String uuid, int major, int minor) {
        // The record is 9 fixed prefix bytes, then 16 UUID bytes (ByteBuffer is big-endian by
        // default), then 2 bytes each for major and minor, then 1 power byte: 9+16+2+2+1 = 30
        // fills the buffer exactly. Major and minor are cut to 16 bits; 2014 fits.
        UUID id = UUID.fromString(uuid);
        return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15})
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    @Test
    public void tabsStartScanningAndTheEventBeaconIsIgnoredOutsideTheWindow() throws Exception {
        App app = appWithBluetoothLe();
        TestSupport.signIn("Ann", "Berg", "ann@example.se");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The control notice as it is posted inside an event window.
        App.showBluetoothNotification(true);
        // Posting the notice first lets the assertNull below show that starting the scan removes
        // it.
        assertNotNull(shadowOf(notices).getNotification(1337));

        TabInterface tabs = Robolectric.buildActivity(TabInterface.class).setup().get();
        assertTrue(TabsTest.dialogTexts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.dialog_beacon_message)));
        tabs.findViewById(R.id.beacon_mode_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TabsTest.dialogTexts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.beacon_available)));
        assertTrue(adapter.isEnabled());
        // The tabs screen registers exactly one LE scan.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        assertNull(shadowOf(notices).getNotification(1337));

        // The record carries the app's own beacon UUID, so only the date decides that no point is
        // given.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60,
                iBeaconRecord(app.getString(R.string.beacon_uuid), 2014, 4));
        // Advances six seconds of fake time, so delayed work after the scan result runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Today is outside the event windows: the beacon gives no point.
        assertTrue(App.getAllPoints().isEmpty());
    }

    @Test
    public void bluetoothSwitchedOffStaysOffOutsideTheWindow() throws Exception {
        App app = appWithBluetoothLe();
        TestSupport.signIn("Ann", "Berg", "ann@example.se");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // Confirms the App registered a receiver for this action before the test relies on it.
        assertTrue(shadowOf(app).hasReceiverForIntent(off));
        app.sendBroadcast(off);
        shadowOf(Looper.getMainLooper()).idle();
        // Outside an event window the receiver leaves Bluetooth off.
        assertFalse(adapter.isEnabled());

        // What the receiver does inside a window with a login.
        app.enableBluetooth();
        assertTrue(adapter.isEnabled());
    }
}
