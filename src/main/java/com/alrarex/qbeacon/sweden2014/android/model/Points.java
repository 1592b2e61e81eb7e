package com.alrarex.qbeacon.sweden2014.android.model;

import java.util.ArrayList;

/**
 * A user's list of points, as stored in the preferences and sent to the server.
 */
public class Points {
    private String email;
    /**
     * Null until setPoints is called; getPoints hands out this list itself, not a copy.
     */
    private ArrayList<Point> points;

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Point> points) {
        this.points = points;
    }
}
