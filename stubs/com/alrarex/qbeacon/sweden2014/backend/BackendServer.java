// Stand-in for the app's backend server (not available): a small HTTP server on loopback that
// serves register/, updateUserData/, sendInquiry/ and sendCodes/ under the endpoint's path.
package com.alrarex.qbeacon.sweden2014.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer implements HttpHandler {

    private final HttpServer server;
    private final String path;
    /** Registered users by email. */
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private final List<JsonObject> inquiries = new ArrayList<JsonObject>();
    /** Points accepted so far, by email. */
    private final Map<String, JsonArray> accepted = new HashMap<String, JsonArray>();

    private BackendServer(String endpointUrl) throws IOException {
        URI uri = URI.create(endpointUrl);
        path = uri.getPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext(path, this);
    }

    /** Starts a server on the loopback at the port of the endpoint URL, serving its path. */
    public static BackendServer start(String endpointUrl) {
        try {
            BackendServer backend = new BackendServer(endpointUrl);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args[0]);
        System.out.println("Backend listening on " + args[0]);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        JsonObject answer = new JsonObject();
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(path.length()),
                    new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject());
        } catch (RuntimeException e) {
            // Malformed JSON or fields of the wrong type.
        }
        if (!answer.has("success")) {
            answer.addProperty("success", false);
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject answer(String call, JsonObject request) {
        JsonObject answer = new JsonObject();
        String email = text(request, "email");
        boolean registered = users.containsKey(email);
        boolean success = false;
        if (call.equals("register/") || call.equals("updateUserData/")) {
            success = !isEmpty(email) && !isEmpty(text(request, "name"))
                    && !isEmpty(text(request, "surname")) && (registered || call.equals("register/"));
            if (success) {
                JsonObject user = new JsonObject();
                user.addProperty("email", email);
                user.addProperty("name", text(request, "name"));
                user.addProperty("surname", text(request, "surname"));
                users.put(email, user);
            }
        } else if (call.equals("sendInquiry/")) {
            success = registered && !isEmpty(text(request, "message"))
                    && text(request, "phone") != null && text(request, "projectType") != null;
            if (success) {
                inquiries.add(request);
            }
        } else if (call.equals("sendCodes/") && registered && request.get("points") instanceof JsonArray) {
            if (!accepted.containsKey(email)) {
                accepted.put(email, new JsonArray());
            }
            JsonArray points = accepted.get(email);
            JsonArray fresh = new JsonArray();
            for (JsonElement element : request.getAsJsonArray("points")) {
                JsonObject point = new JsonObject();
                point.addProperty("date", text(element.getAsJsonObject(), "date"));
                point.addProperty("code", text(element.getAsJsonObject(), "code"));
                point.addProperty("sent", true);
                if (point.get("date").isJsonPrimitive() && point.get("code").isJsonPrimitive()
                        && !contains(points, point)) {
                    points.add(point);
                    fresh.add(point);
                }
            }
            success = true;
            answer.add("accepted", fresh);
        }
        answer.addProperty("success", success);
        return answer;
    }

    private static boolean contains(JsonArray points, JsonObject point) {
        for (JsonElement element : points) {
            if (element.equals(point)) {
                return true;
            }
        }
        return false;
    }

    /** The string value of a field, or null when it is missing or null. */
    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
