/*
 * Stand-in for the remote-configuration service's endpoint, which can't be had here: an HTTP server
 * on 127.0.0.1 that answers each sync POST (app id and attributes) with the configuration it holds,
 * or throttles (429 with Retry-After) or fails (an HTTP error code) when told to. The stand-in
 * RemoteConfigurationManager finds it through the system property remoteconfiguration.endpoint.
 *
 *   stubs/start --main com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationEndpoint PORT CONFIG.json
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ConfigurationEndpoint implements AutoCloseable {
    private final HttpServer mServer;
    private volatile String mConfiguration = "{}";
    private volatile int mStatus = 200;
    private volatile long mRetryAfterSeconds;
    private volatile String mLastRequest;

    public ConfigurationEndpoint(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        ConfigurationEndpoint endpoint = new ConfigurationEndpoint(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            endpoint.setConfiguration(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        }
        System.out.println("remote-configuration endpoint at " + endpoint.url()
                + " (run the app with -D" + RemoteConfigurationManager.ENDPOINT_PROPERTY + "=" + endpoint.url() + ")");
    }

    /** The URL for the system property remoteconfiguration.endpoint. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Answers syncs with this configuration (JSON). */
    public void setConfiguration(String json) {
        mConfiguration = json;
        mStatus = 200;
    }

    /** Answers syncs with 429 and Retry-After. */
    public void throttle(long retryAfterSeconds) {
        mRetryAfterSeconds = retryAfterSeconds;
        mStatus = 429;
    }

    /** Answers syncs with this HTTP error. */
    public void fail(int status) {
        mStatus = status;
    }

    /** The body of the last sync request, or null. */
    public String lastRequest() {
        return mLastRequest;
    }

    private void answer(HttpExchange exchange) throws IOException {
        mLastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body = mStatus == 200 ? mConfiguration.getBytes(StandardCharsets.UTF_8) : new byte[0];
        if (mStatus == 429) {
            exchange.getResponseHeaders().add("Retry-After", Long.toString(mRetryAfterSeconds));
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(mStatus, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
