/*
 * Renders the network advisor screen from NsaData snapshots delivered through the
 * OnNsaUpdateListener callbacks. The constructor looks up every child view under the lnl_network
 * layout and hides the recommendation, noise and signal sections until results arrive.
 * onNetworkConnectionUpdate sets section and button visibility first, then writes the local
 * network text, and onInternetStatusUpdate drives the internet row from a three-state status.
 * onRecommendationUpdate computes recommendations on an AsyncTask. Back on the UI thread, the task
 * shows them and the HDMI extender image and binds the reconnect and reboot buttons, whose display
 * and clicks are counted through the metrics factory. Only one recommendation task is held at a
 * time; it is cancelled by the next update or by onDestroy.
 */
package com.amazon.ssmsys.networksystemadvisor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.ClickStreamMetricsEvent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.clickstream.UsageInfo;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.basemvc.BaseView;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.networksystemadvisor.utils.RecommendationUtil;
import com.amazon.ssmsys.networksystemadvisor.wifisignal.WifiSignalStrengthBucket;
import com.amazon.ssmsys.utils.IconText;

/**
 * Display of Network System Advisor
 */
public class NsaView extends BaseView implements OnNsaUpdateListener {
    /**
     * Log tag; its prefix string is also passed as the program name when creating both metric
     * events and in each UsageInfo.
     */
    private static final String TAG = "SystemStatusMonitorSys_" + NsaView.class.getSimpleName();

    /**
     * Filled into format placeholders when there is no SSID, band, quality or strength to show.
     */
    private static final String EMPTY_STRING = "";

    // Metrics
    private static final String TEAM_NAME = "WifiConnectivity";
    /**
     * Hit types passed to UsageInfo for the clickstream event, each paired with the click counter
     * named below.
     */
    private static final String REBOOT_HIT_TYPE = "RebootClickAction";
    private static final String RECONNECT_HIT_TYPE = "ReconnectClickAction";
    private static final String METRICS_NSA_REBOOT_CLICK = "NSARebootClick";
    private static final String METRICS_NSA_RECONNECT_CLICK = "NSAReconnectClick";
    /**
     * Counters added to mMetricEvent only when a button changes from not visible to visible.
     */
    private static final String METRIC_REBOOT_BUTTON_DISPLAYED = "NSARebootButtonDisplayed";
    private static final String METRIC_RECONNECT_BUTTON_DISPLAYED = "NSAReconnectButtonDisplayed";

    // Private Settings Constants
    private static final String SETTINGS_INTENT_ACTION_ON_RECONNECT_BUTTON_CLICK = "com.amazon.device.settings.action.NSA_RECONNECT";
    /**
     * Intent extra key under which the reconnect click passes nsaData.mWifiNetId.
     */
    private static final String SETTINGS_ACTION_NETID_EXTRA = "networkId";
    /**
     * Package that receives the reconnect intent and whose manifest metadata is read for the
     * reconnect flag.
     */
    private static final String SETTINGS_PACKAGE = "com.amazon.tv.settings.v2";
    /**
     * Boolean metadata key; the reconnect button is shown only when the settings package declares
     * it true.
     */
    private static final String SETTINGS_METADATA_FOR_RECONNECT_CHANGES = "com.amazon.device.FEATURE_NSA_RECONNECT";

    private static final int BAD_PASSWORD_ERROR_CODE = 2;
    private static final int SHORT_PROLONGED_DISCONNECT_ERROR_CODE = 3;
    private static final int LONG_PROLONGED_DISCONNECT_ERROR_CODE = 4;

    /**
     * Consulted in updateViewHdmiExtender to decide whether the device ships with an HDMI
     * extender.
     */
    private static final BuildFactory BUILD_FACTORY = BuildFactory.getInstance();

