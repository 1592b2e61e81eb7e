package com.alrarex.qbeacon.sweden2014.android.ws.response;

import com.alrarex.qbeacon.sweden2014.android.model.Point;

import java.util.ArrayList;

/**
 * Answer to sendCodes: the points of this send that the server accepted.
 */
public class SentPointsResponse extends BackendResponse {
    /**
     * May hold only some of the points sent; null when the answer has no list.
     */
    private ArrayList<Point> accepted;

    public ArrayList<Point> getAccepted() {
        return accepted;
    }
}
