/*
 * Event wrapping a single Point that is fixed at construction and read through getPoint.
 */
package com.alrarex.qbeacon.sweden2014.android.events;

import com.alrarex.qbeacon.sweden2014.android.model.Point;

public class PointHolder {
    private final Point point;

    public PointHolder(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }
}