    private final TextView mSsidTextView;
    private final TextView mSignalStrengthTextView;
    private final TextView mChannelTextView;
    private final TextView mChannelLabelTextView;
    private final TextView mInternetStatusTextView;
    private final TextView mConnectionTypeTextView;
    private final ImageView mIsWifiConnectedImageView;
    private final ImageView mIsConnectedToInternetImageView;
    /**
     * Root of this screen, returned by getViewGroup; every other view field is looked up inside
     * it.
     */
    private final LinearLayout mLinearLayout;
    private final LinearLayout mSignalStrengthLayout;
    private final LinearLayout mNoiseQualityLayout;
    private final LinearLayout mInternetConnectionLayout;
    private final LinearLayout mRecommendationLayout;
    private final TextView mRecommendationsTextView;
    /**
     * Scroll container around mRecommendationsTextView; shown and hidden together with
     * mRecommendationLayout.
     */
    private final ScrollView mRecommendationTextLayout;
    private final ImageView mRecommendationsImageView;
    private final View mSeparator;
    private final Resources mRes;
    /**
     * In each branch of updateNetworkLayoutVisibility that sets these two buttons, at most one is
     * left visible. Their click listeners are bound only when a recommendation task finishes.
     */
    private final Button mReconnectButton;
    private final Button mRebootButton;

    /**
     * Converts the recommendation string into displayable text with icons before it is set on the
     * text view.
     */
    private IconText mIconText;
    /**
     * Set true when the local network text shows a connection, false for disconnected or
     * transitional states.
     */
    private Boolean mConnectionStatus;

    private MetricsFactory mMetricsFactory;
    /**
     * One clickstream event shared by both button clicks; each click replaces its usage info
     * before recording.
     */
    private ClickStreamMetricsEvent mClickstreamMetricEvent = null;
    /**
     * Shared event for both button-displayed counters, created once in the constructor.
     */
    private MetricEvent mMetricEvent = null;

    /**
     * Result of the latest settings package lookup, or null when that package is not installed.
     */
    private ApplicationInfo mApplicationInfo;
    private PackageManager mPackageManager;

    /**
     * Kept for the PowerManager lookup in the reboot click handler.
     */
    private Context mContext;

    /**
     * Latest recommendation task; cancelled and replaced on each onRecommendationUpdate and
     * cancelled in onDestroy.
     */
    private AsyncTask<Void, Void, Void> mAsyncTask;

    /**
     * Constructor
     *
     * @param context
     * @param viewGroup
     */
    public NsaView(Context context, ViewGroup viewGroup) {
        // Finds all child views, sets the initial "checking" texts and hidden sections, and
        // creates the metric events reused across updates.
        super(context, viewGroup);
        Log.d(TAG, "Initialiaze NsaView");
        mContext = context;
        // All later lookups go through this layout, so viewGroup must contain lnl_network;
        // findViewById returns null otherwise, and the next line would throw.
        mLinearLayout = (LinearLayout) viewGroup.findViewById(R.id.lnl_network);
        mSsidTextView = (TextView) mLinearLayout.findViewById(R.id.tv_ss_id);
        mSignalStrengthTextView = (TextView) mLinearLayout.findViewById(R.id.tv_signal_strength);
        mChannelTextView = (TextView) mLinearLayout.findViewById(R.id.tv_channel_2);
        mChannelLabelTextView = (TextView) mLinearLayout.findViewById(R.id.tv_channel_label);
        mInternetStatusTextView = (TextView) mLinearLayout.findViewById(R.id.tv_internet_status);
        mConnectionTypeTextView = (TextView) mLinearLayout.findViewById(R.id.tv_connect_way);
        mIsWifiConnectedImageView = (ImageView) mLinearLayout.findViewById(R.id.iv_is_wifi_connected);
        mIsConnectedToInternetImageView = (ImageView) mLinearLayout.findViewById(R.id.iv_is_Internet_Connected);
        mSignalStrengthLayout = (LinearLayout) mLinearLayout.findViewById(R.id.linearlayout_signal_strength);
        mNoiseQualityLayout = (LinearLayout) mLinearLayout.findViewById(R.id.linearlayout_noise_level);
        mInternetConnectionLayout = (LinearLayout) mLinearLayout.findViewById(R.id.linearlayout_internet_connection);
        mRecommendationLayout = (LinearLayout) mLinearLayout.findViewById(R.id.recommend_layout);
        mRecommendationsTextView = (TextView) mLinearLayout.findViewById(R.id.content_recommendation_and_tips);
        mRecommendationTextLayout = (ScrollView) mLinearLayout.findViewById(R.id.recommend_textlayout);
        mRecommendationsImageView = (ImageView) mLinearLayout.findViewById(R.id.iv_recommendation_fire_tv_stick);
        mSeparator = mLinearLayout.findViewById(R.id.separator);
        mRes = context.getResources();
        mReconnectButton = (Button) mLinearLayout.findViewById(R.id.reconnect);
        mRebootButton = (Button) mLinearLayout.findViewById(R.id.reboot);

        // The screen starts out treated as disconnected until the first network update arrives.
        mConnectionStatus = false;
        mIconText = new IconText(mRes);
        // Placeholder title and status text, shown until onNetworkConnectionUpdate replaces them.
        mSsidTextView.setText(R.string.network_advisor_tool);
        mConnectionTypeTextView.setText(R.string.text_checking_network_status);
        // These sections stay hidden until the matching update callback decides to show them.
        updateVisibilityIfNeeded(mRecommendationLayout, View.GONE);
        updateVisibilityIfNeeded(mRecommendationTextLayout, View.GONE);
        updateVisibilityIfNeeded(mNoiseQualityLayout, View.GONE);
        updateVisibilityIfNeeded(mSignalStrengthLayout, View.GONE);

        // Both events are created once here and reused for every display and click that is
        // recorded later.
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        mClickstreamMetricEvent = mMetricsFactory.createClickStreamMetricEvent("SystemStatusMonitorSys_", TAG);
        mMetricEvent = mMetricsFactory.createMetricEvent("SystemStatusMonitorSys_", TAG);
        mPackageManager = context.getPackageManager();
    }

