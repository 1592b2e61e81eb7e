/*
 * Volley request that sends an object as a JSON body and parses the reply into a fixed response
 * class, both through App.getGson. BaseApiClient replaces its success and error listeners with
 * wrappers and sets a finish listener that cancel calls. Delivery goes through the current
 * listener fields, so those wrappers are what run. Parsing logs the raw body in debug mode and
 * builds the cache entry either from the response headers or from two fixed TTLs.
 */
package com.alrarex.qbeacon.sweden2014.android.ws;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.LoadingMode;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class GsonRequest<T> extends Request<T> {

    private Listener<T> successListener;
    private ErrorListener errorListener;
    private FinishListener finishListener;

    private final Object requestBody;
    private final Class<T> responseClass;
    private final LoadingMode loadingType;

    /**
     * Cache lifetimes in milliseconds used by parseNetworkResponse; while either is 0, caching
     * follows the server's headers.
     */
    private long cacheTtl = 0;
    private long softTtl = 0;

    public GsonRequest(int method, String url, Object requestBody,
            Class<T> responseClass, Listener<T> successListener,
            ErrorListener errorListener, LoadingMode loadingType) {
        super(method, url, errorListener);

        this.successListener = successListener;
        this.errorListener = errorListener;

        this.requestBody = requestBody;
        this.loadingType = loadingType;
        this.responseClass = responseClass;

        configureRetryPolicy();
    }

    /**
     * Not used for the body, since getBody is overridden; BaseApiClient.execute reads it to log
     * the request JSON.
     */
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> out = new HashMap<String, String>();
        out.put("json", App.getGson().toJson(requestBody));
        return out;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + getParamsEncoding();
    }

    /**
     * Serializes requestBody again on each call; returns null only if the params encoding is
     * unsupported, which makes ApiHttpStack send no entity.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return App.getGson().toJson(requestBody)
                    .getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            App.reportException(e);
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> out = null;
        try {
            // Decodes with the charset from the Content-Type header, which Volley's parser turns
            // into a default when none is given.
            String json =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            if (App.isDebugMode()) {
                // Log the body in chunks of 4000 characters
                for (int i = 0; i < json.length(); i = i + 4000) {
                    // Clamps the last chunk to the body's end: a 9000-character body logs 0-4000,
                    // 4000-8000 and 8000-9000.
                    int to = i + 4000 > json.length() ? json.length() : i + 4000;
                    Log.d(responseClass.getName(), json.substring(i, to));
                }
            }

            // Both TTLs must be set for the custom entry; otherwise Volley's parser derives expiry
            // from headers such as Cache-Control and Expires.
            if (cacheTtl != 0 && softTtl != 0) {
                Cache.Entry cacheEntry = parseCacheHeaders(response, cacheTtl, softTtl);
                out = Response.success(App.getGson()
                        .fromJson(json, responseClass), cacheEntry);
            } else {
                out = Response.success(App.getGson()
                        .fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            // Only encoding and JSON syntax failures become ParseErrors; any other exception
            // thrown during parsing is not caught here.
            out = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            out = Response.error(new ParseError(e));
        }
        return out;
    }

    /**
     * 10000 ms initial timeout with one retry, so a request is attempted at most twice; the
     * timeout becomes the socket timeout in ApiHttpStack.
     */
    private void configureRetryPolicy() {
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
    }

    /**
     * Reads the field rather than a listener captured at construction, so a listener swapped in by
     * setSuccessListener is the one called.
     */
    @Override
    protected void deliverResponse(T response) {
        successListener.onResponse(response);
    }

    /**
     * Also bypasses the listener given to super, calling whatever setErrorListener stored last.
     */
    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    public LoadingMode getLoadingType() {
        return loadingType;
    }

    public Listener<T> getSuccessListener() {
        return successListener;
    }

    public void setSuccessListener(Listener<T> successListener) {
        this.successListener = successListener;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void cancel() {
        // Runs before super.cancel(), so the finish listener is called when the request is
        // cancelled.
        if (finishListener != null)
            finishListener.onFinished();

        super.cancel();
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Ignores the server's caching headers apart from Date and ETag and sets both expiries from
     * the current clock.
     */
    public static Cache.Entry parseCacheHeaders(
            NetworkResponse response, long cacheHitButRefreshed,
            long cacheExpired) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = parseDateMillis(headerValue);
        }

        serverEtag = headers.get("ETag");

        // With now at 1,000,000 and arguments of 60,000 and 3,600,000, softTtl is 1,060,000 and
        // ttl is 4,600,000.
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        Cache.Entry entry =
                new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * Returns 0 for a date that does not parse, the same value used when no Date header is
     * present.
     */
    public static long parseDateMillis(String dateStr) {
        try {
            return DateUtils.parseDate(dateStr).getTime();
        } catch (DateParseException e) {
            return 0;
        }
    }

    /**
     * Callback run from cancel before Volley marks the request cancelled.
     */
    public interface FinishListener {
        void onFinished();
    }

   
}
