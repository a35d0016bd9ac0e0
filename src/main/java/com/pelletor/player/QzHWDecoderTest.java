/*
 * Probes whether the device's hardware AVC decoder can be used. It feeds the decoder a bundled
 * H.264 clip frame by frame and measures how many frames it holds back before producing output.
 * runTest builds a texture-backed Surface for the decoder and starts an AsyncTask. runPrimingTest
 * then runs on a background thread, reads the clip through loadPrimingTestSamples and records the
 * decision in mUseHWDecoder, mNumFramesToPrimeDecoder and mNumFramesToEvictDecoder.
 * primingTestComplete runs back on the UI thread, releases the surface and texture and notifies
 * the Listener, so the getters hold results only after that callback.
 */
package com.pelletor.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pelletor.playerlib.R;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class QzHWDecoderTest {
    private Context mContext = null;
    private Listener mListener = null;
    /**
     * Stays false unless runPrimingTest sees output catch up with input, or sees a steady backlog
     * of one or two frames.
     */
    private boolean mUseHWDecoder = false;
    /**
     * Number of frames the decoder must be fed before it emits output, taken from the priming
     * test.
     */
    private int mNumFramesToPrimeDecoder = 0;
    /**
     * Steady gap between frames queued and frames output when the decoder holds frames back; it is
     * 0 when output caught up with input.
     */
    private int mNumFramesToEvictDecoder = 0;
    private static final String PRIMING_TEST_FILE = new String("hw_decoder_priming_test");
    private static final String MIMETYPE_VIDEO_AVC = new String("video/avc");
    private static final int SAMPLE_VIDEO_WIDTH = 1920;
    private static final int SAMPLE_VIDEO_HEIGHT = 1088;
    /**
     * Single GL texture name that backs mSurfaceTexture; it is deleted again in
     * primingTestComplete.
     */
    private int [] mTextureHandles = new int[1];
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    private TextureView mTextureView = null;

    private PrimingTestTask mPrimingTestTask = null;

    /**
     * Runs runPrimingTest off the UI thread and hands its result to primingTestComplete on the UI
     * thread.
     */
    private class PrimingTestTask extends AsyncTask<Void, Void, Boolean> {

        // -------------
        // Constructor
        // -------------
        public PrimingTestTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return runPrimingTest();
        }
        @Override
        protected void onPostExecute(Boolean success) {
            primingTestComplete(success);
        }
    }

    /**
     * Called once per test; success reports whether the test ran to completion, not whether the
     * hardware decoder should be used, which useHWDecoder answers.
     */
    public interface Listener {
        void hwDecoderTestCompleted(boolean success);
    }

    public QzHWDecoderTest(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    public boolean useHWDecoder() {
        return mUseHWDecoder;
    }

    public int getNumFramesToPrimeDecoder() {
        return mNumFramesToPrimeDecoder;
    }
    public int getNumFramesToEvictDecoder() {
        return mNumFramesToEvictDecoder;
    }

    /**
     * Always returns true; the outcome arrives later through the Listener.
     */
    public boolean runTest() {
        // Create a surface and texture view
        mTextureHandles = new int[1];
        // The decoder renders into mSurface, which wraps a SurfaceTexture on this texture; the
        // TextureView is attached to the same SurfaceTexture.
        GLES20.glGenTextures(1, mTextureHandles, 0);
        mSurfaceTexture = new SurfaceTexture(mTextureHandles[0]);
        mSurface = new Surface(mSurfaceTexture);
        mTextureView = new TextureView(mContext);
        mTextureView.setSurfaceTexture(mSurfaceTexture);

        // Start priming test task
        mPrimingTestTask = new PrimingTestTask();
        mPrimingTestTask.execute(null, null, null);
        return true;
    }

    /**
     * For each sample it queues one frame, then polls output until every queued frame has come
     * back or the wait runs out, and records the backlog per frame in frameDiffVec. It returns
     * false when samples are missing, an input buffer can't be dequeued or an exception is thrown,
     * and true otherwise, whatever the decision.
     */
    public boolean runPrimingTest() {

        MediaCodec videoCodec = null;
        try {
            // Load the sample file into priming test sample list
            ArrayList<byte []> sampleList = loadPrimingTestSamples();
            if (sampleList == null)
                return false;

            // Start the decoder
            videoCodec = MediaCodec.createDecoderByType(MIMETYPE_VIDEO_AVC);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIMETYPE_VIDEO_AVC, SAMPLE_VIDEO_WIDTH, SAMPLE_VIDEO_HEIGHT);
            videoCodec.configure(mediaFormat, mSurface, null,0);
            videoCodec.start();
            Thread.sleep(1000);

            int inputFrameIdx = 0;
            // Count of frames queued when the first output appeared, e.g. 3 if output first
            // arrives after the third input.
            int numFramesToPrime = 0;
            int inputFrames = 0;
            int outputFrames = 0;
            boolean sentFirstOutput = false;

            // One backlog entry per input frame, indexed by inputFrameIdx; the eviction check
            // after the loop reads it.
            ArrayList<Integer> frameDiffVec = new ArrayList<Integer>(sampleList.size());
            ByteBuffer [] inputBuffers = videoCodec.getInputBuffers();
            ByteBuffer [] outputBuffers = videoCodec.getOutputBuffers();

            for (byte [] sample: sampleList) {
                // Get input buffer
                int inputIdx = videoCodec.dequeueInputBuffer(100000);
                if (inputIdx < 0) {
                    Log.i("HWDecoderTest", "Failed to dequeue input buffer");
                    videoCodec.release();
                    return false;
                }
                // clear() resets the position so put writes the sample from offset 0, matching the
                // offset 0 and sample.length passed to queueInputBuffer.
                inputBuffers[inputIdx].clear();
                inputBuffers[inputIdx].put(sample);

                // Send input with a frame index equal to current time in micro seconds
                long frameIndex = currentTimeMicros();
                Log.i("HWDecoderTest", "Decode In FrameIdx: " + frameIndex);
                videoCodec.queueInputBuffer(inputIdx, 0, sample.length, frameIndex, 0);
                inputFrames++;

                // After first frame, check for output in a tight loop for priming test
                int waitTimeUs = 1000;
                if (inputFrames > 1)
                    waitTimeUs = 50;

                do {
                    boolean tryAgain = false;
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int status = MediaCodec.INFO_TRY_AGAIN_LATER;
                    // Exits at the first status other than INFO_TRY_AGAIN_LATER; if every attempt
                    // times out, status stays INFO_TRY_AGAIN_LATER.
                    for (int tries = 0; tries < waitTimeUs; tries++) {
                        status = videoCodec.dequeueOutputBuffer(info, 1000);
                        if (status != MediaCodec.INFO_TRY_AGAIN_LATER)
                            break;
                    }
                    // A non-negative status is a buffer index; the buffer is released without
                    // rendering, and the first one fixes numFramesToPrime.
                    if (status >= 0) {
                        // Release output
                        Log.i("HWDecoderTest", "Decode Out FrameIdx: " + info.presentationTimeUs);
                        outputFrames++;
                        videoCodec.releaseOutputBuffer(status, false);
                        if (!sentFirstOutput) {
                            numFramesToPrime = inputFrames;
                            sentFirstOutput = true;
                        }
                        tryAgain = true;
                    } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // Output buffers changed
                        Log.i("HWDecoderTest", "Decode. INFO_OUTPUT_BUFFERS_CHANGED");
                        // The earlier output buffer array is replaced after this event.
                        outputBuffers = videoCodec.getOutputBuffers();
                        Log.i("HWDecoderTest", "Num Input Buffers: " + inputBuffers.length);
                        Log.i("HWDecoderTest", "Num Output Buffers: " + outputBuffers.length);
                        tryAgain = true;
                    } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Output format changed. Nothing to do
                        Log.i("HWDecoderTest", "Decode. INFO_OUTPUT_FORMAT_CHANGED");
                        tryAgain = true;
                    }

                    Log.i("HWDecoderTest", "InputFrameCount: " + inputFrames + " OutputFrameCount: " + outputFrames);

                    // If all input frames were output then exit loop
                    if ((outputFrames == inputFrames) || (status == MediaCodec.INFO_TRY_AGAIN_LATER))
                        tryAgain = false;

                    if (tryAgain)
                        Log.i("HWDecoderTest", "Trying again InputFrameCount: " + inputFrames + " OutputFrameCount: " + outputFrames);

                   if (!tryAgain) {
                       // Backlog after this frame, e.g. 5 queued and 3 output gives 2; before any
                       // output has appeared it is recorded as 0.
                       int frameDiff = inputFrames - outputFrames;
                       Log.i("HWDecoderTest", "InputFrameIdx: " + inputFrameIdx + " FrameDiff: " + frameDiff);
                       if (sentFirstOutput)
                           frameDiffVec.add(inputFrameIdx, frameDiff);
                       else
                           frameDiffVec.add(inputFrameIdx, 0);

                       inputFrameIdx++;

                        // No backlog remains, so the priming count is inputFrames-1, e.g. counts
                        // first matching after the 3rd frame gives 2.
                        if (outputFrames == inputFrames) {
                           // Number of input and output frames matched. Use HW decoder
                           mUseHWDecoder = true;
                           mNumFramesToPrimeDecoder = (inputFrames > 0) ? inputFrames-1 : 0;
                           mNumFramesToEvictDecoder = 0;
                           break;
                       } else {
                           // Frames are still pending, so the test moves on to the next sample.
                           break;
                       }
                   }
                } while (true);

                // If decoder was primed end input loop
                if (mUseHWDecoder) {
                    break;
                }
            }

            // Walks frameDiffVec backward from the last frame. The first nonzero backlog becomes
            // mNumFramesToEvictDecoder, and trailing zeros before it are counted too. Counting
            // stops at the first entry that differs from that value.
            if (!mUseHWDecoder) {
                // Decoder was not primed. Check if this decoder needs priming
                // Check if the last few frames were evicted consistently
                int consecutiveFramesEvicted = 0;
                for (int i=inputFrameIdx-1; i>=0; i--) {
                    Log.i("HWDecoderTest", "RFI: " + i + " frameDiffVec = " + frameDiffVec.get(i));
                    if (mNumFramesToEvictDecoder == 0) {
                        mNumFramesToEvictDecoder = frameDiffVec.get(i);
                    } else {
                        if (mNumFramesToEvictDecoder != frameDiffVec.get(i))
                            break;
                    }
                    consecutiveFramesEvicted++;
                }

                // The decoder is accepted when that run covers more than a third of the frames
                // (integer division) and the steady backlog is 1 or 2. Example: 30 frames with the
                // last 12 at backlog 2 gives 12 > 10, so hardware decoding is used, primed with
                // numFramesToPrime frames.
                if ((consecutiveFramesEvicted > inputFrameIdx / 3) &&
                    (mNumFramesToEvictDecoder > 0) && (mNumFramesToEvictDecoder <= 2) ) {
                    mUseHWDecoder = true;
                    mNumFramesToPrimeDecoder = numFramesToPrime;
                }
            }
            Log.i("HWDecoderTest", "Completed running priming test. UseHW: " + mUseHWDecoder +
                  " NumFramesToPrimeDecoder: " + mNumFramesToPrimeDecoder +
                  " NumFramesToEvictDecoder: " + mNumFramesToEvictDecoder);

            // Stop the codec
            videoCodec.stop();
            videoCodec.release();

            return true;
        } catch (Exception e) {
            Log.i("HWDecoderTest", "Decoder Priming Test failed. Exception: " + e);
            if (videoCodec != null)
                videoCodec.release();
            return false;
        }
    }

    /**
     * Millisecond wall clock scaled to microseconds, so values step in units of 1000.
     */
    protected long currentTimeMicros() {
        return System.currentTimeMillis()*1000;
    }

    /**
     * Runs on the UI thread through onPostExecute. It releases the Surface before its
     * SurfaceTexture, then deletes the GL texture, and only then notifies the listener, which may
     * be null.
     */
    protected void primingTestComplete(boolean success) {
        mSurface.release();
        mSurface = null;
        mSurfaceTexture.release();
        mSurfaceTexture = null;
        GLES20.glDeleteTextures(1, mTextureHandles, 0);
        if (mListener != null)
            mListener.hwDecoderTestCompleted(success);
    }

    /**
     * Reads two raw resources: an index of 4-byte little-endian offsets and the raw H.264 stream.
     * Each frame's size is the difference between consecutive offsets with bit 31 masked off, and
     * that many bytes are read in order from the stream. An offset of -1 (all bits set) ends the
     * index. It returns null on a short read or any error.
     */
    private ArrayList<byte []> loadPrimingTestSamples() {
        ArrayList<byte []> sampleList = new ArrayList<byte []>();

        InputStream h264Is = null;
        InputStream idxIs = null;
        try {
            h264Is = mContext.getResources().openRawResource(R.raw.hw_decoder_priming_test_h264);
            idxIs = mContext.getResources().openRawResource(R.raw.hw_decoder_priming_test_idx);

            // Skip the first 48 bytes in the file since thats all header data
            if (idxIs.skip(0x30) != 0x30) {
                Log.w("HWDecoderTest", "Failed to skip index file header bytes");
                return null;
            }

            // Read first 4-byte little-endian index
            byte [] idxBytes = new byte[4];
            int idxBytesRead = idxIs.read(idxBytes);
            if (idxBytesRead != idxBytes.length)
                return null;
            int currOffset = 0;
            // Builds the offset from little-endian bytes, e.g. DC 05 00 00 gives 1500; the masks
            // stop each byte from sign-extending.
            currOffset = (idxBytes[3]&0x00FF) << 24;
            currOffset |= (idxBytes[2]&0x000000FF) << 16;
            currOffset |= (idxBytes[1]&0x000000FF) << 8;
            currOffset |= (idxBytes[0]&0x000000FF);
            // The first offset only anchors the first difference; the H.264 stream is still read
            // from its beginning.
            int prevOffset = currOffset;

            while (idxIs.read(idxBytes) == idxBytes.length) {
                // Parse an index entry from the idx file
                currOffset = (idxBytes[3]&0x00FF) << 24;
                currOffset |= (idxBytes[2]&0x000000FF) << 16;
                currOffset |= (idxBytes[1]&0x000000FF) << 8;
                currOffset |= (idxBytes[0]&0x000000FF);
                if (currOffset == -1) // end of index file indicator
                    break;
                int frameSize = (currOffset&0x7FFFFFFF) - (prevOffset&0x7FFFFFFF);
                byte [] frameData = new byte[frameSize];
                // A single read must return the whole frame; a short read ends loading with null.
                int fileBytesRead = h264Is.read(frameData);
                if (fileBytesRead != frameSize) {
                    Log.i("HwDecoderTest", "Failed to read frame of length : " + frameSize + " from h.264 file");
                    return null;
                }
                sampleList.add(frameData);
                prevOffset = currOffset;
            }
        } catch (Exception e) {
            Log.i("HWDecoderTest", "Failed to read priming test sample file. Error: " + e);
            return null;
        } finally {
            closeStream(h264Is);
            closeStream(idxIs);
        }
        return sampleList;
    }

    /**
     * Ignores null, and logs but swallows close failures, so the finally block in
     * loadPrimingTestSamples does not throw.
     */
    private static void closeStream(InputStream is) {
        if (is == null)
            return;
        try {
            is.close();
        } catch (Exception e) {
            Log.i("HWDecoderTest", "Failed to close stream: " + e);
        }
    }

}