    /**
     * Return the mLinearLayout in the view since this is the top element of the ViewGroup
     *
     * @return ViewGroup
     */
    @Override
    public ViewGroup getViewGroup() {
        // Callers attach or measure this layout as the whole screen.
        return this.mLinearLayout;
    }

    /**
     * Shows or hides the signal strength and noise level layout
     *
     * @param nsaData
     */
    private void updateNetworkLayoutVisibility(NsaData nsaData) {
        // Decides which sections and which recovery button are visible. The reconnect feature flag
        // is read from the settings package metadata on every call rather than cached.
        final int connectionType = nsaData.mConnectionType;
        final NetworkInfo.DetailedState state = nsaData.mState;

        boolean featureFlagEnabled = false;
        try {
            // When the settings package is missing, NameNotFoundException leaves the flag false,
            // so the reconnect button is never shown.
            mApplicationInfo = mPackageManager
                    .getApplicationInfo(SETTINGS_PACKAGE, PackageManager.GET_META_DATA);
            featureFlagEnabled = mApplicationInfo.metaData != null
                    && mApplicationInfo.metaData.getBoolean(SETTINGS_METADATA_FOR_RECONNECT_CHANGES);
        } catch (PackageManager.NameNotFoundException e) {
            mApplicationInfo = null;
        }

        // A type of -1 means no active connection; any state other than CONNECTED is treated the
        // same way. For example, Wi-Fi in CONNECTING also hides the signal row here.
        if (connectionType == -1 || state != NetworkInfo.DetailedState.CONNECTED) {
            updateVisibilityIfNeeded(mSignalStrengthLayout, View.GONE);
            // A bad password takes priority over a prolonged disconnect when the flag is on. With
            // the flag off, a bad password falls through to the prolonged-disconnect check and can
            // show reboot instead.
            if (nsaData.mWifiIsBadPassword && featureFlagEnabled) {
                // The previous visibility is read first so the counter is added only on a
                // hidden-to-visible change; repeated updates while the button is already shown add
                // nothing.
                int oldVisibility = mReconnectButton.getVisibility();
                updateVisibilityIfNeeded(mReconnectButton, View.VISIBLE);
                updateVisibilityIfNeeded(mRebootButton, View.GONE);
                if (oldVisibility != View.VISIBLE) {
                    mMetricEvent.addCounter(METRIC_RECONNECT_BUTTON_DISPLAYED, 1);
                    mMetricsFactory.record(mMetricEvent);
                }
            } else if (nsaData.mWifiIsProlongedDisconnect) {
                updateVisibilityIfNeeded(mReconnectButton, View.GONE);
                int oldVisibility = mRebootButton.getVisibility();
                updateVisibilityIfNeeded(mRebootButton, View.VISIBLE);
                if (oldVisibility != View.VISIBLE) {
                    mMetricEvent.addCounter(METRIC_REBOOT_BUTTON_DISPLAYED, 1);
                    mMetricsFactory.record(mMetricEvent);
                }
            } else {
                updateVisibilityIfNeeded(mReconnectButton, View.GONE);
                updateVisibilityIfNeeded(mRebootButton, View.GONE);
            }
            // Returns without touching the noise layout; for disconnected states
            // updateLocalNetworkText hides it afterwards.
            return;
        }

        // A connected Wi-Fi link shows both signal and noise rows and hides both recovery buttons.
        if (connectionType == ConnectivityManager.TYPE_WIFI) {
            updateVisibilityIfNeeded(mSignalStrengthLayout, View.VISIBLE);
            updateVisibilityIfNeeded(mNoiseQualityLayout, View.VISIBLE);
            updateVisibilityIfNeeded(mReconnectButton, View.GONE);
            updateVisibilityIfNeeded(mRebootButton, View.GONE);
        } else if (connectionType == ConnectivityManager.TYPE_ETHERNET) {
            updateVisibilityIfNeeded(mSignalStrengthLayout, View.GONE);
            updateVisibilityIfNeeded(mNoiseQualityLayout, View.GONE);
            updateVisibilityIfNeeded(mReconnectButton, View.GONE);
            updateVisibilityIfNeeded(mRebootButton, View.GONE);
        } else {
            // Any other connection type, such as mobile, leaves every section and button as the
            // previous update set it.
            Log.e(TAG, "Not a valid connection type: " + connectionType);
        }
    }

