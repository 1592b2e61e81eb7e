package com.alrarex.qbeacon.sweden2014.android.events;

/**
 * Posted on the event bus each time an activity resumes.
 */
public class ActivityResumedEvent {

}
