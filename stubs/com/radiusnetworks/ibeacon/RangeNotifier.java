// Stand-in for the Radius Networks iBeacon library's RangeNotifier (not served).
package com.radiusnetworks.ibeacon;

import java.util.Collection;

public interface RangeNotifier {

    /** Called once per scan period with the beacons of the region seen in that period. */
    void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);
}