    /**
     * Shows or hides the internet connectivity layout
     *
     * @param connectionType
     * @param state
     */
    private void updateInternetLayoutVisibility(int connectionType, NetworkInfo.DetailedState state) {
        // A non-connected state hides the internet row whatever the type; other types are logged
        // and the row is left as it was.
        if (state != NetworkInfo.DetailedState.CONNECTED) {
            updateVisibilityIfNeeded(mInternetConnectionLayout, View.GONE);
        } else if (connectionType == ConnectivityManager.TYPE_WIFI
                || connectionType == ConnectivityManager.TYPE_ETHERNET) {
            updateVisibilityIfNeeded(mInternetConnectionLayout, View.VISIBLE);
        } else {
            Log.e(TAG, "Not a valid connection type: " + connectionType);
        }
    }

    /**
     * Blindly sets the view's visibility based on visibility passed in
     *
     * @param group
     * @param visibility
     */
    private void updateVisibilityIfNeeded(View group, int visibility) {
        // Sets the value unconditionally; callers that need to know whether it changed read
        // getVisibility first, as the button branches do.
        group.setVisibility(visibility);
    }

    /**
     * Updates the network connection text
     *
     * @param nsaData
     */
    private void updateLocalNetworkText(NsaData nsaData) {
        // Chooses between connected, disconnected and "checking" text. A type of -1 always gives
        // the disconnected text, whatever the state.
        final int connectionType = nsaData.mConnectionType;
        if (connectionType == -1) {
            updateNetworkTextOnDisconnected();
            mConnectionStatus = false;
            return;
        }

        switch (nsaData.mState) {
            case CONNECTED:
                updateNetworkTextOnConnected(nsaData);
                mConnectionStatus = true;
                break;
            case DISCONNECTED:
                // With a bad password or prolonged disconnect flagged, the text and
                // mConnectionStatus keep whatever the previous update wrote; the recovery button
                // set earlier carries the message.
                if (!nsaData.mWifiIsBadPassword && !nsaData.mWifiIsProlongedDisconnect) {
                    updateNetworkTextOnDisconnected();
                    mConnectionStatus = false;
                }
                break;
            // Transitional states such as connecting hide both check marks and format the status
            // string with a blank SSID and band.
            default:
                mSsidTextView.setText(String.format(mRes.getString(
                        R.string.text_network_status), EMPTY_STRING, EMPTY_STRING));
                updateVisibilityIfNeeded(mIsConnectedToInternetImageView, View.INVISIBLE);
                updateVisibilityIfNeeded(mIsWifiConnectedImageView, View.INVISIBLE);
                mConnectionTypeTextView.setTextColor(mRes.getColor(R.color.modal_alert_text));
                mConnectionTypeTextView.setText(mRes.getString(R.string.text_checking_lan_connection));
                mConnectionStatus = false;
                break;
        }
    }

