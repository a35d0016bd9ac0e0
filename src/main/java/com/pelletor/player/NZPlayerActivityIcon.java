/*
 * Shows an icon screen built from intent extras, then launches NZPlayerActivity after
 * NZPlayerActivity.s_IconTimerInMs, using a URL made from the saved server address and the icon's
 * app path. onCreate reads the image, label and path, decides whether the launch should carry an
 * Initiate flag (from the extras, a stored "Initiate" preference or a scan of the app's tasks),
 * and arms the timer. All lifecycle callbacks share one Timer: onPause, onStop and onDestroy
 * cancel it, while onNewIntent and every resume after the first re-arm it, so the launch fires
 * only if none of those cancels it during the delay.
 */
package com.pelletor.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletor.playerlib.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Shows the app icon and starts the NzPlayer after the icon timeout.
 */
public class NZPlayerActivityIcon extends Activity
{
    public final static String TAG = "nzplayer";
    private TextView m_TextViewIconLabel = null;
    private ImageView m_ImageViewIcon = null;
    /**
     * Label and app path come from the launch extras; startApp appends mAppUrl to the server
     * address.
     */
    private String mIconLabel = "";
    private String mAppUrl = "";
    /**
     * True until the first onResume, which directly follows onCreate and would otherwise arm the
     * timer a second time; later resumes re-arm it.
     */
    private boolean mSkipNextResume = true;
    private boolean mCheckForNzPlayer = true;
    /**
     * Becomes the Initiate extra on the next player launch; startApp clears it after one use.
     */
    private boolean mbInitiateFirstConnection = false;
    /**
     * Lets only the first launch after creation carry the iconReason extra; startApp clears it.
     */
    private boolean mbCreateCalled = false;
    /**
     * The single pending launch timer, or null when none is armed.
     */
    private Timer mTimerGoAway = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        QzLog.Log.i("NzPlayerActivityIcon.onCreate LifeCycle");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nzplayeractivityicon);
        m_ImageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        // Below API level 28 a different label view from the same layout is used.
        if (Build.VERSION.SDK_INT < 28)
            m_TextViewIconLabel = (TextView) findViewById(R.id.textViewIconLabelForAndroid8);
        else
            m_TextViewIconLabel = (TextView) findViewById(R.id.textViewIconLabel);
        byte[] iconImageArray = getIntent().getByteArrayExtra("iconImage");
        if (iconImageArray != null)
        {
            // Bytes that fail to decode give a null bitmap.
            Bitmap bmp = BitmapFactory.decodeByteArray(iconImageArray, 0, iconImageArray.length);
            if (m_ImageViewIcon != null)
                m_ImageViewIcon.setImageBitmap(bmp);
        }
        if (getIntent().getExtras() != null)
        {
            mIconLabel = getIntent().getExtras().getString("iconLabel");
            // getString returns null for a missing extra, so the label keeps its layout text;
            // mAppUrl may also become null, which startApp handles.
            if (mIconLabel != null)
                m_TextViewIconLabel.setText(mIconLabel);
            mAppUrl = getIntent().getExtras().getString("iconUrl");
            QzLog.Log.i("NzPlayerActivityIcon.onCreate mIconLabel=" + mIconLabel + ", mAppUrl=" + mAppUrl);
        }
        else
            QzLog.Log.i("NzPlayerActivityIcon.onCreate No intent mIconLabel=" + mIconLabel + ", mAppUrl=" + mAppUrl);
        QzLog.Log.i("NzPlayerActivityIcon.onCreate mCheckForNzPlayer=" + mCheckForNzPlayer);
        // A task without an icon label is an already running NzPlayer
        if (mCheckForNzPlayer &&
                !mbInitiateFirstConnection)
        {
            // Both flags are set fresh on each creation, so the scan runs once per instance: the
            // flag starts true and any task whose base intent has no iconLabel turns it off, e.g.
            // if every task has a label it stays true.
            mCheckForNzPlayer = false;
            mbInitiateFirstConnection = true;
            List<ActivityManager.AppTask> task = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getAppTasks();
            for (ActivityManager.AppTask appTask : task)
            {
                String theIconLabel = appTask.getTaskInfo().baseIntent.getStringExtra("iconLabel");
                if (theIconLabel != null)
                    ;
                else
                {
                    QzLog.Log.i("NzPlayerActivityIcon.onCreate FOUND NzPlayer");
                    mbInitiateFirstConnection = false;
                }
            }
        }
        // An explicit Initiate extra forces the flag on whatever the scan found.
        if (getIntent().getExtras() != null &&
            getIntent().getExtras().getString("Initiate") != null)
            mbInitiateFirstConnection = true;
        QzLog.Log.i("NzPlayerActivityIcon.onCreate mbInitiateFirstConnection=" + mbInitiateFirstConnection);
        // Check for a pending initiate request and clear it
        SharedPreferences sharedServerPreferences = getSharedPreferences(
                "pelletor.server",
                MODE_PRIVATE);
        if (sharedServerPreferences != null)
        {
            if (!mbInitiateFirstConnection)
            {
                // The stored flag is only read when nothing above requested an initiate, but it is
                // removed in every case, so a pending request is honoured at most once.
                mbInitiateFirstConnection = sharedServerPreferences.getBoolean("Initiate", false);
                QzLog.Log.i("NzPlayerActivityIcon.onCreate Checked shared preferences mbInitiateFirstConnection=" + mbInitiateFirstConnection);
            }
            SharedPreferences.Editor editor = sharedServerPreferences.edit();
            if (editor != null)
            {
                editor.remove("Initiate");
                // commit writes synchronously, so the key is gone before the timer can fire.
                editor.commit();
            }
        }
        mbCreateCalled = true;

        startNzPlayerTimer("onCreate");
        return;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        if (intent == null)
            QzLog.Log.i("NzPlayerActivityIcon.onNewIntent LifeCycle intent=null");
        else
            QzLog.Log.i("NzPlayerActivityIcon.onNewIntent LifeCycle intent=" + intent);
        super.onNewIntent(intent);
         // A new intent to the existing instance restarts the full delay instead of adding a
         // second timer.
         startNzPlayerTimer("onNewIntent");
        return;
    }

    /**
     * Cancels the pending launch before removing the task, so the player is not started
     * afterwards.
     */
    public void onRemoveFromOverview(View view)
    {
        QzLog.Log.i("NzPlayerActivityIcon.onRemoveFromOverview LifeCycle");
        stopNzPlayerTimer("onRemoveFromOverview");
        finishAndRemoveTask();
        return;
    }

    @Override
    public void onResume()
    {
        QzLog.Log.i("NzPlayerActivityIcon.onResume LifeCycle mSkipNextResume=" + mSkipNextResume);
        super.onResume();
        // Skips the resume that follows onCreate, which already armed the timer.
        if (mSkipNextResume)
            mSkipNextResume = false;
        else
            startNzPlayerTimer("onResume");
        return;
    }

    @Override
    public void onDestroy()
    {
        QzLog.Log.i("NzPlayerActivityIcon.onDestroy LifeCycle");
        super.onDestroy();
        stopNzPlayerTimer("onDestroy");
        return;
    }

    @Override
    protected void onStart()
    {
        QzLog.Log.i("NzPlayerActivityIcon.onStart LifeCycle");
        super.onStart();
        return;
    }

    @Override
    protected void onStop()
    {
        QzLog.Log.i("NzPlayerActivityIcon.onStop LifeCycle");
        super.onStop();
        stopNzPlayerTimer("onStop");
        return;
    }

    @Override
    protected void onRestart()
    {
        QzLog.Log.i("NzPlayerActivityIcon.onRestart LifeCycle");
        super.onRestart();
        return;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen cancels the launch; onResume re-arms it.
        stopNzPlayerTimer("onPause");
        QzLog.Log.i("NzPlayerActivityIcon.onPause LifeCycle");
        return;
    }

    /**
     * Runs on the Timer's thread. Data is the server address plus "/" plus mAppUrl, e.g. address S
     * and path "app" give "S/app", and a null path gives "S/".
     */
    private final void startApp(String reason)
    {
        String serverAddr = NZPlayerActivity.getServerUrl(getSharedPreferences(
                "pelletor.server",
                MODE_PRIVATE));
        serverAddr += "/" + (mAppUrl != null ? mAppUrl : "");
        QzLog.Log.i("NzPlayerActivityIcon.startApp serverAddr=" + serverAddr);
        Intent nzPlayerIntent = new Intent(this, NZPlayerActivity.class);
        nzPlayerIntent.setAction(Intent.ACTION_VIEW);
        nzPlayerIntent.setData(Uri.parse(serverAddr));
        nzPlayerIntent.putExtra("NzPlayerActivityIconCaller", "Yes");
        QzLog.Log.i("NzPlayerActivityIcon.startApp set ActivityIconLabel");
        // Initiate and iconReason are one-shot: each flag is cleared as its extra is added, so a
        // later re-armed launch omits them.
        if (mbInitiateFirstConnection)
        {
            mbInitiateFirstConnection = false;
            nzPlayerIntent.putExtra("Initiate", "Yes");
        }
        if (mbCreateCalled)
        {
            mbCreateCalled = false;
            nzPlayerIntent.putExtra("iconReason", "NZPlayerActivityIconOnCreate");
        }
        QzLog.Log.i("NzPlayerActivityIcon.startApp LifeCyclestartNzPlayerTimer calling" + " startActivity(NzPlayerActivity)" + " from " + reason);
        startActivity(nzPlayerIntent);
    }

    private final void startNzPlayerTimer(String reason)
    {
        String strRestart = "start";
        // Cancelling any existing timer first keeps at most one armed; the log then reads
        // "REstart".
        if (mTimerGoAway != null)
        {
            mTimerGoAway.cancel();
            mTimerGoAway = null;
            strRestart = "REstart";
        }
        QzLog.Log.i("startNzPlayerTimer " + strRestart + " timer from " + reason + " iTimeInMs=" + NZPlayerActivity.s_IconTimerInMs);
        mTimerGoAway = new Timer();
        // The task fires once after the delay; reason is captured only for logging.
        mTimerGoAway.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                QzLog.Log.i("startNzPlayerTimer.Timer.run from " + reason + " calling NzPlayer");
                startApp("startNzPlayerTimer.Timer.run");
                return;
            }
        }, NZPlayerActivity.s_IconTimerInMs);
        return;
    }

    private final void stopNzPlayerTimer(String reason)
    {
        // Does nothing when no timer is armed, so repeated lifecycle calls are harmless.
        if (mTimerGoAway != null)
        {
            QzLog.Log.i("stopNzPlayerTimer stop timer LifeCycle from " + reason);
            mTimerGoAway.cancel();
            mTimerGoAway = null;
        }
        return;
    }
}
