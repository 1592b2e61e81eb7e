package com.alrarex.qbeacon.sweden2014.android;

import com.alrarex.qbeacon.sweden2014.android.ws.BackendApiClient;
import com.android.volley.RequestQueue;
import com.zenberix.scanditsdk.ScanditSDKBarcodeReaderFactory;
import com.zenberix.scanditsdk.ScanditSDKGlobals;

import de.greenrobot.event.EventBus;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric plug-in: every test starts as a new app process does, without the event bus, the web
 * client and the SDK's shared reader and settings of an earlier test (their statics outlive a test
 * in one sandbox, and a Volley answer that an ended test never delivered would hold back every later
 * request to its URL).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    /**
     * Runs while each test's application state is being set up.
     */
    @Override
    public void onSetupApplicationState() {
        // Stops the old queue before the client is dropped, so its threads stop working on
        // requests of the ended test.
        BackendApiClient client = ReflectionHelpers.getStaticField(BackendApiClient.class, "instance");
        if (client != null) {
            ((RequestQueue) ReflectionHelpers.getField(client, "requestQueue")).stop();
            ReflectionHelpers.setStaticField(BackendApiClient.class, "instance", null);
        }
        // Clearing defaultInstance makes EventBus.getDefault build a new bus with no subscribers
        // left from an earlier test.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(ScanditSDKBarcodeReaderFactory.class, "sInstance", null);
        ScanditSDKGlobals.deleteInstance();
    }
}
