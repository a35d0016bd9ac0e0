/*
 * Stand-in for the Astrite endpoint (the service that hands the background latency experiment its
 * streaming session), which can't be had here: an HTTP server on 127.0.0.1. A POST with the
 * device's DirectedID and AccessToken gets a new session: Url (the streaming manager, here the
 * engine-server stand-in at the given address), a fresh SecurityKey and the HostName; a request
 * without them gets 401. The experiment's config points its astrite_url at url().
 *
 *   stubs/start --main com.amazon.ssmsys.host.AstriteEndpoint PORT ENGINE_HOST:ENGINE_PORT
 */
package com.amazon.ssmsys.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AstriteEndpoint implements AutoCloseable {
    private final HttpServer mServer;
    private final String mEngineAddress;
    private volatile JSONObject mLastRequest;

    /** @param engineAddress host:port of the engine server that the sessions go to */
    public AstriteEndpoint(int port, String engineAddress) throws IOException {
        mEngineAddress = engineAddress;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        AstriteEndpoint endpoint = new AstriteEndpoint(Integer.parseInt(args[0]), args[1]);
        System.out.println("Astrite endpoint at " + endpoint.url() + ", sessions on " + args[1]);
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The last request's JSON, or null. */
    public JSONObject lastRequest() {
        return mLastRequest;
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 401;
        byte[] body = new byte[0];
        try {
            JSONObject request = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            mLastRequest = request;
            if (!request.optString("DirectedID").isEmpty() && !request.optString("AccessToken").isEmpty()) {
                String host = mEngineAddress.substring(0, mEngineAddress.lastIndexOf(':'));
                body = new JSONObject()
                        .put("Url", mEngineAddress + "/mgr")
                        .put("SecurityKey", UUID.randomUUID().toString().replace("-", ""))
                        .put("HostName", host)
                        .toString().getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
        } catch (JSONException e) {
            status = 400;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
