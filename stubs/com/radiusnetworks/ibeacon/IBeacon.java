// Stand-in for the Radius Networks iBeacon library's IBeacon (not served): one beacon as read
// from an iBeacon advertisement.
package com.radiusnetworks.ibeacon;

/**
 * Holds no RSSI or distance.
 */
public class IBeacon {

    private final String proximityUuid;
    private final int major;
    private final int minor;

    IBeacon(String proximityUuid, int major, int minor) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