    /**
     * Updates the network connection text when connected
     *
     * @param nsaData
     */
    private void updateNetworkTextOnConnected(NsaData nsaData) {
        // Wi-Fi fills SSID, band, signal and channel; Ethernet shows fixed labels with no SSID;
        // other types leave the texts unchanged.
        if (nsaData.mConnectionType == -1) {
            updateViewsOnConnected(nsaData.mConnectionType);
            mSsidTextView.setText(mRes.getString(R.string.text_not_connected));
            mConnectionTypeTextView.setText(mRes.getString(R.string.text_checking_lan_connection));
            mConnectionStatus = false;
        } else if (nsaData.mConnectionType == ConnectivityManager.TYPE_WIFI) {
            updateViewsOnConnected(nsaData.mConnectionType);
            mConnectionTypeTextView.setText(mRes.getString(R.string.text_connected_to_wifi));
            updateSignalStrength(nsaData.mWifiSignalStrength);
            updateChannel(nsaData);
            updateBand(nsaData);
        } else if (nsaData.mConnectionType == ConnectivityManager.TYPE_ETHERNET) {
            updateViewsOnConnected(nsaData.mConnectionType);
            mSsidTextView.setText(mRes.getString(R.string.text_wired_network));
            mConnectionTypeTextView.setText(mRes.getString(R.string.text_connected_to_ethernet));
        }
    }

