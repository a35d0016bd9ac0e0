/*
 * Stand-in for the device's video encoder behind MediaCodec (a Robolectric shadow, on Robolectric's
 * own codec): the encoder's input surface (createInputSurface) takes each frame written into it as
 * an input buffer (the frame's time stamp, 8 bytes), and the encoded buffer that comes out goes to
 * the callback set after configure, as the codec's own event on its looper; the buffer comes back
 * with releaseOutputBuffer.
 */
package com.amazon.ssmsys.host;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaCodec.class)
public class ShadowDeviceMediaCodec extends ShadowMediaCodec {
    // MediaCodec's events from its native side
    private static final int EVENT_CALLBACK = 1;
    private static final int CB_OUTPUT_AVAILABLE = 2;

    @RealObject
    private MediaCodec mCodec;

    /** The encoder's input surface: each frame written into it is an input buffer of the encoder. */
    public static final class InputSurface extends Surface {
        private final ShadowDeviceMediaCodec mEncoder;

        InputSurface(ShadowDeviceMediaCodec encoder) {
            super(new SurfaceTexture(0));
            mEncoder = encoder;
        }

        public void writeFrame(long ptsUs) {
            mEncoder.encode(ptsUs);
        }
    }

    @Implementation
    protected Surface createInputSurface() {
        return new InputSurface(this);
    }

    /** A frame from the input surface; dropped while every buffer is out. */
    private void encode(long ptsUs) {
        int in = native_dequeueInputBuffer(0);
        if (in < 0) {
            return;
        }
        getBuffer(true, in).putLong(ptsUs);
        native_queueInputBuffer(in, 0, Long.BYTES, ptsUs, 0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        do {
            out = native_dequeueOutputBuffer(info, 0);
        } while (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
        ReflectionHelpers.callInstanceMethod(MediaCodec.class, mCodec, "postEventFromNative",
                ClassParameter.from(int.class, EVENT_CALLBACK), ClassParameter.from(int.class, CB_OUTPUT_AVAILABLE),
                ClassParameter.from(int.class, out), ClassParameter.from(Object.class, info));
    }
}
