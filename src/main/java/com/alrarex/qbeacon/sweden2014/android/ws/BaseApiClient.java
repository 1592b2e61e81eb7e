/*
 * Sends backend requests through one Volley queue and keeps a count of those in flight for each
 * loading mode, dialog and spinner. execute wraps a request's listeners, marks it as started and
 * queues it. Success and error each lower the count once, and cancelling a request not yet
 * answered lowers it through the finish listener. Counts are turned into ProgressEvents on the app
 * event bus only on the transitions 0 to 1 and back to 0. On each ActivityResumedEvent the current
 * state of both counts is posted again.
 */
package com.alrarex.qbeacon.sweden2014.android.ws;

import android.content.Context;
import android.util.Log;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.LoadingMode;
import com.alrarex.qbeacon.sweden2014.android.events.ActivityResumedEvent;
import com.alrarex.qbeacon.sweden2014.android.events.ProgressEvent;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApiClient {
    /**
     * Single queue for every request of this client, built in the constructor on the ApiHttpStack.
     */
    private final RequestQueue requestQueue;
    
    /**
     * Dialog requests now in flight; clamped so it never stays below zero after a decrement.
     */
    private final AtomicInteger dialogCount;
    private final AtomicInteger spinnerCount;
    
    private final String baseUrl;
    
    /**
     * Plain concatenation with no separator added: a base of "api/" and a suffix of "register/"
     * give "api/register/".
     */
    public String buildUrl(String suffix) {
        return baseUrl + suffix;
    }

    protected BaseApiClient(Context appContext, String baseUrl) {
        this.baseUrl = baseUrl;
        
        dialogCount = new AtomicInteger(0);
        spinnerCount = new AtomicInteger(0);
        
        // Shared pool of at most 100 connections in total and 20 per route, serving all the
        // queue's worker threads.
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager(
                org.apache.http.impl.conn.SchemeRegistryFactory.createDefault());
        connectionManager.setMaxTotal(100);
        connectionManager.setDefaultMaxPerRoute(20);

        DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager);
        // Uses the application context, so the queue does not hold on to whichever activity
        // created the client.
        requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(),
                new ApiHttpStack(httpClient));

        // Registers for onEvent so an ActivityResumedEvent makes the client re-send the current
        // loading state.
        App.getEventBus().register(this);
    }

    public void onEvent(ActivityResumedEvent event) {
        refreshLoadingState();
    }

    /**
     * The order matters: listeners are wrapped and the finish listener set before the request is
     * queued, so no reply can arrive before the counters know about it.
     */
    protected <T> void execute(final Context context,
            final GsonRequest<T> request, boolean cancelable) {
        wrapSuccessListener(request, request.getSuccessListener());
        wrapErrorListener(request, request.getErrorListener());  
        trackRequest(request);

        // Remember the request so the activity can cancel it
        if (cancelable && context instanceof BaseActivity) {
            ((BaseActivity) context).getPendingRequests().add(request);
        }

        // Counts the request as started; a count moving from 0 to 1 posts a ProgressEvent with
        // completed false.
        setLoadingState(request.getLoadingType(), false);
        requestQueue.add(request);
        
        // getParams always returns a map here, so the log line includes the JSON of the request
        // body.
        if(App.isDebugMode())
        	Log.d(BaseApiClient.class.getSimpleName(), 
        			"New request: " + request.getUrl() +
        			(request.getParams() != null ? " | " + request.getParams().toString() : ""));
    }

    /**
     * Only requests whose response has not been delivered are cancelled; for a GsonRequest, cancel
     * also runs its finish listener and so lowers the count.
     */
    public void cancelRequests(BaseActivity activity) {
        Vector<Request> requests = activity.getPendingRequests();

        for (Request r : requests) {
            if (!r.hasHadResponseDelivered())
                r.cancel();
        }

        // The list is emptied either way, so a request is never cancelled twice through this
        // method.
        requests.clear();
    }
    
    /**
     * Handles the cancel path: each call to onFinished lowers the request's count once and posts
     * completed true when it reaches zero.
     */
    private <T> void trackRequest(final GsonRequest<T> request) {
        request.setFinishListener(new GsonRequest.FinishListener() {
            @Override
            public synchronized void onFinished() {
                switch (request.getLoadingType()) {
                case DIALOG:
                    // Only a request cancelled before its answer is counted here; the clamp keeps
                    // the count at zero instead of going negative.
                    if (dialogCount.decrementAndGet() <= 0) {
                        dialogCount.set(0);
                        App.getEventBus().post(
                                new ProgressEvent(LoadingMode.DIALOG, true));
                    }
                    break;

                case SPINNER:
                    if (spinnerCount.decrementAndGet() <= 0) {
                        spinnerCount.set(0);
                        App.getEventBus().post(
                                new ProgressEvent(LoadingMode.SPINNER, true));
                    }
                    break;
                }
            }
        });
    }
    
    /**
     * The caller's listener runs first and the count is lowered afterwards, so a caller that
     * starts a new request of the same mode keeps the count above zero with no hide-then-show
     * flicker.
     */
    private <T> void wrapSuccessListener(final GsonRequest<T> request, 
            final Listener<T> listener) {
        request.setSuccessListener(new Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null)
                    listener.onResponse(response);
                setLoadingState(request.getLoadingType(), true);
            }
        });
    }    
    
    /**
     * Reports every error through App.reportException after the caller's listener and the count
     * update have run.
     */
    private <T> void wrapErrorListener(final GsonRequest<T> request, 
            final ErrorListener listener) {
        request.setErrorListener(new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onErrorResponse(error);
                setLoadingState(request.getLoadingType(), true);
                // Volley does not count an error as delivered, so a later cancelRequests cancels
                // this request again: it has been counted here and must not be counted there.
                request.setFinishListener(null);
                App.reportException(error);
            }
        });
    }

    /**
     * Posts the state of both modes regardless of changes: a dialog count of 0 posts completed
     * true, a count of 3 posts completed false.
     */
    private synchronized void refreshLoadingState() {
        if (dialogCount.get() <= 0) {
            dialogCount.set(0);
            App.getEventBus().post(
                    new ProgressEvent(LoadingMode.DIALOG, true));
        } else {
            App.getEventBus().post(
                    new ProgressEvent(LoadingMode.DIALOG, false));
        }

        if (spinnerCount.get() <= 0) {
            spinnerCount.set(0);
            App.getEventBus().post(
                    new ProgressEvent(LoadingMode.SPINNER, true));
        } else {
            App.getEventBus().post(
                    new ProgressEvent(LoadingMode.SPINNER, false));
        }
    }

    /**
     * With completed false the count rises and an event is posted only on reaching 1; with
     * completed true it falls and an event is posted once it is 0 or less. Two dialog requests
     * give counts 1 and 2 with one event, then 1 and 0 with one event. Any mode other than DIALOG
     * or SPINNER changes nothing.
     */
    private synchronized void setLoadingState(LoadingMode mode,
            boolean completed) {
        switch (mode) {
        case DIALOG:
            if (completed) {
                if (dialogCount.decrementAndGet() <= 0) {
                    dialogCount.set(0);
                    App.getEventBus().post(
                            new ProgressEvent(LoadingMode.DIALOG, true));
                }
            } else {
                // Compares after the increment, so only the request that starts from an idle count
                // posts the event.
                dialogCount.incrementAndGet();
                if (dialogCount.get() == 1) {
                    App.getEventBus().post(
                            new ProgressEvent(LoadingMode.DIALOG, false));
                }
            }
            break;
        case SPINNER:
            if (completed) {
                if (spinnerCount.decrementAndGet() <= 0) {
                    spinnerCount.set(0);
                    App.getEventBus().post(
                            new ProgressEvent(LoadingMode.SPINNER, true));
                }
            } else {
                spinnerCount.incrementAndGet();
                if (spinnerCount.get() == 1) {
                    App.getEventBus().post(
                            new ProgressEvent(LoadingMode.SPINNER, false));
                }
            }
            break;
        }
    }
}
