package com.alrarex.qbeacon.sweden2014.android.event;

/**
 * Posted when the user cancels the pending requests from the progress dialog.
 */
public class RequestsCancelledEvent {

}