    /**
     * Updates the network connected checkmark to be visible
     *
     * @param connectionType
     */
    private void updateViewsOnConnected(int connectionType) {
        // Any real connection type shows the check mark; -1 hides it but keeps its space, since
        // INVISIBLE rather than GONE is used.
        if (connectionType != -1) {
            mIsWifiConnectedImageView.setImageResource(R.drawable.nsa_check_mark);
            updateVisibilityIfNeeded(mIsWifiConnectedImageView, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(mIsWifiConnectedImageView, View.INVISIBLE);
        }

        // Restores the normal text color, which updateNetworkTextOnDisconnected replaces with the
        // disconnect color.
        mConnectionTypeTextView.setTextColor(mRes.getColor(R.color.modal_alert_text));
    }

    /**
     * If disconnected, shows the "not connected" text, shows the uncheck mark, and hides the
     * noise level layout
     */
    private void updateNetworkTextOnDisconnected() {
        // Also hides the noise row and swaps the status icon to the uncheck mark, so a
        // disconnected screen shows no stale channel data.
        mSsidTextView.setText(mRes.getString(R.string.text_not_connected_to_home_network));
        mConnectionTypeTextView.setText(mRes.getString(R.string.text_check_connections));
        mConnectionTypeTextView.setTextColor(mRes.getColor(R.color.nsa_text_disconnect));

        updateVisibilityIfNeeded(mIsWifiConnectedImageView, View.VISIBLE);
        updateVisibilityIfNeeded(mNoiseQualityLayout, View.GONE);
        mIsWifiConnectedImageView.setImageResource(R.drawable.nsa_uncheck_mark);
    }

    /**
     * Sets the noise level layout to be visible and sets its text to the channel number or to
     * the channel quality
     *
     * @param nsaData
     */
    private void updateChannel(NsaData nsaData) {
        // A channel of 0 or less leaves the noise row and its texts unchanged. Without noise data
        // the row shows the channel number; for example, channel 6 fills nsa_fillable_int with 6.
        // With noise data, the label is formatted with the channel and the value shows a quality
        // word.
        if (nsaData.mWifiChannel > 0) {
            if (!nsaData.mWifiIsNoiseAvailable) {
                updateVisibilityIfNeeded(mNoiseQualityLayout, View.VISIBLE);
                mChannelLabelTextView.setText(mRes.getString(R.string.text_channel_label));
                mChannelTextView.setText(String.format(mRes.getString(R.string.nsa_fillable_int),
                        nsaData.mWifiChannel));
            } else {
                mChannelLabelTextView.setText(String.format(mRes.getString(R.string.text_noise_quality),
                        nsaData.mWifiChannel));
                switch (nsaData.mWifiChannelQuality) {
                    case WIFI_SIGNAL_QUALITY_POOR: {
                        mChannelTextView.setText(mRes.getString(R.string.text_channel_quality_poor));
                        break;
                    }
                    case WIFI_SIGNAL_QUALITY_FAIR: {
                        mChannelTextView.setText(mRes.getString(R.string.text_channel_quality_fair));
                        break;
                    }
                    case WIFI_SIGNAL_QUALITY_GOOD: {
                        mChannelTextView.setText(mRes.getString(R.string.text_channel_quality_good));
                        break;
                    }
                    case WIFI_SIGNAL_QUALITY_EXCELLENT: {
                        mChannelTextView.setText(mRes.getString(R.string.text_channel_quality_excellent));
                        break;
                    }
                    // Any other quality value blanks the text, but the row is still made visible
                    // below.
                    default: {
                        mChannelTextView.setText(EMPTY_STRING);
                    }
                }
                updateVisibilityIfNeeded(mNoiseQualityLayout, View.VISIBLE);
            }
        }
    }

    /**
     * Updates the text of the SSID and band, stripping surrounding quotes from the SSID
     *
     * @param nsaData
     */
    private void updateBand(NsaData nsaData) {
        String ssid;

        // Strips one pair of surrounding quotes. For example, "\"Home\"" (6 chars) becomes
        // "Home\"" after substring(1) and then "Home". A two-char "\"\"" becomes empty, and
        // strings shorter than 2 are kept as given.
        if (nsaData.mWifiSsid.length() < 2) {
            ssid = nsaData.mWifiSsid;
        } else {
            if (nsaData.mWifiSsid.charAt(0) == '"' &&
                    nsaData.mWifiSsid.charAt(nsaData.mWifiSsid.length() - 1) == '"') {
                ssid = nsaData.mWifiSsid.substring(1);
                ssid = ssid.substring(0, ssid.length() - 1);
            } else {
                ssid = nsaData.mWifiSsid;
            }
        }

        // A null band is replaced with an empty string so the two-placeholder format still gets
        // both arguments.
        if (nsaData.mWifiBand != null) {
            mSsidTextView.setText(String.format(mRes.getString(
                    R.string.text_network_status), ssid, nsaData.mWifiBand));
        } else {
            mSsidTextView.setText(String.format(mRes.getString(
                    R.string.text_network_status), ssid, EMPTY_STRING));
        }

        // Reached only from the Wi-Fi connected path, so this marks the connection as up.
        mConnectionStatus = true;
    }

    /**
     * Updates the text for signal strength
     *
     * @param bucket
     */
    private void updateSignalStrength(WifiSignalStrengthBucket bucket) {
        // Maps each strength bucket to its string resource, wrapped in the nsa_fillable_val
        // format.
        switch (bucket) {
            case WIFI_SIGNAL_STRENGTH_POOREST:
                mSignalStrengthTextView.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                        mRes.getString(R.string.text_signal_strength_poorest)));
                break;

            case WIFI_SIGNAL_STRENGTH_POOR:
                mSignalStrengthTextView.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                        mRes.getString(R.string.text_signal_strength_poor)));
                break;

            case WIFI_SIGNAL_STRENGTH_FAIR:
                mSignalStrengthTextView.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                        mRes.getString(R.string.text_signal_strength_fair)));
                break;

            case WIFI_SIGNAL_STRENGTH_GOOD:
                mSignalStrengthTextView.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                        mRes.getString(R.string.text_signal_strength_good)));
                break;

            case WIFI_SIGNAL_STRENGTH_EXCELLENT:
                mSignalStrengthTextView.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                        mRes.getString(R.string.text_signal_strength_excellent)));
                break;

            // Any bucket outside the five named ones shows the format filled with an empty string.
            default:
                mSignalStrengthTextView.setText(String.format(mRes.getString(
                        R.string.nsa_fillable_val), EMPTY_STRING));
        }
    }

    /**
     * Shows the recommendation layout and its text
     */
    private void updateRecommendations(NsaData nsaData) {
        // Both containers must be visible for the text to show, since the text view sits inside
        // the scroll layout.
        updateVisibilityIfNeeded(mRecommendationLayout, View.VISIBLE);
        updateVisibilityIfNeeded(mRecommendationTextLayout, View.VISIBLE);
        mRecommendationsTextView.setText(mIconText.iconizeText(nsaData.mRecommendation));
    }

    /*
     * Determines if the hdmi extender image should be displayed. The image is shown on devices
     * that ship with the extender.
     *
     * @param shouldDisplayHdmiExtender
     *            true if the current network state calls for the HDMI extender image; false otherwise
     */
    private void updateViewHdmiExtender(boolean shouldDisplayHdmiExtender) {
        // The image needs both the device capability and a network state that calls for it;
        // otherwise it is removed from layout with GONE.
        if (BUILD_FACTORY.doesShipWithHdmiExtender() && shouldDisplayHdmiExtender) {
            mRecommendationsImageView.setImageResource(R.drawable.img_settings_hdmi_extender);
            updateVisibilityIfNeeded(mRecommendationsImageView, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(mRecommendationsImageView, View.GONE);
        }
    }

    /**
     * Displays whether or not there is connection to the Internet.
     *
     * @param connectionStatus
     *            true if connected, false if not, and null if there is a test in progress
     */
    private void updateInternetStatus(Boolean connectionStatus) {

        // Three-state input: true shows a check mark, false shows an uncheck mark with the
        // disconnect color, and null means a test is still running.
        if (connectionStatus != null) {
            if (connectionStatus) {
                mInternetStatusTextView.setText(mRes.getString(R.string.text_connected_to_internet));
                mInternetStatusTextView.setTextColor(mRes.getColor(R.color.modal_alert_text));
                updateVisibilityIfNeeded(mIsConnectedToInternetImageView, View.VISIBLE);
                mIsConnectedToInternetImageView.setImageResource(R.drawable.nsa_check_mark);
            } else {
                mInternetStatusTextView.setText(mRes.getString(R.string.text_not_connected_to_internet));
                mInternetStatusTextView.setTextColor(mRes.getColor(R.color.nsa_text_disconnect));
                updateVisibilityIfNeeded(mIsConnectedToInternetImageView, View.VISIBLE);
                mIsConnectedToInternetImageView.setImageResource(R.drawable.nsa_uncheck_mark);
            }
        } else {
            // While a test is running, both check marks are hidden, and the text joins the
            // not-connected string with the checking suffix.
            updateVisibilityIfNeeded(mIsConnectedToInternetImageView, View.INVISIBLE);
            updateVisibilityIfNeeded(mIsWifiConnectedImageView, View.INVISIBLE);
            mInternetStatusTextView.setTextColor(mRes.getColor(R.color.modal_alert_text));
            mInternetStatusTextView.setText(mRes.getString(R.string.text_not_connected_to_internet) + mRes.getString(R.string.text_checking_internet_connection));
        }
    }

    @Override
    public void onError(String msg, Throwable e) {
        // The message and throwable are ignored; the screen switches to the generic error view.
        setExceptionView();
    }

    /**
     * Updates View to show an exception occurred
     */
    private void setExceptionView() {
        // Hides the data sections and shows a fixed literal text rather than a string resource.
        mSignalStrengthLayout.setVisibility(View.GONE);
        mNoiseQualityLayout.setVisibility(View.GONE);
        mInternetConnectionLayout.setVisibility(View.GONE);
        mConnectionTypeTextView.setText("Error displaying data");
        mIsWifiConnectedImageView.setVisibility(View.GONE);
    }

    /**
     * Handles when a NetworkConnectionTest has completed
     */
    @Override
    public void onNetworkConnectionUpdate(NsaData nsaData) {

        // Visibility runs before text because updateNetworkTextOnDisconnected hides the noise row.
        // Running second, its hide is the final word for disconnected states.
        if (nsaData == null) {
            Log.i(TAG, "nsaData is null");
            return;
        }

        updateNetworkLayoutVisibility(nsaData);
        updateLocalNetworkText(nsaData);
    }

    /**
     * Handles when a Recommendation Test has completed.
     */
    @Override
    public void onRecommendationUpdate(final NsaData nsaData, final RecommendationUtil recommendationUtil) {
        if (nsaData == null) {
            Log.i(TAG, "RecommendationData is null");
            return;
        }

        // cancel recommendation AsyncTask to prevent leaking
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }

        mAsyncTask = new AsyncTask<Void, Void, Void>() {

            // Captured on the UI thread in onPreExecute; getContext() is assumed to be an Activity
            // by this cast.
            Activity nsaActivity;

            @Override
            protected void onPreExecute() {
                nsaActivity = (Activity) getContext();
            }

            @Override
            protected Void doInBackground(Void... args) {
                // Only this step runs off the UI thread; onPostExecute then reads the
                // recommendation back from nsaData, so the result must end up in nsaData itself.
                recommendationUtil.setRecommendations(nsaData);
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                // Skips all UI work if the activity is gone or finishing by the time the
                // background step completes.
                if (nsaActivity == null || nsaActivity.isFinishing()) {
                    return;
                }

                updateRecommendations(nsaData);

                // showing the hdmi extender image
                if (nsaData.mCurrentNetworkState == NsaData.NetworkSetupState.NO_CONNECTION ||
                        nsaData.mCurrentNetworkState == NsaData.NetworkSetupState.LOW_WIFI_SIGNAL_STRENGTH ||
                        nsaData.mCurrentNetworkState == NsaData.NetworkSetupState.BAD_WIFI_CHANNEL_QUALITY ||
                        nsaData.mCurrentNetworkState == NsaData.NetworkSetupState.CAPTIVE_PORTAL_DETECTED) {
                    // The extender image is shown for the no-connection, low-signal, bad-channel
                    // and captive-portal states, and hidden for every other state.
                    updateViewHdmiExtender(true);
                } else {
                    updateViewHdmiExtender(false);
                }

                // Listeners are rebound on every completed task, so clicks use the latest nsaData
                // and activity. Until the first task finishes, no listener from this class is
                // attached.
                mReconnectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // record NSAReconnectClick
                        UsageInfo usageInfo =
                                new UsageInfo(TAG, RECONNECT_HIT_TYPE, TEAM_NAME,
                                        "SystemStatusMonitorSys_");
                        // Replaces the shared event's usage info, adds one to the reconnect
                        // counter and records it before the intent is sent.
                        mClickstreamMetricEvent.setUsageInfo(usageInfo);
                        mClickstreamMetricEvent.addCounter(METRICS_NSA_RECONNECT_CLICK, 1);
                        mMetricsFactory.record(mClickstreamMetricEvent);
                        Log.d(TAG, "event=RecordNSAReconnectClick, validateMetricEvent=" +
                                mClickstreamMetricEvent.validateMetricEvent());
                        // Fire intent to open app in settings to reconnect Wi-fi
                        Log.d(TAG, "nsaData.mWifiNetId: " + nsaData.mWifiNetId);
                        // Targets the settings package explicitly, passes the Wi-Fi network id,
                        // then finishes this activity so the reconnect flow takes over.
                        Intent intent = new Intent(SETTINGS_INTENT_ACTION_ON_RECONNECT_BUTTON_CLICK);
                        intent.setPackage(SETTINGS_PACKAGE);
                        intent.putExtra(SETTINGS_ACTION_NETID_EXTRA, nsaData.mWifiNetId);
                        nsaActivity.startActivity(intent);
                        nsaActivity.finish();
                    }
                });

                mRebootButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // record NSARebootClick event
                        UsageInfo usageInfo =
                                new UsageInfo(TAG, REBOOT_HIT_TYPE, TEAM_NAME,
                                        "SystemStatusMonitorSys_");
                        // Same recording sequence as reconnect, but with the reboot hit type and
                        // counter.
                        mClickstreamMetricEvent.setUsageInfo(usageInfo);
                        mClickstreamMetricEvent.addCounter(METRICS_NSA_REBOOT_CLICK, 1);
                        mMetricsFactory.record(mClickstreamMetricEvent);
                        Log.d(TAG, "event=RecordNSARebootClick, validateMetricEvent=" +
                                mClickstreamMetricEvent.validateMetricEvent());
                        // Reboots the device with a null reason; recording happens first so the
                        // click is counted before the reboot.
                        PowerManager powerManager = (PowerManager) mContext
                                .getSystemService(Context.POWER_SERVICE);
                        powerManager.reboot(null);
                    }
                });

            }
        };
        // Runs onPreExecute immediately on the calling thread, so this method must be called on
        // the UI thread.
        mAsyncTask.execute();
    }

    /**
     * Handles when an InternetConnectionTest has completed
     */
    @Override
    public void onInternetStatusUpdate(NsaData nsaData) {
        // Row visibility comes from type and state; the text then follows the three-state internet
        // status.
        updateInternetLayoutVisibility(nsaData.mConnectionType, nsaData.mState);
        updateInternetStatus(nsaData.mInternetConnectionStatus);
    }

    /**
     * Cancelling keeps a pending task from reaching onPostExecute after the screen is torn down.
     */
    public void onDestroy() {
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
    }

}
