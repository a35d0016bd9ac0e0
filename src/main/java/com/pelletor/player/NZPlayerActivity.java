package com.pelletor.player;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * The standalone player.
 */
public class NZPlayerActivity extends Activity
{
    /** True while the player runs inside a host app (NZPlayerApi) rather than as this activity. */
    public static boolean mEmbeddedMode = false;
    /** Delay before the icon activity opens the player. */
    public static long s_IconTimerInMs = 2000;

    public static final String PrefServerUrl = "ServerUrl";

    private boolean m_bPendingIconActivity = false;

    /** The server the icon shortcuts start their apps on. */
    public static String getServerUrl(SharedPreferences prefs)
    {
        return prefs.getString(PrefServerUrl, QzClientConstants.QZ_CLIENT_DEFAULT_LAUNCH_URL);
    }

    public boolean IsPendingIconActivity()
    {
        return m_bPendingIconActivity;
    }
}
