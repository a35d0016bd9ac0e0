/*
 * Stand-in for the device's media-codec logger service, which can't be had off the device: it keeps
 * the video sessions that are playing and tells its listeners when one starts or stops. On the
 * device the media framework reports the sessions; here the host does, with videoSessionStarted /
 * videoSessionStopped.
 */
package com.amazon.android.mediacodeclogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AmazonMediaCodecLogger {
    public interface IVideoSessionListener {
        void onVideoSessionStart(VideoSessionInfo videoSessionInfo);

        void onVideoSessionStop(VideoSessionInfo videoSessionInfo);
    }

    private final List<IVideoSessionListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<VideoSessionInfo> mSessions = new ArrayList<>();

    public void registerVideoSessionListener(IVideoSessionListener listener) {
        mListeners.add(listener);
    }

    /** The video sessions that are playing now. */
    public synchronized List<VideoSessionInfo> getVideoSessionsWindowInfo() {
        return new ArrayList<>(mSessions);
    }

    /** Host: a video session started playing. */
    public void videoSessionStarted(VideoSessionInfo session) {
        synchronized (this) {
            mSessions.add(session);
        }
        for (IVideoSessionListener listener : mListeners) {
            listener.onVideoSessionStart(session);
        }
    }

    /** Host: a video session stopped. */
    public void videoSessionStopped(VideoSessionInfo session) {
        synchronized (this) {
            mSessions.remove(session);
        }
        for (IVideoSessionListener listener : mListeners) {
            listener.onVideoSessionStop(session);
        }
    }
}
