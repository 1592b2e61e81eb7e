/*
 * Event type with no fields; it carries nothing beyond its class.
 */
package com.alrarex.qbeacon.sweden2014.android.events;

public class MarkerEvent {

}
