package com.pelletor.player;

import static com.pelletor.player.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.util.Range;
import android.util.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** The engine server drives the host's camera and its media DRM through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineCameraDrmTest {
    private Activity host;
    private EngineServer server;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(chars);
        c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) host.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", chars);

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

    /**
     * The host's codec with what a device's encoder gives the camera: an input surface, and its
     * output through the callback (the host's codec runs a callback set after configure as a
     * synchronous codec, so the test hands the outputs on).
     */
    @Implements(MediaCodec.class)
    public static class ShadowEncoderWithSurface extends ShadowMediaCodec {
        static MediaCodec sEncoder;
        static MediaCodec.Callback sCallback;
        @RealObject
        private MediaCodec mCodec;

        @Implementation
        protected Surface createInputSurface() {
            sEncoder = mCodec;
            return new Surface(new SurfaceTexture(0));
        }

        @Override
        @Implementation
        protected void native_setCallback(MediaCodec.Callback callback) {
            sCallback = callback;
            super.native_setCallback(callback);
        }
    }

    @Test
    @Config(shadows = ShadowEncoderWithSurface.class)
    public void captureHandsEachEncodedBufferToTheEngineAndReleasesIt() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        call("CAMLIST", "CAMERAS 1");
        call("CAMOPEN 0", "CAMEVENT OPENED 0");
        call("CAMCAPTURE 0 video%2Favc 640 480 1 2000000 30", "CAMRESULT CAPTURE 0 true");
        MediaCodec encoder = ShadowEncoderWithSurface.sEncoder;
        assertEquals(2000000, encoder.getInputFormat().getInteger(MediaFormat.KEY_BIT_RATE));
        // more frames than the encoder has output buffers: each must come back for the next to come out
        for (int frame = 1; frame <= 12; frame++) {
            // a camera frame reaches the encoder, and its encoded buffer comes out
            int in = encoder.dequeueInputBuffer(0);
            encoder.getInputBuffer(in).put(new byte[frame]);
            encoder.queueInputBuffer(in, 0, frame, 1000L * frame, 0);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out;
            do {
                out = encoder.dequeueOutputBuffer(info, 0);
            } while (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
            ShadowEncoderWithSurface.sCallback.onOutputBufferAvailable(encoder, out, info);
        }
        call("", "CAMDATA 0 1 12 12000 0");
        assertTrue(server.received().contains("CAMDATA 0 0 1 1000 0"));
        call("CAMSTOPCAPTURE 0", "CAMRESULT STOPCAPTURE 0 true");
    }

    @Test
    public void drmAnswersAnUnknownMethodAndASchemeQuery() throws Exception {
        String none = " - - - - - 0 0 0 0";
        call("DRM 7 fooBar" + none, "DRMRESULT 7 fooBar false");
        // Widevine's UUID; the host has no media DRM, so no scheme is supported
        call("DRM 7 isCryptoSchemeSupported - edef8ba979d64acea3c827dcd51d21ed 766964656f2f6d7034 - 74657374 0 0 0 0",
                "DRMRESULT 7 isCryptoSchemeSupported true 0 0 0 0 - - - -");
    }
}
