package com.alrarex.qbeacon.sweden2014.android.model;

import java.util.Date;

/**
 * One collected code with the time it was collected; sent is set once the server accepted it.
 */
public class Point {
    private Date date;
    private String code;
    private boolean sent;

    /**
     * timeMillis is milliseconds since the epoch; a new point starts with sent false, so it counts
     * as pending.
     */
    public Point(long timeMillis, String code) {
        this.date = new Date(timeMillis);
        this.code = code;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The same instant as getDate, in epoch milliseconds.
     */
    public long getTimestampMillis() {
        return date.getTime();
    }

    public String getCode() {
        return code;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * Gives the code, which is what the point_received message shows.
     */
    @Override
    public String toString() {
        return code;
    }
}
