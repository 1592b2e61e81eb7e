package com.alrarex.qbeacon.sweden2014.android.events;

/**
 * Posted sticky once the contest has ended and its notice was shown.
 */
public class ContestEndEvent {

}
