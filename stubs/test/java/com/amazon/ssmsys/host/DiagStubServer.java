// Stand-in for the web server that the Wi-Fi 7-1-1 report's "servers reachable" check asks
// (http://diag-stub.example/kindle-wifi/wifistub.html; stubs/hosts maps the name to 127.0.0.1).
// Plain HTTP on 127.0.0.1, port 80 by default as the check gives no port; it serves the stub page,
// whose body carries the token the check looks for, and 404 for anything else.
package com.amazon.ssmsys.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DiagStubServer {
    public static final String PAGE = "/kindle-wifi/wifistub.html";
    private static final String BODY = "<html><body>\n81ce4465-7167-4dcb-835b-dcc9e44c112a\n</body></html>\n";

    private final HttpServer mServer;

    public DiagStubServer(int port) throws IOException {
        mServer = HttpServer.create();
        bind(address -> mServer.bind(address, 10), port);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** A server socket of some kind, to be bound to an address. */
    public interface Bindable {
        void bind(InetSocketAddress address) throws IOException;
    }

    /** Binds 127.0.0.1:port, waiting up to a minute while another run on this machine holds the port. */
    public static void bind(Bindable server, int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                return;
            } catch (BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PAGE.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Usage: DiagStubServer [port]; port 80 by default. */
    public static void main(String[] args) throws Exception {
        DiagStubServer server = new DiagStubServer(args.length >= 1 ? Integer.parseInt(args[0]) : 80);
        System.out.println("Diagnostics stub page on http://127.0.0.1:" + server.getPort() + PAGE);
        Thread.currentThread().join();
    }
}
