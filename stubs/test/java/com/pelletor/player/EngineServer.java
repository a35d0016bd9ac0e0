/*
 * Stand-in for the streaming engine's server (the manager that runs the remote apps), which can't
 * be had here. It listens on 127.0.0.1 and speaks QzClientAndroid's line protocol: a HELLO with the
 * client's URL is answered CONNECTED, then the app named by "app=" in the URL is started (APP) or
 * refused (APPFAILED, then the session ends). Apps are scripts that answer what they are sent;
 * add one with addApp(name, app). Built in: "ape5", the latency test app (it reports completion
 * with raw message id 2 after its play time and ends the session when the client acknowledges with
 * id 1), and "demo", which shows one media window and echoes raw messages. Every line received is
 * kept in order (received(), awaitLine()).
 *
 * Run: java ... com.pelletor.player.EngineServer [port]   (default 7469)
 * It prints each line received, and sends each line of its standard input to the connected clients
 * (the engine's calls: CAMLIST, CAMOPEN 0, DRM ...).
 */
package com.pelletor.player;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EngineServer implements Closeable {

    /** A remote app: started on a session, then given each line the client sends it. */
    public interface App {
        void start(Session session);

        default void onLine(Session session, String[] words) {
        }
    }

    public static final int ERROR_APP_UNAVAILABLE = QzClientConstants.QZ_ERROR_CONNECT_APP_UNAVAILABLE;

    private final ServerSocket mServer;
    private final Map<String, App> mApps = new ConcurrentHashMap<>();
    private final List<String> mReceived = new ArrayList<>();
    private final List<Session> mSessions = new ArrayList<>();
    private volatile long mApe5PlayMs = Long.getLong("engine.ape5.playMs", 0);

    public EngineServer(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        addApp("ape5", new App() {
            @Override
            public void start(Session session) {
                long playMs = mApe5PlayMs;
                Thread play = new Thread(() -> {
                    try {
                        Thread.sleep(playMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                    session.send("RAW 2 -");
                }, "ape5");
                play.setDaemon(true);
                play.start();
            }

            @Override
            public void onLine(Session session, String[] words) {
                if (words[0].equals("RAW") && words[1].equals("1")) {
                    session.end(QzClientConstants.QZ_ERROR_NONE, "Latency test complete");
                }
            }
        });
        addApp("demo", new App() {
            @Override
            public void start(Session session) {
                session.send("SURFALLOC 0 1 " + session.width + " " + session.height + " 0 0 M 0");
            }

            @Override
            public void onLine(Session session, String[] words) {
                if (words[0].equals("RAW")) {
                    session.send("RAW " + words[1] + " " + words[2]);
                }
            }
        });
        Thread acceptor = new Thread(this::accept, "EngineServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** How long ape5 plays before it reports completion (-Dengine.ape5.playMs for main; default 0). */
    public EngineServer setApe5PlayTime(long ms) {
        mApe5PlayMs = ms;
        return this;
    }

    public EngineServer addApp(String name, App app) {
        mApps.put(name, app);
        return this;
    }

    /** The lines received so far, from all sessions. */
    public List<String> received() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    /** Waits up to timeoutMs for a received line that starts with prefix; null if none came. */
    public String awaitLine(String prefix, long timeoutMs) throws InterruptedException {
        // Real time: Robolectric's clock in this instrumented package stands still.
        Clock clock = Clock.systemUTC();
        long end = clock.millis() + timeoutMs;
        synchronized (mReceived) {
            while (true) {
                for (String line : mReceived) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
                long left = end - clock.millis();
                if (left <= 0) {
                    return null;
                }
                mReceived.wait(left);
            }
        }
    }

    /** Sends a line to every open session (a server-side event: a message box, say). */
    public void sendAll(String line) {
        synchronized (mSessions) {
            for (Session session : mSessions) {
                session.send(line);
            }
        }
    }

    @Override
    public void close() throws IOException {
        mServer.close();
        synchronized (mSessions) {
            for (Session session : new ArrayList<>(mSessions)) {
                session.close();
            }
        }
    }

    private void accept() {
        try {
            while (true) {
                Session session = new Session(mServer.accept());
                synchronized (mSessions) {
                    mSessions.add(session);
                }
                session.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** The name after "app=" in a URL, up to "&" or a space; null for a manager URL without one. */
    static String appName(String url) {
        int at = url.indexOf("app=");
        if (at < 0) {
            return null;
        }
        return url.substring(at + 4).split("[& ]", 2)[0];
    }

    /** One client connection. */
    public class Session extends Thread {
        private final Socket mSocket;
        private final PrintWriter mOut;
        private App mApp;
        /** The client's display, from its HELLO. */
        public int width;
        public int height;

        Session(Socket socket) throws IOException {
            super("EngineServer.Session");
            setDaemon(true);
            mSocket = socket;
            mOut = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.UTF_8);
        }

        public synchronized void send(String line) {
            mOut.print(line + "\n");
            mOut.flush();
        }

        /** Ends the session with the server's error code and reason. */
        public void end(int error, String reason) {
            send("BYE " + error + " " + QzClientAndroid.enc(reason));
            close();
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        private void startApp(String url) {
            String name = appName(url);
            App app = name == null ? null : mApps.get(name);
            if (app == null) {
                send("APPFAILED " + ERROR_APP_UNAVAILABLE + " " + QzClientAndroid.enc(name) + " " + QzClientAndroid.enc(url)
                        + " " + QzClientAndroid.enc("App unavailable"));
                end(ERROR_APP_UNAVAILABLE, "App unavailable");
                return;
            }
            mApp = app;
            send("APP " + QzClientAndroid.enc(name) + " " + QzClientAndroid.enc(url));
            app.start(this);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (mReceived) {
                        mReceived.add(line);
                        mReceived.notifyAll();
                    }
                    String[] w = line.split(" ", -1);
                    switch (w[0]) {
                        case "HELLO": {
                            String url = QzClientAndroid.dec(w[1]).split(" ", 2)[0];
                            width = Integer.parseInt(w[3]);
                            height = Integer.parseInt(w[4]);
                            send("CONNECTED");
                            if (appName(url) != null) {
                                startApp(url);
                            }
                            break;
                        }
                        case "STARTAPP":
                            startApp(QzClientAndroid.dec(w[1]));
                            break;
                        case "CTLSTART": {
                            String name = appName(QzClientAndroid.dec(w[2]));
                            if (name != null && mApps.containsKey(name)) {
                                send("CTLSTARTED " + w[1]);
                            } else {
                                send("CTLFAILED " + w[1] + " " + ERROR_APP_UNAVAILABLE + " " + QzClientAndroid.enc("App unavailable"));
                            }
                            break;
                        }
                        case "CTLSTOP":
                            send("CTLSTOPPED " + w[1]);
                            break;
                        case "BYE":
                            close();
                            break;
                        default:
                            if (mApp != null) {
                                mApp.onLine(this, w);
                            }
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
                synchronized (mSessions) {
                    mSessions.remove(this);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : QzClientAndroid.DEFAULT_PORT;
        EngineServer server = new EngineServer(port);
        System.out.println("EngineServer listening on 127.0.0.1:" + server.getPort());
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    server.sendAll(line);
                }
            } catch (IOException e) {
                // no more input
            }
        }, "EngineServer.input");
        input.setDaemon(true);
        input.start();
        int shown = 0;
        while (true) {
            List<String> lines = server.received();
            for (; shown < lines.size(); shown++) {
                System.out.println("<- " + lines.get(shown));
            }
            Thread.sleep(200);
        }
    }
}
