// Stand-in for the Radius Networks iBeacon library's IBeaconManager (not served; it talks to a
// device): ranges regions by LE scanning with the framework BluetoothAdapter and reports the
// iBeacons seen to the RangeNotifier once per scan period.
package com.radiusnetworks.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IBeaconManager {

    private static IBeaconManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IBeaconConsumer> consumers = new ArrayList<IBeaconConsumer>();
    private final List<Region> rangedRegions = new ArrayList<Region>();
    /** The beacons seen in the current scan period, by UUID, major and minor. */
    private final Map<String, IBeacon> seen = new LinkedHashMap<String, IBeacon>();
    private RangeNotifier rangeNotifier;
    private long foregroundScanPeriod = 1100;
    private long backgroundScanPeriod = 10000;
    private BluetoothAdapter adapter;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            IBeacon beacon = parse(scanRecord);
            if (beacon != null) {
                synchronized (seen) {
                    seen.put(beacon.getProximityUuid() + ":" + beacon.getMajor() + ":" + beacon.getMinor(), beacon);
                }
            }
        }
    };

    private final Runnable endOfPeriod = new Runnable() {
        @Override
        public void run() {
            List<IBeacon> beacons;
            synchronized (seen) {
                beacons = new ArrayList<IBeacon>(seen.values());
                seen.clear();
            }
            // The scan is restarted each period, as some devices report a device once per scan.
            adapter.stopLeScan(scanCallback);
            adapter.startLeScan(scanCallback);
            handler.postDelayed(this, foregroundScanPeriod);
            for (Region region : rangedRegions) {
                List<IBeacon> inRegion = new ArrayList<IBeacon>();
                for (IBeacon beacon : beacons) {
                    if (region.matches(beacon)) {
                        inRegion.add(beacon);
                    }
                }
                if (rangeNotifier != null) {
                    rangeNotifier.didRangeBeaconsInRegion(inRegion, region);
                }
            }
        }
    };

    private IBeaconManager(Context context) {
        this.context = context;
    }

    /** One manager per application; its context is kept and used only later, as it may not be attached yet. */
    public static synchronized IBeaconManager getInstanceForApplication(Context context) {
        // A different context gives a new manager and drops the old one's bindings, whereas the
        // library keeps its first instance.
        if (instance == null || instance.context != context) {
            instance = new IBeaconManager(context);
        }
        return instance;
    }

    public void setForegroundScanPeriod(long millis) {
        foregroundScanPeriod = millis;
    }

    /** Kept for background mode, which nothing turns on here: ranging uses the foreground period. */
    public void setBackgroundScanPeriod(long millis) {
        backgroundScanPeriod = millis;
    }

    public boolean isBound(IBeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    public void bind(IBeaconConsumer consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
            // Called at once inside bind, unlike the library, which calls it later once its
            // service connects.
            consumer.onIBeaconServiceConnect();
        }
    }

    /** Unbinding the last consumer stops scanning. */
    public void unBind(IBeaconConsumer consumer) {
        consumers.remove(consumer);
        if (consumers.isEmpty() && adapter != null) {
            handler.removeCallbacks(endOfPeriod);
            adapter.stopLeScan(scanCallback);
            adapter = null;
            rangedRegions.clear();
            synchronized (seen) {
                seen.clear();
            }
        }
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    /**
     * Works without a bound consumer, whereas the library throws RemoteException when none is
     * bound.
     */
    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
        if (adapter == null) {
            adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            adapter.startLeScan(scanCallback);
            handler.postDelayed(endOfPeriod, foregroundScanPeriod);
        }
    }

    /**
     * Reads an iBeacon from an LE scan record: a manufacturer-specific AD structure (type 0xFF) of
     * Apple (0x004C, little-endian) with 0x02 0x15, then the 16-byte proximity UUID, major and minor
     * (2 bytes each, big-endian) and the tx power. Null when the record holds none.
     */
    static IBeacon parse(byte[] record) {
        int i = 0;
        while (i < record.length && record[i] != 0) {
            int length = record[i] & 0xff;
            if (length >= 26 && i + 26 < record.length && (record[i + 1] & 0xff) == 0xff
                    && record[i + 2] == 0x4c && record[i + 3] == 0x00
                    && record[i + 4] == 0x02 && record[i + 5] == 0x15) {
                ByteBuffer buffer = ByteBuffer.wrap(record, i + 6, 20);
                String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
                return new IBeacon(uuid, buffer.getShort() & 0xffff, buffer.getShort() & 0xffff);
            }
            i += length + 1;
        }
        return null;
    }
}
