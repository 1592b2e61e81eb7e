/*
 * Event wrapping a Points value that is set once at construction.
 */
package com.alrarex.qbeacon.sweden2014.android.events;

import com.alrarex.qbeacon.sweden2014.android.model.Points;

public class PointsHolder {
    private final Points points;

    public PointsHolder(Points points) {
        this.points = points;
    }

}
