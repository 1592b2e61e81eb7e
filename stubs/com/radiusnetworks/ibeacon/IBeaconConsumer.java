// Stand-in for the Radius Networks iBeacon library's IBeaconConsumer (not served).
package com.radiusnetworks.ibeacon;

public interface IBeaconConsumer {

    /** Called once the manager is bound to this consumer and ranging can start. */
    void onIBeaconServiceConnect();
}
