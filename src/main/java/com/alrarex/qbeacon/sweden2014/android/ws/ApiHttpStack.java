package com.alrarex.qbeacon.sweden2014.android.ws;

import c.a.a.a.c.a.h;
import c.a.a.a.c.a.i;
import c.a.a.a.c.a.l;
import c.a.a.a.c.j;
import c.a.a.a.e_2;
import c.a.a.a.k_2;
import c.a.a.a.s;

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

/**
 * Adapts the injected stack's request and response types to the org.apache.http types that
 * Volley's HttpStack expects.
 */
public class ApiHttpStack implements HttpStack {

    protected final j stack;

    public ApiHttpStack(j quorumStack) {
        stack = quorumStack;
    }

    private static void addHeaders(l httpRequest,
            Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.b(key, headers.get(key));
        }
    }

    @Override
    public HttpResponse performRequest(
            Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        // Request headers are added after the additional ones, so on a repeated key both calls
        // reach b on the request, in that order.
        l httpRequest = createRequest(request, additionalHeaders);
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.h());
        
        onPrepareRequest(httpRequest);
        
        c.a.a.a.k.d httpParams = httpRequest.f();
        
        int timeoutMs = request.s();
        // The first call gets a fixed 5000, the second the request's own timeout; both set values
        // on the request's params before it is sent.
        c.a.a.a.k.c_2.c(httpParams, 5000);
        c.a.a.a.k.c_2.a(httpParams, timeoutMs);

        s quorumResponse = stack.a(httpRequest);
        return toHttpResponse(quorumResponse);
    }

    protected void onPrepareRequest(l request) throws IOException {
        // Nothing.
    }

    /**
     * Rebuilds protocol version, status line, entity and every header; a response with no headers
     * gives an empty array and no added headers.
     */
    private HttpResponse toHttpResponse(s quorumResponse)
            throws IllegalStateException, IOException {
        String statusVersion = quorumResponse.c().a();
        int majorVersion = quorumResponse.c().b();
        int minorVersion = quorumResponse.c().c();
        ProtocolVersion protocolVersion =
                new ProtocolVersion(statusVersion, majorVersion,
                                    minorVersion);

        BasicStatusLine statusLine =
                new BasicStatusLine(protocolVersion,
                        quorumResponse.a().b(),
                        quorumResponse.a().c());

        BasicHttpResponse httpResponse = new BasicHttpResponse(statusLine);
        httpResponse.setEntity(toHttpEntity(quorumResponse.b()));

        e_2[] allHeaders =
                quorumResponse.d();
        for (e_2 quorumHeader : allHeaders) {
            httpResponse.addHeader(toHeader(quorumHeader));
        }

        return httpResponse;
    }

    /**
     * A null body gives an empty entity with no content, length, encoding or type.
     */
    private HttpEntity toHttpEntity(k_2 quorumResponseBody)
            throws IllegalStateException, IOException {
        BasicHttpEntity out = new BasicHttpEntity();

        if (quorumResponseBody != null) {
            out.setContent(quorumResponseBody.f());
            out.setContentLength(quorumResponseBody.c());

            e_2 coding = quorumResponseBody.e();
            if (coding != null) {
                out.setContentEncoding(toHeader(coding));
            }

            e_2 type = quorumResponseBody.d();
            if (type != null) {
                out.setContentType(toHeader(type));
            }
        }
        return out;
    }

    private Header toHeader(e_2 quorumHeader) {
        BasicHeader out = new BasicHeader(quorumHeader.c(),
                quorumHeader.d());
        return out;
    }

    /**
     * Maps Volley method codes: -1 is the deprecated GET-or-POST, which becomes POST only when l
     * returns a body; 0 GET, 1 POST, 2 PUT, 3 DELETE. Any other code throws.
     */
    static l createRequest(
            Request<?> request, Map<String, String> additionalHeaders)
            throws AuthFailureError {
        
        switch (request.a()) {
        case -1:
            byte[] postBody = request.l();
            if (postBody != null) {
                h postRequest =
                        new h(request.c());
                postRequest.a("Content-Type", request.k());
                c.a.a.a.g.d postBodyRequest =
                        new c.a.a.a.g.d(
                                postBody);
                postRequest.a(postBodyRequest);

                return postRequest;
            } else {
                return new c.a.a.a.c.a.d(
                        request.c());
            }

        case 0:
            l out = new c.a.a.a.c.a.d(request.c());
            return out;

        case 1:
            h postRequest =
                    new h(request.c());
            postRequest.a("Content-Type", request.o());
            addRequestBody(postRequest, request);

            return postRequest;

        case 2:
            i putRequest =
                    new i(request.c());
            putRequest.a("Content-Type", request.o());
            addRequestBody(putRequest, request);

            return putRequest;

        case 3:
            c.a.a.a.c.a.b_2 deleteRequest = 
                new c.a.a.a.c.a.b_2(request.c());
            return deleteRequest;

        default:
            throw new IllegalStateException("Unknown request method.");
        }
    }

    /**
     * A null body leaves the request without an entity, though the Content-Type header was already
     * set.
     */
    private static void addRequestBody(c.a.a.a.c.a.c_2 entityRequest,
            Request<?> request) throws AuthFailureError {
        byte[] body = request.p();
        if (body != null) {
            c.a.a.a.g.d entity =
                    new c.a.a.a.g.d(body);
            entityRequest.a(entity);
        }
    }
}
