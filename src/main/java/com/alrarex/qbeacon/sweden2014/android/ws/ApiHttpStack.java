/*
 * Adapts Volley requests to an Apache HttpClient and hands the results back to Volley.
 * performRequest turns the Volley method code into an Apache request through createRequest, which
 * also attaches the body and Content-Type. It then sets headers and timeouts, lets the
 * onPrepareRequest hook see the finished request, and executes it on the shared client. The reply
 * is rebuilt as plain Basic* response, entity and header objects by toHttpResponse, toHttpEntity
 * and toHeader before Volley gets it.
 */
package com.alrarex.qbeacon.sweden2014.android.ws;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.HttpClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class ApiHttpStack implements HttpStack {

    /**
     * Client that sends every request built here; BaseApiClient passes a DefaultHttpClient backed
     * by a pooling connection manager.
     */
    protected final HttpClient stack;

    public ApiHttpStack(HttpClient stack) {
        this.stack = stack;
    }

    /**
     * Uses setHeader rather than addHeader, so each key ends up with one value per call instead of
     * accumulating duplicates.
     */
    private static void addHeaders(HttpUriRequest httpRequest,
            Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @Override
    public HttpResponse performRequest(
            Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        // Request headers are added after the additional ones, so on a repeated key both calls
        // reach setHeader on the request, in that order.
        HttpUriRequest httpRequest = createRequest(request, additionalHeaders);
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        
        // Runs after all headers are set, so an override sees the request as it will be sent; the
        // base version does nothing.
        onPrepareRequest(httpRequest);
        
        org.apache.http.params.HttpParams httpParams = httpRequest.getParams();
        
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is a fixed 5000 ms, while the read timeout follows the request; with
        // GsonRequest's retry policy that is 10000 ms on the first attempt.
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

        // May throw IOException on network failure, which propagates to Volley's dispatcher
        // instead of producing a response.
        HttpResponse response = stack.execute(httpRequest);
        return toHttpResponse(response);
    }

    protected void onPrepareRequest(HttpUriRequest request) throws IOException {
        // Nothing.
    }

    /**
     * Copies protocol version, status code, reason phrase, entity and every header into new Basic*
     * objects, so the caller receives the same status and headers in plain core types.
     */
    private HttpResponse toHttpResponse(HttpResponse response)
            throws IllegalStateException, IOException {
        String protocol = response.getProtocolVersion().getProtocol();
        int majorVersion = response.getProtocolVersion().getMajor();
        int minorVersion = response.getProtocolVersion().getMinor();
        ProtocolVersion protocolVersion =
                new ProtocolVersion(protocol, majorVersion,
                                    minorVersion);

        BasicStatusLine statusLine =
                new BasicStatusLine(protocolVersion,
                        response.getStatusLine().getStatusCode(),
                        response.getStatusLine().getReasonPhrase());

        BasicHttpResponse httpResponse = new BasicHttpResponse(statusLine);
        // The entity is converted first; a missing entity still yields an empty BasicHttpEntity
        // rather than null.
        httpResponse.setEntity(toHttpEntity(response.getEntity()));

        Header[] allHeaders =
                response.getAllHeaders();
        for (Header header : allHeaders) {
            httpResponse.addHeader(toHeader(header));
        }

        return httpResponse;
    }

    /**
     * The original content stream is passed on as is, not read or buffered, so the body can only
     * be consumed once, by whoever reads the returned entity.
     */
    private HttpEntity toHttpEntity(HttpEntity entity)
            throws IllegalStateException, IOException {
        BasicHttpEntity out = new BasicHttpEntity();

        // With a null source the result has no content stream, length or type set.
        if (entity != null) {
            out.setContent(entity.getContent());
            out.setContentLength(entity.getContentLength());

            Header coding = entity.getContentEncoding();
            if (coding != null) {
                out.setContentEncoding(toHeader(coding));
            }

            Header type = entity.getContentType();
            if (type != null) {
                out.setContentType(toHeader(type));
            }
        }
        return out;
    }

    /**
     * Builds a detached BasicHeader from just the name and value.
     */
    private Header toHeader(Header header) {
        return new BasicHeader(header.getName(), header.getValue());
    }

    /**
     * Maps Volley method codes: -1 is the deprecated GET-or-POST, which becomes POST only when getPostBody
     * returns a body; 0 GET, 1 POST, 2 PUT, 3 DELETE. Any other code throws.
     */
    static HttpUriRequest createRequest(
            Request<?> request, Map<String, String> additionalHeaders)
            throws AuthFailureError {
        
        switch (request.getMethod()) {
        case Request.Method.DEPRECATED_GET_OR_POST:
            // getPostBody decides the method: a non-null body gives a POST carrying that body,
            // null gives a plain GET with no entity.
            byte[] postBody = request.getPostBody();
            if (postBody != null) {
                HttpPost postRequest =
                        new HttpPost(request.getUrl());
                postRequest.addHeader("Content-Type", request.getPostBodyContentType());
                org.apache.http.entity.ByteArrayEntity postBodyRequest =
                        new org.apache.http.entity.ByteArrayEntity(
                                postBody);
                postRequest.setEntity(postBodyRequest);

                return postRequest;
            } else {
                return new org.apache.http.client.methods.HttpGet(
                        request.getUrl());
            }

        case Request.Method.GET:
            return new org.apache.http.client.methods.HttpGet(request.getUrl());

        case Request.Method.POST:
            HttpPost postRequest =
                    new HttpPost(request.getUrl());
            // A Content-Type key in the request's own header map is later passed to setHeader in
            // performRequest and replaces this value.
            postRequest.addHeader("Content-Type", request.getBodyContentType());
            addRequestBody(postRequest, request);

            return postRequest;

        case Request.Method.PUT:
            HttpPut putRequest =
                    new HttpPut(request.getUrl());
            putRequest.addHeader("Content-Type", request.getBodyContentType());
            addRequestBody(putRequest, request);

            return putRequest;

        case Request.Method.DELETE:
            return new org.apache.http.client.methods.HttpDelete(request.getUrl());

        default:
            throw new IllegalStateException("Unknown request method.");
        }
    }

    /**
     * Shared by POST and PUT; only the body from getBody is used here, never the post-body
     * variant.
     */
    private static void addRequestBody(org.apache.http.client.methods.HttpEntityEnclosingRequestBase entityRequest,
            Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        // A null body, as GsonRequest.getBody returns when encoding fails, sends the request with
        // no entity at all.
        if (body != null) {
            org.apache.http.entity.ByteArrayEntity entity =
                    new org.apache.http.entity.ByteArrayEntity(body);
            entityRequest.setEntity(entity);
        }
    }
}
