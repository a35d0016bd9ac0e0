// Stand-in for the speed-test servers the code names (https://throughput-probe.example for the
// dashboard, https://speed.diagnostic.networking.aws.dev for the command line; stubs/hosts maps
// both to 127.0.0.1). HTTPS on 127.0.0.1 with the certificate in stubs/speedtest.p12, which the
// runs and tests trust (stubs/start and surefire set javax.net.ssl.trustStore to it). It answers
// /speedtest?duration=&instance_id=&no_cache= as both clients send it: HEAD (or duration=0) with
// headers only, GET with a body streamed for `duration` seconds at a fixed rate per connection,
// standing in for the network's bandwidth.
package com.amazon.ssmsys.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SpeedTestServer {
    public static final String KEYSTORE = "stubs/speedtest.p12";
    public static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    /** Default bytes per second sent on one connection (16 Mbit/s). */
    public static final int DEFAULT_RATE = 2_000_000;

    private final HttpsServer mServer;
    private final ExecutorService mExecutor;
    private final int mRate;

    /** Listens on 127.0.0.1:port (0 for any free port) and sends at most rate bytes/s per connection. */
    public SpeedTestServer(int port, int rate) throws Exception {
        mRate = rate;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);

        mServer = HttpsServer.create();
        DiagStubServer.bind(address -> mServer.bind(address, 50), port);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/speedtest", this::handle);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "speedtest-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            int duration = 0;
            String query = exchange.getRequestURI().getQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("duration=")) {
                    duration = Integer.parseInt(param.substring("duration=".length()));
                }
            }
            if ("HEAD".equals(exchange.getRequestMethod()) || duration <= 0) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 0);
            streamFor(exchange.getResponseBody(), duration * 1000L);
        } catch (NumberFormatException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** Sends data in tenth-of-a-second slices at mRate bytes/s until the time is up or the client leaves. */
    private void streamFor(OutputStream out, long millis) throws IOException {
        byte[] slice = new byte[Math.max(1, mRate / 10)];
        long start = System.currentTimeMillis();
        long sent = 0;
        try {
            while (System.currentTimeMillis() - start < millis) {
                out.write(slice);
                out.flush();
                sent += slice.length;
                long due = start + sent * 1000L / mRate;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Usage: SpeedTestServer [port [bytesPerSecondPerConnection]]; port 443 by default, as the code's URLs give none. */
    public static void main(String[] args) throws Exception {
        int port = args.length >= 1 ? Integer.parseInt(args[0]) : 443;
        int rate = args.length >= 2 ? Integer.parseInt(args[1]) : DEFAULT_RATE;
        SpeedTestServer server = new SpeedTestServer(port, rate);
        System.out.println("Speed-test server on https://127.0.0.1:" + server.getPort() + "/speedtest, "
                + rate + " bytes/s per connection");
        Thread.currentThread().join();
    }
}
