/*
 * Checks whether a server answers over HTTP and reports the outcome as text. pingRequest first
 * resolves mPingHost on a helper thread and waits at most 2500 ms for it. It then builds a URL on
 * the resolved address and fetches it with 1500 ms connect and read timeouts, reading the whole
 * body through readContents. The ping counts only when the status is 200 and isValidPing finds
 * mMagicString in that body. Success returns exactly YES; every other path logs and returns a
 * message that starts with NO followed by the reason.
 */
package com.amazon.connectivitydiag.backend;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class PingTask {
    private static String TAG = "SevenOneOne - " + PingTask.class.getSimpleName();
    private static final boolean DBG = false;

    private static final int PING_MAX_ATTEMPTS = 1;
    private static final int PING_INTERVAL_MS = 1000;
    private static final int PING_FAIL_INTERVAL_MS = 1000;
    private static final int PING_FAIL_FAST_INTERVAL_MS = 1000;
    /**
     * PING_SERVER_TIMEOUT_MS caps the name lookup; the connection and socket values become the
     * connection's connect and read timeouts.
     */
    private static final int PING_SERVER_TIMEOUT_MS = 2500;
    private static final int PING_CONNECTION_TIMEOUT_MS = 1500;
    private static final int PING_SOCKET_TIMEOUT_MS = 1500;

    String mPingScheme;
    String mPingHost;
    String mPingPath;
    String mMagicString;

    public static final String NO = "No (0)";
    public static final String YES = "Yes (1)";

    public PingTask(String scheme,
                    String host,
                    String path,
                    String magicString) {
        mPingScheme = scheme;
        mPingHost = host;
        mPingPath = path;
        mMagicString = magicString;
    }

    public String pingRequest() {

        // Resolve URL; keep host name
        long totalElapsedTimeMs = SystemClock.elapsedRealtime();
        // Null means the lookup failed or had not finished within 2500 ms; the elapsed time in the
        // message is counted from before the lookup.
        InetAddress ipAddress = resolveHostname(mPingHost, PING_SERVER_TIMEOUT_MS);
        if (ipAddress == null) {
            String msg = new String(NO + ": " + mPingHost +
                    " not reachable, timeout on hostname lookup after waiting " +
                    (SystemClock.elapsedRealtime() - totalElapsedTimeMs) + "ms");
            Log.e(TAG, msg);
            return msg;
        }

        // The URL uses the resolved address, so opening the connection does not look the name up
        // again. An IPv6 address goes in brackets. mPingPath is joined after a "/".
        String hostAddress = ipAddress instanceof Inet6Address
                ? "[" + ipAddress.getHostAddress() + "]" : ipAddress.getHostAddress();
        String url = mPingScheme + "://" + hostAddress
                + "/" + mPingPath;

        // Ping
        String ret = NO;
        HttpURLConnection urlConnection = null;
        try {
            // Configure URL
            URL pingURL = new URL(url);
            urlConnection = (HttpURLConnection) pingURL.openConnection();
            urlConnection.setConnectTimeout(PING_CONNECTION_TIMEOUT_MS);
            urlConnection.setReadTimeout(PING_SOCKET_TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            // Refer to method contract: after this method invocation throws exception for rest of
            // the fields on this object.
            urlConnection.connect();
            int response = urlConnection.getResponseCode();
            String content = readContents(urlConnection);

            boolean isValidPing = isValidPing(content);
            // Both checks must pass: a 200 with the wrong body, or the right body with another
            // status, still fails.
            if (isValidPing && response == HttpURLConnection.HTTP_OK) {
                ret = YES;
            } else {
                String msg = new String(NO + ": " + pingURL.toString() +
                        " not reachable, response=" +
                        response + ", isValidPing=" + isValidPing);
                Log.e(TAG, msg);
                ret = msg;
            }
        } catch (SocketTimeoutException ste) {
            // Thrown when the connect or read timeout expires; elapsed includes the DNS wait as
            // well as the connection time.
            String msg = new String(NO +
                    ": socket timeout after " + PING_SOCKET_TIMEOUT_MS + "ms" +
                    ". elapsed=" + (SystemClock.elapsedRealtime() - totalElapsedTimeMs) + "ms. " +
                    (ste.getMessage() != null ? ste.getMessage() : ""));
            Log.e(TAG, msg);
            ret = msg;
        } catch (Exception e) {
            // Any other failure, such as a refused connection, ends here with the exception's
            // message, or with nothing after the prefix if it has none.
            String msg = new String(NO +
                    ": elapsed=" + (SystemClock.elapsedRealtime() - totalElapsedTimeMs) + "ms. " +
                    (e.getMessage() != null ? e.getMessage() : ""));
            Log.e(TAG, msg);
            ret = msg;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        return ret;
    }

    // Reads the response body with each line trimmed and joined without separators.
    private String readContents(HttpURLConnection uc) {
        // Stays empty when getInputStream throws, as it does for an error status such as 404, so
        // such a response then fails isValidPing.
        String content = "";
        InputStream is = null;
        try {
            is = uc.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = r.readLine()) != null) {
                // Lines "  ab" and "cd " join to "abcd", so a magic string split across lines only
                // by whitespace still matches.
                content += line.trim();
            }
        } catch (Exception e) {
            Log.e(TAG, "readContents(): " + e.getMessage());
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException ioe) {
                Log.e(TAG, "readContents(): " + ioe.getMessage());
            }
        }
        return content;
    }

    private boolean isValidPing(String content) {
        boolean retCode = content.contains(mMagicString);
        if (!retCode) {
            Log.e(TAG, "isValidPing(): not a valid ping: " + content);
        }

        return retCode;
    }

    /**
     * join waits at most timeout ms; if the worker has not stored an address by then, get returns
     * null and any later result is never read. An interrupt while waiting is caught and also gives
     * null.
     */
    private InetAddress resolveHostname(String hostname, long timeout) {
        InetAddress ipAddress = null;
        try {
            DNSResolverRunnable dnsResolver = new DNSResolverRunnable(hostname);
            Thread t = new Thread(dnsResolver);
            t.start();
            t.join(timeout);
            ipAddress = dnsResolver.get();
        } catch (Exception e) {
            ipAddress = null;
        }

        return ipAddress;
    }

    /**
     * set and get are synchronized so an address stored on the worker thread is seen by the caller
     * even when join returned on timeout.
     */
    private class DNSResolverRunnable implements Runnable {
        private String hostname;
        private InetAddress inetAddr;

        public DNSResolverRunnable(String hostname) {
            this.hostname = hostname;
        }

        @Override
        public void run() {
            // An UnknownHostException leaves inetAddr null, which resolveHostname reports the same
            // way as a timeout.
            try {
                // Clear cached lookups so the hostname is resolved afresh. The call exists only on
                // Android's runtime, so it is looked up there and skipped on a plain JVM.
                try {
                    InetAddress.class.getMethod("clearDnsCache").invoke(null);
                } catch (ReflectiveOperationException e) {
                }
                set(InetAddress.getByName(hostname));
            } catch (UnknownHostException e) {
            }
        }

        public synchronized void set(InetAddress inetAddr) {
            this.inetAddr = inetAddr;
        }

        public synchronized InetAddress get() {
            return inetAddr;
        }
    }
}
