package com.alrarex.qbeacon.sweden2014.android.ws.response;

import com.alrarex.qbeacon.sweden2014.android.model.Point;

import java.util.ArrayList;

/**
 * Answer to sendCodes: every point the server has accepted for the user so far.
 */
public class SentPointsResponse extends BackendResponse {
    private ArrayList<Point> accepted;

    public ArrayList<Point> getAccepted() {
        return accepted;
    }
}
