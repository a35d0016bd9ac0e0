/*
 * Runs the SpeedTest command line against a local SpeedTestServer on port 443 and checks what it
 * prints. Standard output is swapped for a buffer that is polled until a result or an error
 * appears or 20 seconds pass, then restored before the server stops.
 */
package com.amazon.speedtest;

import static org.junit.Assert.assertTrue;

import com.amazon.ssmsys.host.SpeedTestServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class SpeedTestMainTest {

    @Test
    public void commandLinePrintsTheDownloadResult() throws Exception {
        SpeedTestServer server = new SpeedTestServer(443, SpeedTestServer.DEFAULT_RATE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // Duration 4, parallel 2 and slow start 0, as the echoed header asserted below shows.
            SpeedTest.main(new String[] {"4", "2", "0"});
            long deadline = System.currentTimeMillis() + 20000;
            // The loop waits on the printed text and ends early on an error line; on timeout the
            // asserts below fail with the text as message.
            while (!out.toString().contains("Download Throughput:") && !out.toString().contains("Error:")
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(stdout);
            server.stop();
        }
        String text = out.toString();
        assertTrue(text, text.contains("Server:speed.diagnostic.networking.aws.dev\nDuration:4\nParallel:2\nSlowStart:0"));
        // (?s) lets .* cross newlines, and the mean must start with a nonzero digit, so a zero
        // throughput fails.
        assertTrue(text, text.matches("(?s).*Download Throughput:\n\\{\"time\":.*\"mean\": ?[1-9].*"));
    }
}
