/*
 * Exposes the backend's endpoints as one call each, all running through BaseApiClient.execute.
 * Each call builds a POST GsonRequest: its URL is the shared base plus a fixed path, the model
 * object becomes the JSON body, and the reply is parsed into the given response class. Every call
 * passes cancelable as true, so when the context is a BaseActivity the request joins that
 * activity's pending list and can be cancelled with it.
 */
package com.alrarex.qbeacon.sweden2014.android.ws;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.LoadingMode;
import com.alrarex.qbeacon.sweden2014.android.model.Inquiry;
import com.alrarex.qbeacon.sweden2014.android.model.Points;
import com.alrarex.qbeacon.sweden2014.android.model.Registration;
import com.alrarex.qbeacon.sweden2014.android.model.UserData;
import com.alrarex.qbeacon.sweden2014.android.ws.response.BackendResponse;
import com.alrarex.qbeacon.sweden2014.android.ws.response.SentPointsResponse;

public class BackendApiClient extends BaseApiClient {

    private static BackendApiClient instance;

    /**
     * The first call creates the single instance, and every later call returns it, ignoring its
     * context and baseUrl; the check is not synchronized.
     */
    public static BackendApiClient getInstance(Context context,
            String baseUrl) {
        if (instance == null) {
            instance =
                    new BackendApiClient(
                            context, baseUrl);
        }

        return instance;
    }

    private BackendApiClient(Context context, String baseUrl) {
        super(context, baseUrl);
    }

     /**
      * Posts the registration to "register/" and parses the reply as BackendResponse; the loading
      * mode picks which progress counter tracks the call.
      */
     public void register(Context context, LoadingMode loadingMode,
     Registration request, Listener<BackendResponse> onSuccess, ErrorListener
     onError) {
     execute(context, new GsonRequest(Method.POST, buildUrl("register/"),
     request, BackendResponse.class, onSuccess, onError, loadingMode), true);
     }
     
     /**
      * The only endpoint whose reply is parsed into SentPointsResponse instead of BackendResponse.
      */
     public void sendCodes(Context context, LoadingMode loadingMode,
             Points request, Listener<SentPointsResponse> onSuccess, ErrorListener
             onError) {
             execute(context, new GsonRequest(Method.POST, buildUrl("sendCodes/"),
             request, SentPointsResponse.class, onSuccess, onError, loadingMode), true);
     }
     
     public void sendInquiry(Context context, LoadingMode loadingMode,
             Inquiry request, Listener<BackendResponse> onSuccess, ErrorListener
             onError) {
             execute(context, new GsonRequest(Method.POST, buildUrl("sendInquiry/"),
             request, BackendResponse.class, onSuccess, onError, loadingMode), true);
     }
     
     public void updateUserData(Context context, LoadingMode loadingMode,
             UserData request, Listener<BackendResponse> onSuccess, ErrorListener
             onError) {
             execute(context, new GsonRequest(Method.POST, buildUrl("updateUserData/"),
             request, BackendResponse.class, onSuccess, onError, loadingMode), true);
     }
}
