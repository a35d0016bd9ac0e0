package com.pelletor.player;

import static com.pelletor.player.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.amazon.ssmsys.host.DeviceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The engine server drives the host's camera and its media DRM through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineCameraDrmTest {
    private static final String CLEARKEY = "e2719d58a985b3c9781ab030af78d30e";
    private Activity host;
    private EngineServer server;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceHost.addCamera(host);

        // an engine connected to the server (through the ad manager, whose instances are independent)
        server = new EngineServer(0);
        new QzClientAdMgr(host, "127.0.0.1:" + server.getPort(), null).connectMgr();
        await(() -> !server.received().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Sends a call of the server and turns the main looper until the answer starting with reply has come. */
    private void call(String line, String reply) throws InterruptedException {
        server.sendAll(line);
        await(() -> server.received().stream().anyMatch(l -> l.startsWith(reply)));
    }

    @Test
    public void listedCameraOpensPreviewsAndCloses() throws Exception {
        call("CAMLIST", "CAMERAS 1");
        assertTrue(server.received().contains("CAMERA 0 0 Front 270 640x480%4033333%3B 640x480%4033333%3B"));
        call("CAMOPEN 0", "CAMRESULT OPEN 0 true");
        call("CAMPREVIEW 0 640 480", "CAMRESULT PREVIEW 0 true");
        await(() -> server.received().contains("CAMEVENT OPENED 0 "));
        call("CAMSTOPPREVIEW 0", "CAMRESULT STOPPREVIEW 0 true");
        call("CAMCLOSE 0", "CAMRESULT CLOSE 0 true");
        await(() -> server.received().contains("CAMEVENT CLOSED 0 Normal+Close"));
    }

    @Test
    public void captureHandsEachEncodedFrameToTheEngineAndReleasesIt() throws Exception {
        call("CAMLIST", "CAMERAS 1");
        call("CAMOPEN 0", "CAMEVENT OPENED 0");
        call("CAMCAPTURE 0 video%2Favc 640 480 1 2000000 30", "CAMRESULT CAPTURE 0 true");
        // a second of frames, 30 a second: more than the encoder has buffers, so each came back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> server.received().stream().filter(l -> l.startsWith("CAMDATA 0 ")).count() >= 30);
        call("CAMSTOPCAPTURE 0", "CAMRESULT STOPCAPTURE 0 true");
    }

    /** Sends a DRM call of plug-in 7 (method, session id, four byte arguments in hex) and returns its answer's words. */
    private String[] drm(String call) throws InterruptedException {
        String reply = "DRMRESULT 7 " + call.split(" ")[0] + " ";
        int before = server.received().size();
        server.sendAll("DRM 7 " + call + " 0 0 0 0");
        await(() -> server.received().stream().skip(before).anyMatch(l -> l.startsWith(reply)));
        return server.received().stream().skip(before).filter(l -> l.startsWith(reply)).findFirst().get().split(" ");
    }

    private static String hex(String text) {
        return QzClientAndroid.hex(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void clearKeySessionTakesAKeyResponseAndDecryptsWithItsKey() throws Exception {
        byte[] kid = "key id: 16 bytes".getBytes(StandardCharsets.UTF_8);
        byte[] key = "key: sixteen byt".getBytes(StandardCharsets.UTF_8);
        byte[] iv = new byte[16];
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = aes.doFinal("thirty-two bytes of clear text!!".getBytes(StandardCharsets.UTF_8));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();

        drm("createPlugin - " + CLEARKEY + " - - -");
        String session = drm("openSession - - - - -")[8];
        drm("provideKeyResponse " + session + " " + hex("{\"keys\":[{\"kty\":\"oct\",\"kid\":\""
                + b64.encodeToString(kid) + "\",\"k\":\"" + b64.encodeToString(key) + "\"}]}") + " - - -");
        drm("setCipherAlgorithm - " + hex("AES/CBC/NoPadding") + " - - -");
        drm("setMacAlgorithm - " + hex("HmacSHA256") + " - - -");
        String[] decrypted = drm("decrypt " + session + " " + QzClientAndroid.hex(kid) + " " + QzClientAndroid.hex(iv)
                + " " + QzClientAndroid.hex(encrypted) + " -");
        assertEquals(hex("thirty-two bytes of clear text!!"), decrypted[8]);
    }

    @Test
    public void drmRefusesAnUnknownMethodAndScheme() throws Exception {
        assertEquals("false", drm("fooBar - - - - -")[3]);
        String other = "edef8ba979d64acea3c827dcd51d21ed"; // another scheme's UUID
        assertEquals("0", drm("isCryptoSchemeSupported - " + other + " " + hex("video/mp4") + " - -")[4]);
        assertEquals("1", drm("isCryptoSchemeSupported - " + CLEARKEY + " " + hex("video/mp4") + " - -")[4]);
        assertEquals("-2000", drm("createPlugin - " + other + " - - -")[7]);
    }
}
