/*
 * Fills a detailed network status screen from NsaData snapshots and manages focus, spoken
 * accessibility hints and expandable rows on that screen. The constructor binds every view, checks
 * whether an accessibility service is running, resets the screen to its not-connected defaults and
 * wires the listeners; the root stays invisible until the first non-null update arrives. Each
 * onNetworkConnectionUpdate picks the Wi-Fi, wired or not-connected layout, then refreshes the
 * data monitoring section last. Focus changes share the fields mView and mAccessibilityStr with
 * one Handler, which speaks only the most recent focus target after a delay. Rows with long or
 * multiple values show one value and switch to the full list on click.
 */
package com.amazon.ssmsys.networksystemadvisor;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.icu.text.MessageFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amazon.ssmsys.MinervaMetricsManager;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.basemvc.BaseView;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.networksystemadvisor.utils.NetworkUtil;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Shows the advanced network details. Refreshes the UI with new data and handles user navigation in the UI.
 */
public class NsaAdvancedView extends BaseView implements OnNsaAdvancedUpdateListener {

    private static final String TAG = "SystemStatusMonitorSys_" + NsaAdvancedView.class.getSimpleName();
    /**
     * Intent action started by the configure data monitoring button; the click handler also pins
     * the target package so only that package can resolve it.
     */
    private static final String DATA_MONITORING_INTENT = "com.amazon.device.settings.action.DATA_MONITOR";
    /**
     * Arrow rotations used by updateExpandableSymbol: 0 degrees when a row is expanded, 180 when
     * it is collapsed.
     */
    private static final int DEFAULT_ROTATION = 0;
    private static final int INVERTED_ROTATION = 180;
    /**
     * Delays in milliseconds passed to Handler.postDelayed before a focus announcement: 10000 for
     * ordinary table rows, 100 for the two buttons, 2000 for every other view such as title rows
     * and the header.
     */
    private static final int FOCUS_CHANGE_TABLE_ROW_DELAY = 10000;
    private static final int FOCUS_CHANGE_BUTTON_DELAY = 100;
    private static final int FOCUS_CHANGE_INITIAL_DELAY = 2000;

    /**
     * Shared build factory, read for the dashboard flag that decides whether the configure button
     * records metrics.
     */
    private static final BuildFactory BUILD_FACTORY = BuildFactory.getInstance();

    // Variables used for sending minerva metrics
    private static MinervaMetricsManager sMinervaMetricsManager;

    // Accessibility
    private boolean mHasTitleBeenUpdated = false;
    /**
     * Focus target picked by the focus listener; the delayed runnable reads it when it fires, not
     * when it is posted, so a newer focus event replaces the target.
     */
    private View mView;
    /**
     * Text spoken by the delayed announcement; like mView it is read at run time, and it keeps its
     * old value when a focus event matches no branch.
     */
    private String mAccessibilityStr = "";
    /**
     * Set once in the constructor; decides the focus setup in onResume and whether
     * updateExpandableRow may change row focusability.
     */
    private boolean mIsAccessibilityEnabled = false;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread; it holds at most one
     * pending announcement because each focus change clears all its callbacks first.
     */
    private final Handler mHandler = new Handler();

    private final LinearLayout mLinearLayout;
    private final LinearLayout mUnfocusableRegion;
    private final LinearLayout mAdvTitleHeader;

    private final LinearLayout mTableLayout;
    private final ScrollView mAdvancedScrollView;
    private final TextView mConnAdvancedTitle;
    private final TableRow mConnStatusTitleRow;
    private final TextView mConnTypeVal;
    private final TableRow mConnTypeRow;
    private final TableRow mConnNetworkNameRow;
    private final TextView mConnNetworkNameVal;
    private final TextView mConnNetworkNameList;
    private final TableRow mConnNetworkNameListRow;
    private final TextView mConnStatusChanVal;
    private final TableRow mConnStatusChanRow;
    private final TextView mConnStatusFreqVal;
    private final TableRow mConnStatusFreqRow;
    private final TextView mConnStatusSecurityTypeVal;
    private final TableRow mConnStatusSecurityTypeRow;
    private final TextView mConnStatusIpv4address;
    private final TextView mConnStatusIpv4addressVal;
    private final TableRow mConnStatusIpv4addressRow;
    private final TableRow mConnStatusIpv6addressRow;
    private final TableRow mConnStatusIpv6addressListRow;
    private final TextView mConnStatusIpv6addressVal;
    private final TextView mConnStatusIpv6AddressList;
    private final TextView mConnStatusMacAddressVal;
    private final TableRow mConnStatusMacAddressRow;
    private final TextView mConnStatusBssidVal;
    private final TableRow mConnStatusBssidRow;
    private final TableRow mConnStatusGatewayRow;
    private final TableRow mConnStatusGatewayListRow;
    private final TextView mConnStatusGatewayVal;
    private final TextView mConnStatusGatewayList;
    private final TableRow mConnStatusDnsAddressRow;
    private final TableRow mConnStatusDnsAddressListRow;
    private final TextView mConnStatusDnsAddressVal;
    private final TextView mConnStatusDnsAddressList;
    private final TextView mConnStatusCaptivePortalVal;
    private final TableRow mConnStatusCaptivePortalRow;
    private final TextView mConnStatusMeteredVal;
    private final TableRow mConnStatusMeteredRow;

    private final TableLayout mNetworkQualityTable;
    private final View mNetworkQualitySeparator;
    private final TextView mNetworkStatusTitle;
    private final TableRow mNetworkStatusTitleRow;
    private final TextView mNetworkStatusRssiBar;
    private final TableRow mNetworkStatusRssiRow;
    private final TextView mNetworkStatusNoise;
    private final TextView mNetworkStatusNoiseBar;
    private final TableRow mNetworkStatusNoiseRow;
    private final TextView mNetworkStatusCongestion;
    private final TextView mNetworkStatusCongestionBar;
    private final TableRow mNetworkStatusCongestionRow;
    private final TextView mNetworkStatusSnr;
    private final TextView mNetworkStatusSnrBar;
    private final TableRow mNetworkStatusSnrRow;
    private final TableRow mNetworkUsageTitleRow;
    private final TextView mNetworkMonitoringVal;
    private final TableRow mNetworkMonitoringRow;
    private final TextView mNetworkMonitoringAlertVal;
    private final TableRow mNetworkMonitoringAlertRow;
    private final TextView mNetworkUsageDailyVal;
    private final TableRow mNetworkUsageDailyRow;
    private final TextView mNetworkUsageWeeklyVal;
    private final TableRow mNetworkUsageWeeklyRow;
    private final TextView mNetworkUsageMonthlyVal;
    private final TableRow mNetworkUsageMonthlyRow;
    private final TextView mNetworkUsagePreviousMonthVal;
    private final TableRow mNetworkUsagePreviousMonthRow;
    private final TextView mNetworkUsageBillingCycleStartDate;
    private final TableRow mNetworkUsageBillingCycleStartDateRow;
    /**
     * ICU MessageFormat with an ordinal argument; it turns an integer day such as 3 into a
     * locale-aware ordinal, for example "3rd" in an English locale.
     */
    private final MessageFormat mOrdinal;

    private final Button mBackButton;
    private final Button mConfigureDataMonitoringButton;
    private final HorizontalScrollView mHscrollerAdv;

    private AccessibilityManager mAccessibilityManager;

    private final Context mContext;
    private final Resources mRes;

    /**
     * Property name ObjectAnimator drives through setScrollX, the horizontal scroll offset of the
     * title scroller.
     */
    private static final String SCROLL_PROP = "scrollX";
    /**
     * Animation timing in milliseconds: wait 1000, scroll across in 5000 at a linear rate; the
     * return animation lasts 1 ms and its repeat count of 1 makes it play twice.
     */
    private static final int SCROLLING_INITIAL_DELAY = 1000;
    private static final int SCROLLING_DURATION = 5000;
    private static final int SCROLLING_REPEAT_COUNT = 1;
    private static final int SCROLLING_STOP_DELAY = 1;

    /**
     * Separator between number and unit in usage strings such as "12.34 GB"; getUsageVal and
     * getDataAbbr both split on it.
     */
    private static final String SPACE_DELIMITER = " ";

    /**
     * Exact, case-sensitive value mIsDataMonitoringEnabled must equal for monitoring to count as
     * on; any other value, including "enabled", counts as off.
     */
    private static final String STRING_ENABLED = "Enabled";
    private static final String STRING_ORDINAL = "{0,ordinal}";
    /**
     * Raw quality levels from NsaData that StringLocalization maps to localized words; any other
     * level maps to an empty string.
     */
    private static final String STRING_HIGH = "High";
    private static final String STRING_AVERAGE = "Average";
    private static final String STRING_LOW = "Low";
    /**
     * Unit suffixes getDataAbbr matches after the space, compared case-sensitively, so "KB" or
     * "gb" fall to the kilobyte default.
     */
    private static final String STRING_GIGA_BYTES = "GB";
    private static final String STRING_MEGA_BYTES = "MB";
    private static final String STRING_KILO_BYTES = "kB";
    private static final String STRING_BYTES = "B";
    private static final String STRING_TERA_BYTES = "TB";
    private static final String STRING_PETA_BYTES = "PB";
    private static final String STRING_EXA_BYTES = "EB";
    /**
     * Deepest level setChildTextViewColor visits; since it returns only when the depth exceeds
     * this value, depths 0, 1 and 2 are all processed.
     */
    private static final int MAX_RECURSION = 2;

    /**
     * All views are looked up under lnl_adv_network, so that layout must contain every id used
     * here or later calls on the missing view throw a NullPointerException.
     */
    public NsaAdvancedView(final Context applicationContext, final ViewGroup viewGroup) {
        super(applicationContext, viewGroup);
        mContext = applicationContext;
        mLinearLayout = (LinearLayout) viewGroup.findViewById(R.id.lnl_adv_network);
        mUnfocusableRegion = mLinearLayout.findViewById(R.id.lnl_adv_unfocusable_region);
        mAdvTitleHeader = mLinearLayout.findViewById(R.id.adv_header);
        mTableLayout = mLinearLayout.findViewById(R.id.table_layout);
        mAdvancedScrollView = mLinearLayout.findViewById(R.id.advanced_scroll_layout);
        mConnAdvancedTitle = mLinearLayout.findViewById(R.id.adv_conn_title);
        mConnStatusTitleRow = mLinearLayout.findViewById(R.id.adv_conn_status_title_row);
        mConnTypeVal = mLinearLayout.findViewById(R.id.adv_conn_type_val);
        mConnTypeRow = mLinearLayout.findViewById(R.id.adv_conn_type_row);
        mConnNetworkNameRow = mLinearLayout.findViewById(R.id.adv_conn_network_name_row);
        mConnNetworkNameVal = mLinearLayout.findViewById(R.id.adv_conn_network_name_val);
        mConnNetworkNameList = mLinearLayout.findViewById(R.id.adv_conn_network_name_list);
        mConnNetworkNameListRow = mLinearLayout.findViewById(R.id.adv_conn_network_name_list_row);
        mConnStatusChanVal = mLinearLayout.findViewById(R.id.adv_conn_status_chan_val);
        mConnStatusChanRow = mLinearLayout.findViewById(R.id.adv_conn_status_chan_row);
        mConnStatusFreqVal = mLinearLayout.findViewById(R.id.adv_conn_status_freq_val);
        mConnStatusFreqRow = mLinearLayout.findViewById(R.id.adv_conn_status_freq_row);
        mConnStatusSecurityTypeVal = mLinearLayout.findViewById(R.id.adv_conn_status_security_type_val);
        mConnStatusSecurityTypeRow = mLinearLayout.findViewById(R.id.adv_conn_status_security_type_row);
        mConnStatusIpv4address = mLinearLayout.findViewById(R.id.adv_conn_status_ipv4_address);
        mConnStatusIpv4addressVal = mLinearLayout.findViewById(R.id.adv_conn_status_ipv4_address_val);
        mConnStatusIpv4addressRow = mLinearLayout.findViewById(R.id.adv_conn_status_ipv4_address_row);
        mConnStatusIpv6addressRow = mLinearLayout.findViewById(R.id.adv_conn_status_ipv6_address_row);
        mConnStatusIpv6addressListRow = mLinearLayout.findViewById(R.id.adv_conn_status_ipv6_address_list_row);
        mConnStatusIpv6addressVal = mLinearLayout.findViewById(R.id.adv_conn_status_ipv6_address_val);
        mConnStatusIpv6AddressList = mLinearLayout.findViewById(R.id.adv_conn_status_ipv6_address_list);
        mConnStatusMacAddressVal = mLinearLayout.findViewById(R.id.adv_conn_status_mac_address_val);
        mConnStatusMacAddressRow = mLinearLayout.findViewById(R.id.adv_conn_status_mac_address_row);
        mConnStatusBssidVal = mLinearLayout.findViewById(R.id.adv_conn_status_bssid_val);
        mConnStatusBssidRow = mLinearLayout.findViewById(R.id.adv_conn_status_bssid_row);
        mConnStatusGatewayRow = mLinearLayout.findViewById(R.id.adv_conn_status_gateway_address_row);
        mConnStatusGatewayListRow = mLinearLayout.findViewById(R.id.adv_conn_status_gateway_address_list_row);
        mConnStatusGatewayVal = mLinearLayout.findViewById(R.id.adv_conn_status_gateway_address_val);
        mConnStatusGatewayList = mLinearLayout.findViewById(R.id.adv_conn_status_gateway_address_list);
        mConnStatusDnsAddressRow = mLinearLayout.findViewById(R.id.adv_conn_status_dns_address_row);
        mConnStatusDnsAddressListRow = mLinearLayout.findViewById(R.id.adv_conn_status_dns_address_list_row);
        mConnStatusDnsAddressVal = mLinearLayout.findViewById(R.id.adv_conn_status_dns_address_val);
        mConnStatusDnsAddressList = mLinearLayout.findViewById(R.id.adv_conn_status_dns_address_list);
        mConnStatusCaptivePortalVal = mLinearLayout.findViewById(R.id.adv_conn_status_captive_portal_val);
        mConnStatusCaptivePortalRow = mLinearLayout.findViewById(R.id.adv_conn_status_captive_portal_row);
        mConnStatusMeteredVal = mLinearLayout.findViewById(R.id.adv_conn_status_metered_val);
        mConnStatusMeteredRow = mLinearLayout.findViewById(R.id.adv_conn_status_metered_row);

        mNetworkQualityTable = mLinearLayout.findViewById(R.id.adv_network_quality_table);
        mNetworkQualitySeparator = mLinearLayout.findViewById(R.id.adv_network_status_title_separator);
        mNetworkStatusTitle = mLinearLayout.findViewById(R.id.adv_network_status_title);
        mNetworkStatusTitleRow = mLinearLayout.findViewById(R.id.adv_network_status_title_row);
        mNetworkStatusRssiBar = mLinearLayout.findViewById(R.id.adv_network_status_rssi_val_bar);
        mNetworkStatusRssiRow = mLinearLayout.findViewById(R.id.adv_network_status_rssi_row);
        mNetworkStatusNoise = mLinearLayout.findViewById(R.id.adv_network_status_noise);
        mNetworkStatusNoiseBar = mLinearLayout.findViewById(R.id.adv_network_status_noise_val_bar);
        mNetworkStatusNoiseRow = mLinearLayout.findViewById(R.id.adv_network_status_noise_row);
        mNetworkStatusCongestion = mLinearLayout.findViewById(R.id.adv_network_status_congestion);
        mNetworkStatusCongestionBar = mLinearLayout.findViewById(R.id.adv_network_status_congestion_val_bar);
        mNetworkStatusCongestionRow = mLinearLayout.findViewById(R.id.adv_network_status_congestion_row);
        mNetworkStatusSnr = mLinearLayout.findViewById(R.id.adv_network_status_snr);
        mNetworkStatusSnrBar = mLinearLayout.findViewById(R.id.adv_network_status_snr_val_bar);
        mNetworkStatusSnrRow = mLinearLayout.findViewById(R.id.adv_network_status_snr_row);

        mNetworkUsageTitleRow = mLinearLayout.findViewById(R.id.adv_network_data_usage_title_row);
        mNetworkMonitoringVal = mLinearLayout.findViewById(R.id.adv_network_data_monitoring_val);
        mNetworkMonitoringRow = mLinearLayout.findViewById(R.id.adv_network_data_monitoring_row);
        mNetworkMonitoringAlertVal = mLinearLayout.findViewById(R.id.adv_network_data_monitoring_alert_val);
        mNetworkMonitoringAlertRow = mLinearLayout.findViewById(R.id.adv_network_data_monitoring_alert_row);
        mNetworkUsageDailyVal = mLinearLayout.findViewById(R.id.adv_network_data_usage_daily_val);
        mNetworkUsageDailyRow = mLinearLayout.findViewById(R.id.adv_network_data_usage_daily_row);
        mNetworkUsageWeeklyVal = mLinearLayout.findViewById(R.id.adv_network_data_usage_weekly_val);
        mNetworkUsageWeeklyRow = mLinearLayout.findViewById(R.id.adv_network_data_usage_weekly_row);
        mNetworkUsageMonthlyVal = mLinearLayout.findViewById(R.id.adv_network_data_usage_monthly_val);
        mNetworkUsageMonthlyRow = mLinearLayout.findViewById(R.id.adv_network_data_usage_monthly_row);
        mNetworkUsagePreviousMonthVal = mLinearLayout.findViewById(R.id.adv_network_data_usage_previous_month_val);
        mNetworkUsagePreviousMonthRow = mLinearLayout.findViewById(R.id.adv_network_data_usage_previous_month_row);
        mNetworkUsageBillingCycleStartDate = mLinearLayout.findViewById(R.id.adv_network_data_usage_billing_cycle_statement);
        mNetworkUsageBillingCycleStartDateRow = mLinearLayout.findViewById(R.id.adv_network_data_usage_billing_cycle_statement_row);
        mOrdinal = new MessageFormat(STRING_ORDINAL);

        mBackButton = (Button) mLinearLayout.findViewById(R.id.back_button);
        mConfigureDataMonitoringButton = (Button) mLinearLayout.findViewById(R.id.data_mon_config_button);
        mHscrollerAdv = (HorizontalScrollView) mLinearLayout.findViewById(R.id.adv_scroller);

        // Accessibility counts as on only when the manager is enabled and at least one service of
        // any feedback type is running; then every table row in setTableFocus becomes focusable so
        // a reader can step through rows one by one.
        mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (mAccessibilityManager.isEnabled()) {
            if (!mAccessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).isEmpty()) {
                mIsAccessibilityEnabled = true;
                setTableFocus(true);
            }
        }

        // Must be assigned before setInitialView, which reads every string through mRes.
        mRes = mContext.getResources();

        // Defaults are written while the root is hidden; the root becomes visible only once
        // onNetworkConnectionUpdate receives non-null data.
        setInitialView();
        updateVisibilityIfNeeded(mLinearLayout, View.INVISIBLE);

        // Attaches the back and configure button handlers before the focus listeners, which look
        // up these same buttons.
        buttonClickListener();

        addExpandableRowListeners();

        // The metrics manager is stored in a static field shared by every instance; the click
        // handler fetches it lazily when it is still null.
        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
        }
    }

    /**
     * Puts the screen into the not-connected state: title and type say not connected, every
     * connection detail row and the whole quality section are gone, usage values show the
     * placeholder with the kilobyte unit, and the billing start line shows the default day as an
     * ordinal. Called from the constructor, for disconnected or unknown updates and on errors.
     */
    private void setInitialView() {

        // Clearing the flag makes the next onNetworkConnectionUpdate start the title scroll again;
        // since updateNetworkLayoutVisibility calls this method before that check, every
        // disconnected or unknown-type update starts the scroll once more.
        mHasTitleBeenUpdated = false;

        // Initialize Connectivity View
        mConnAdvancedTitle.setText(String.format(mRes.getString(
                R.string.text_adv_title), mRes.getString(R.string.text_not_connected)));
        // The connection type row stays visible in this state; only its value changes to not
        // connected.
        mConnTypeVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                mRes.getString(R.string.text_not_connected)));
        updateVisibilityIfNeeded(mConnNetworkNameRow, View.GONE);
        updateVisibilityIfNeeded(mConnNetworkNameListRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusChanRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusFreqRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusSecurityTypeRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusIpv4addressRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusIpv6addressRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusIpv6addressListRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusMacAddressRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusBssidRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusGatewayRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusGatewayListRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusDnsAddressRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusDnsAddressListRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusCaptivePortalRow, View.GONE);
        updateVisibilityIfNeeded(mConnStatusMeteredRow, View.GONE);

        // Initialize Network Quality View
        updateVisibilityIfNeeded(mNetworkQualityTable, View.GONE);
        updateVisibilityIfNeeded(mNetworkQualitySeparator, View.GONE);
        updateVisibilityIfNeeded(mNetworkStatusTitle, View.GONE);
        updateVisibilityIfNeeded(mNetworkStatusRssiRow, View.GONE);
        updateVisibilityIfNeeded(mNetworkStatusNoiseRow, View.GONE);
        updateVisibilityIfNeeded(mNetworkStatusCongestionRow, View.GONE);
        updateVisibilityIfNeeded(mNetworkStatusSnrRow, View.GONE);

        // Initialize Data Monitoring View
        mNetworkMonitoringVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                mRes.getString(R.string.text_disabled)));
        updateVisibilityIfNeeded(mNetworkMonitoringAlertRow, View.GONE);
        // The four usage rows all start from the same placeholder value with the localized
        // kilobyte unit until real usage strings arrive.
        mNetworkUsageDailyVal.setText(String.format(mRes.getString(R.string.nsa_double_fillable_val),
                mRes.getString(R.string.text_initial_data_monitoring_val), mRes.getString(R.string.text_kilo_bytes_abbr)));
        mNetworkUsageWeeklyVal.setText(String.format(mRes.getString(R.string.nsa_double_fillable_val),
                mRes.getString(R.string.text_initial_data_monitoring_val), mRes.getString(R.string.text_kilo_bytes_abbr)));
        mNetworkUsageMonthlyVal.setText(String.format(mRes.getString(R.string.nsa_double_fillable_val),
                mRes.getString(R.string.text_initial_data_monitoring_val), mRes.getString(R.string.text_kilo_bytes_abbr)));
        mNetworkUsagePreviousMonthVal.setText(String.format(mRes.getString(R.string.nsa_double_fillable_val),
                mRes.getString(R.string.text_initial_data_monitoring_val), mRes.getString(R.string.text_kilo_bytes_abbr)));
        // The default date resource is parsed as an integer; if it is not numeric,
        // getdefaultOrdinal logs and shows the raw text instead of an ordinal.
        mNetworkUsageBillingCycleStartDate.setText(String.format(mRes.getString(
                R.string.text_adv_network_data_usage_billing_cycle_statement), getdefaultOrdinal(mRes.getString(R.string.text_default_date))));

        // The configure button stays visible in all three states: not connected, wired and Wi-Fi.
        mConfigureDataMonitoringButton.setVisibility(View.VISIBLE);
    }

    /**
     * With accessibility on, focus starts on the header and all three containers let descendants
     * take focus so a reader can reach every row. Without it, the unfocusable region and scroll
     * view block their descendants and focus starts on the back button; the scroll view lifts its
     * own block when it gains focus, through the listener set in addExpandableRowListeners.
     */
    public void onResume() {
        if (mIsAccessibilityEnabled) {
            mAdvTitleHeader.requestFocus();
            mUnfocusableRegion.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            mAdvancedScrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            mTableLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else {
            mUnfocusableRegion.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mBackButton.requestFocus();
            mAdvancedScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * Writes the IPv4 value every time and decides which IP rows show; mIpv6Addresses must be
     * non-null because isEmpty is called on it. Example: IPv4 "" with IPv6 ["fe80::1"] hides the
     * IPv4 row and shows both IPv6 rows; both empty leaves the IPv4 row visible with an empty
     * value and hides the IPv6 rows.
     */
    private void setIpAddressValues(NsaData nsaAdvancedData) {
        mConnStatusIpv4addressVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val), nsaAdvancedData.mIpv4Address));

        boolean visible = false;
        boolean ipv4Visible = true;
        if (!nsaAdvancedData.mIpv6Addresses.isEmpty()) {
            visible = true;
            // Called only with a non-empty list, so the value, list text and clickable state of
            // the IPv6 row are updated only while IPv6 addresses exist.
            updateExpandableRow(mConnStatusIpv6addressRow, mConnStatusIpv6addressVal,
                    mConnStatusIpv6AddressList, nsaAdvancedData.mIpv6Addresses);

            if (nsaAdvancedData.mIpv4Address.isEmpty()) {
                // IPv4 Address is not visible if there no IPv4 information
                ipv4Visible = false;
            }
        }
        // Focusability follows visibility so focus never lands on a hidden row.
        updateVisibilityIfNeeded(mConnStatusIpv4addressRow, ipv4Visible ? View.VISIBLE : View.GONE);
        mConnStatusIpv4addressRow.setFocusable(ipv4Visible);

        updateVisibilityIfNeeded(mConnStatusIpv6addressRow, visible ? View.VISIBLE : View.GONE);
        mConnStatusIpv6addressRow.setFocusable(visible);
        updateVisibilityIfNeeded(mConnStatusIpv6addressListRow, visible ? View.VISIBLE : View.GONE);
        mConnStatusIpv6addressListRow.setFocusable(visible);
    }

    /*
    * Combine Strings in {@code expandableList} into one textview,
    * with newline and carriage return between each element
    * */
    private String formatListedText(final ArrayList<String> expandableList) { final String SEPARATOR = "\n" + "\r";
        // Example: ["a", "b", "c"] gives "a\n\rb\n\rc" with no trailing separator; a null list or
        // an empty list gives "".
        String expandableText = "";

        if (expandableList == null) {
            return "";
        }
        for (int i = 0; i < expandableList.size(); i++) {
            // Only the last element skips the separator, so a one-element list returns that
            // element unchanged.
            if (i != (expandableList.size() - 1)) {
                expandableText += expandableList.get(i) + SEPARATOR;
            } else {
                expandableText += expandableList.get(i);
            }
        }
        return expandableText;
    }

    // Set views when an Ethernet connection is established
    private void setEthernetView(NsaData nsaAdvancedData) {

        // Network quality and network name are not supported for Ethernet
        updateVisibilityIfNeeded(mConnNetworkNameRow, View.GONE);
        mConnNetworkNameRow.setFocusable(false);
        updateVisibilityIfNeeded(mConnNetworkNameListRow, View.GONE);
        mConnNetworkNameListRow.setFocusable(false);
        updateVisibilityIfNeeded(mConnStatusChanRow, View.GONE);
        mConnStatusChanRow.setFocusable(false);
        updateVisibilityIfNeeded(mConnStatusFreqRow, View.GONE);
        mConnStatusFreqRow.setFocusable(false);
        updateVisibilityIfNeeded(mConnStatusSecurityTypeRow, View.GONE);
        mConnStatusSecurityTypeRow.setFocusable(false);
        updateVisibilityIfNeeded(mConnStatusBssidRow, View.GONE);
        // Gateway, DNS, captive portal and metered rows apply to wired links too, so they are
        // shown again after a previous not-connected state hid them.
        updateVisibilityIfNeeded(mConnStatusGatewayRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusGatewayListRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusDnsAddressRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusDnsAddressListRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusCaptivePortalRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusMeteredRow, View.VISIBLE);

        // Initialize Network Quality View
        updateVisibilityIfNeeded(mNetworkQualityTable, View.GONE);
        mNetworkQualityTable.setFocusable(false);
        updateVisibilityIfNeeded(mNetworkQualitySeparator, View.GONE);
        mNetworkQualitySeparator.setFocusable(false);
        updateVisibilityIfNeeded(mNetworkStatusTitle, View.GONE);
        mNetworkStatusTitle.setFocusable(false);
        updateVisibilityIfNeeded(mNetworkStatusRssiRow, View.GONE);
        mNetworkStatusRssiRow.setFocusable(false);
        updateVisibilityIfNeeded(mNetworkStatusNoiseRow, View.GONE);
        mNetworkStatusNoiseRow.setFocusable(false);
        updateVisibilityIfNeeded(mNetworkStatusCongestionRow, View.GONE);
        mNetworkStatusCongestionRow.setFocusable(false);
        updateVisibilityIfNeeded(mNetworkStatusSnrRow, View.GONE);
        mNetworkStatusSnrRow.setFocusable(false);
        // IP rows are set first, then gateway and DNS lists; updateExpandableRow returns early on
        // a null or empty list, leaving the previous text and clickable state in place.
        setIpAddressValues(nsaAdvancedData);
        updateExpandableRow(mConnStatusGatewayRow, mConnStatusGatewayVal,
                mConnStatusGatewayList, nsaAdvancedData.mGatewayAddresses);
        updateExpandableRow(mConnStatusDnsAddressRow, mConnStatusDnsAddressVal,
                mConnStatusDnsAddressList, nsaAdvancedData.mDnsAddresses);

        mConnAdvancedTitle.setText(String.format(mRes.getString(R.string.text_adv_title),
                mRes.getString(R.string.text_wired_connection)));
        mConnTypeVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                mRes.getString(R.string.text_wired)));

        // Setting MAC address if it's necessary
        if (nsaAdvancedData.mMacAddress == null || nsaAdvancedData.mMacAddress.equals("02:00:00:00:00:00")
                || nsaAdvancedData.mMacAddress.isEmpty()) {
            // The row is hidden when the address is null, empty or equal to a fixed placeholder
            // string; the null test comes first so equals never runs on null.
            updateVisibilityIfNeeded(mConnStatusMacAddressRow, View.GONE);
        } else {
            updateVisibilityIfNeeded(mConnStatusMacAddressRow, View.VISIBLE);
            mConnStatusMacAddressVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                    nsaAdvancedData.mMacAddress));
        }
        // Captive portal and metered flags are shown as localized yes or no.
        mConnStatusCaptivePortalVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val), (
                nsaAdvancedData.mIsConnectedToCaptivePortal) ? mRes.getString(R.string.text_yes) : mRes.getString(R.string.text_no)));
        mConnStatusMeteredVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val), (
                nsaAdvancedData.mIsNetworkMetered) ? mRes.getString(R.string.text_yes) : mRes.getString(R.string.text_no)));
        mConfigureDataMonitoringButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the Wi-Fi rows, fills every value, then turns each quality row on or off from the
     * validity checks on NsaData. The security type row stays hidden even though its text is still
     * written below.
     */
    private void setWifiView(NsaData nsaAdvancedData) {

        updateVisibilityIfNeeded(mConnNetworkNameRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnNetworkNameListRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusChanRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusFreqRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusSecurityTypeRow, View.GONE);
        mConnStatusSecurityTypeRow.setFocusable(false);
        updateVisibilityIfNeeded(mConnStatusBssidRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusGatewayRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusGatewayListRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusDnsAddressListRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusDnsAddressRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusCaptivePortalRow, View.VISIBLE);
        updateVisibilityIfNeeded(mConnStatusMeteredRow, View.VISIBLE);
        updateVisibilityIfNeeded(mNetworkQualityTable, View.VISIBLE);
        updateVisibilityIfNeeded(mNetworkQualitySeparator, View.VISIBLE);
        updateVisibilityIfNeeded(mNetworkStatusTitle, View.VISIBLE);
        updateVisibilityIfNeeded(mNetworkStatusRssiRow, View.VISIBLE);
        updateVisibilityIfNeeded(mNetworkStatusNoiseRow, View.VISIBLE);
        updateVisibilityIfNeeded(mNetworkStatusSnrRow, View.VISIBLE);
        // Sets IPv4 and IPv6 rows the same way as the wired view, after the Wi-Fi rows were made
        // visible above.
        setIpAddressValues(nsaAdvancedData);

        updateExpandableRow(mConnStatusGatewayRow, mConnStatusGatewayVal,
                mConnStatusGatewayList, nsaAdvancedData.mGatewayAddresses);
        updateExpandableRow(mConnStatusDnsAddressRow, mConnStatusDnsAddressVal,
                mConnStatusDnsAddressList, nsaAdvancedData.mDnsAddresses);
        // The SSID is a single string wrapped into a one-element list, so this row becomes
        // expandable only when the SSID is ellipsized in its layout.
        updateExpandableRow(mConnNetworkNameRow, mConnNetworkNameVal,
                mConnNetworkNameList, nsaAdvancedData.mWifiSsid);

        final String ssid = nsaAdvancedData.mWifiSsid;
        // The title uses the raw SSID, unlike the value rows which pass through nsa_fillable_val.
        mConnAdvancedTitle.setText(String.format(mRes.getString(R.string.text_adv_title), ssid));
        mConnTypeVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                mRes.getString(R.string.text_wifi)));
        mConnStatusChanVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                String.valueOf(nsaAdvancedData.mWifiChannel)));
        // Frequency uses its own format resource, separate from the plain fillable value used for
        // the channel.
        mConnStatusFreqVal.setText(String.format(mRes.getString(R.string.text_adv_conn_status_freq_val),
                String.valueOf(nsaAdvancedData.mWifiFrequency)));
        mConnStatusSecurityTypeVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                nsaAdvancedData.mWifiSecurityType));

        // Setting MAC address if it's necessary
        if (nsaAdvancedData.mMacAddress == null || nsaAdvancedData.mMacAddress.equals("02:00:00:00:00:00")
                || nsaAdvancedData.mMacAddress.isEmpty()) {
            updateVisibilityIfNeeded(mConnStatusMacAddressRow, View.GONE);
        } else {
            updateVisibilityIfNeeded(mConnStatusMacAddressRow, View.VISIBLE);
            mConnStatusMacAddressVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                    nsaAdvancedData.mMacAddress));
        }
        mConnStatusBssidVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val), nsaAdvancedData.mWifiBssid));
        mConnStatusCaptivePortalVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val), (
                nsaAdvancedData.mIsConnectedToCaptivePortal) ? mRes.getString(R.string.text_yes) : mRes.getString(R.string.text_no)));
        mConnStatusMeteredVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val), (
                nsaAdvancedData.mIsNetworkMetered) ? mRes.getString(R.string.text_yes) : mRes.getString(R.string.text_no)));

        // RSSI text and row are shown only when the signal strength is valid; the text combines
        // the localized level with the raw number.
        if (nsaAdvancedData.isSignalStrengthValid()) {
            mNetworkStatusRssiBar.setText(String.format(mRes.getString(R.string.text_adv_network_intensity),
                    StringLocalization(nsaAdvancedData.mWifiRssiLevel), String.valueOf(nsaAdvancedData.mWifiRssi)));
            updateVisibilityIfNeeded(mNetworkStatusRssiBar, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkStatusRssiRow, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(mNetworkStatusRssiBar, View.GONE);
            updateVisibilityIfNeeded(mNetworkStatusRssiRow, View.GONE);
        }

        // For noise only the label and bar change; the noise row itself was made visible above and
        // stays so.
        if (nsaAdvancedData.isNoiseValid()) {
            mNetworkStatusNoiseBar.setText(String.format(mRes.getString(R.string.text_adv_network_intensity),
                    StringLocalization(nsaAdvancedData.mWifiNoiseLevel), String.valueOf(nsaAdvancedData.mWifiNoise)));
            updateVisibilityIfNeeded(mNetworkStatusNoise, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkStatusNoiseBar, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(mNetworkStatusNoise, View.GONE);
            updateVisibilityIfNeeded(mNetworkStatusNoiseBar, View.GONE);
        }

        // Congestion is the only quality row whose row visibility is decided here rather than in
        // the block at the top of the method.
        if (nsaAdvancedData.isCongestionValid()) {
            mNetworkStatusCongestionBar.setText(String.format(mRes.getString(R.string.text_adv_network_status_congestion_val_bar),
                    StringLocalization(nsaAdvancedData.mWifiCongestionLevel), String.valueOf(nsaAdvancedData.mWifiCongestion)));
            updateVisibilityIfNeeded(mNetworkStatusCongestion, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkStatusCongestionBar, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkStatusCongestionRow, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(mNetworkStatusCongestion, View.GONE);
            updateVisibilityIfNeeded(mNetworkStatusCongestionBar, View.GONE);
            updateVisibilityIfNeeded(mNetworkStatusCongestionRow, View.GONE);
        }

        // SNR is shown only when its value is not -1 and both signal strength and noise are valid;
        // otherwise its label and bar are hidden while the row stays visible.
        if (!(nsaAdvancedData.mWifiSnr == -1) && nsaAdvancedData.isSignalStrengthValid() && nsaAdvancedData.isNoiseValid()) {
            mNetworkStatusSnrBar.setText(String.format(mRes.getString(R.string.text_adv_network_status_snr_val_bar),
                    StringLocalization(nsaAdvancedData.mWifiSnrLevel), String.valueOf(nsaAdvancedData.mWifiSnr)));
            updateVisibilityIfNeeded(mNetworkStatusSnr, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkStatusSnrBar, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(mNetworkStatusSnr, View.GONE);
            updateVisibilityIfNeeded(mNetworkStatusSnrBar, View.GONE);
        }

        mConfigureDataMonitoringButton.setVisibility(View.VISIBLE);

        // Hide entire Network Quality section if no values were set
        if (nsaAdvancedData.isSignalStrengthValid() || nsaAdvancedData.isNoiseValid()
                || nsaAdvancedData.isCongestionValid()) {
            updateVisibilityIfNeeded(mNetworkQualityTable, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(mNetworkQualityTable, View.GONE);
        }
    }

    /**
     * Waits for the next global layout so the scroller and its child have measured widths. The
     * ascending animation scrolls to child width minus scroller width: a 1500 px child in a 1000
     * px scroller moves scrollX from its current value to 500 over 5000 ms after a 1000 ms wait.
     * When it ends, the descending animation waits 1000 ms and snaps back to 0 in 1 ms, twice.
     */
    private void startScrolling() {
        mHscrollerAdv.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first means the animators are built once per
                    // startScrolling call, even though layout passes keep firing.
                    mHscrollerAdv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // ascending animation
                    final ObjectAnimator ascAnim = ObjectAnimator.ofInt(mHscrollerAdv, SCROLL_PROP,
                            mHscrollerAdv.getChildAt(0).getWidth() - mHscrollerAdv.getWidth());
                    // descending animation
                    final ObjectAnimator descAnim = ObjectAnimator.ofInt(mHscrollerAdv, SCROLL_PROP, 0);

                    ascAnim.setDuration(SCROLLING_DURATION);
                    ascAnim.setStartDelay(SCROLLING_INITIAL_DELAY);
                    ascAnim.setInterpolator(new LinearInterpolator());

                    // Skip descending animation
                    descAnim.setDuration(SCROLLING_STOP_DELAY);
                    descAnim.setRepeatCount(SCROLLING_REPEAT_COUNT);

                    // Scroll from left to right
                    ascAnim.start();

                    // Scroll from right to left after initial scroll
                    descAnim.setStartDelay(SCROLLING_INITIAL_DELAY);
                    ascAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            super.onAnimationEnd(animation);
                            descAnim.start();
                        }
                    });
                }
            });
    }

    /**
     * Refreshes the monitoring value, the alert row and the usage rows; mIsDataMonitoringEnabled
     * must be non-null because equals is called on it.
     */
    private void updateDataMonitoringView(NsaData nsaAdvancedData) {

        // Reset visibility of the data usage rows on every update
        mNetworkUsageDailyRow.setVisibility(View.VISIBLE);
        mNetworkUsageWeeklyRow.setVisibility(View.VISIBLE);
        mNetworkUsageMonthlyRow.setVisibility(View.VISIBLE);
        mNetworkUsagePreviousMonthRow.setVisibility(View.VISIBLE);

        mNetworkMonitoringVal.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
            nsaAdvancedData.mIsDataMonitoringEnabled.equals(STRING_ENABLED) ? mRes.getString(R.string.text_enabled) :
                    mRes.getString(R.string.text_disabled)));

        // The alert row shows only when monitoring is enabled and an alert limit exists.
        if (!nsaAdvancedData.mIsDataMonitoringEnabled.equals(STRING_ENABLED)
                || nsaAdvancedData.mDataMonitoringAlertLimit == null) {
            mNetworkMonitoringAlertRow.setVisibility(View.GONE);
        } else {
            mNetworkMonitoringAlertRow.setVisibility(View.VISIBLE);
            // The limit is localized as a number before it is placed in the alert format string.
            mNetworkMonitoringAlertVal.setText(String.format(
                    mRes.getString(R.string.text_adv_network_data_monitoring_alert_val),
                            getDataAlertLocalized(nsaAdvancedData.mDataMonitoringAlertLimit)));
        }

        // Usage values are shown only on API 24 (N) or newer with monitoring enabled; otherwise
        // all four usage rows are hidden, and the billing cycle text is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && nsaAdvancedData.mIsDataMonitoringEnabled.equals(STRING_ENABLED)) {
            // Each usage string is split into number and unit: "12.34 GB" gives "12.34" and the
            // localized gigabyte abbreviation.
            mNetworkUsageDailyVal.setText(String.format(mRes.getString(R.string.nsa_double_fillable_val),
                    getUsageVal(nsaAdvancedData.mDailyDataUsage), getDataAbbr(nsaAdvancedData.mDailyDataUsage)));
            mNetworkUsageWeeklyVal.setText(String.format(mRes.getString(R.string.nsa_double_fillable_val),
                    getUsageVal(nsaAdvancedData.mWeeklyDataUsage), getDataAbbr(nsaAdvancedData.mWeeklyDataUsage)));
            mNetworkUsageMonthlyVal.setText(String.format(mRes.getString(R.string.nsa_double_fillable_val),
                    getUsageVal(nsaAdvancedData.mMonthlyDataUsage), getDataAbbr(nsaAdvancedData.mMonthlyDataUsage)));
            mNetworkUsagePreviousMonthVal.setText(String.format(mRes.getString(R.string.nsa_double_fillable_val),
                    getUsageVal(nsaAdvancedData.mPreviousMonthDataUsage),
                    getDataAbbr(nsaAdvancedData.mPreviousMonthDataUsage)));
            mNetworkUsageBillingCycleStartDate.setText(String.format(
                    mRes.getString(R.string.text_adv_network_data_usage_billing_cycle_statement),
                    getOrdinal(nsaAdvancedData)));
        } else {
            mNetworkUsageDailyRow.setVisibility(View.GONE);
            mNetworkUsageWeeklyRow.setVisibility(View.GONE);
            mNetworkUsageMonthlyRow.setVisibility(View.GONE);
            mNetworkUsagePreviousMonthRow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the localized unit from the part after the space. Example: "12.34 MB" gives the
     * megabyte abbreviation. Null, empty, no space ("12.34"), extra spaces ("1 2 GB" splits into
     * three parts) or an unknown unit all return the kilobyte abbreviation.
     */
    private String getDataAbbr(final String usageVal) {
        if (usageVal == null || usageVal.isEmpty()) {
            return mRes.getString(R.string.text_kilo_bytes_abbr);
        }
        String[] dataAbbr = usageVal.split(SPACE_DELIMITER);

        // Format will be xx.xx Unit e.g "GB"
        if (dataAbbr.length != 2 || dataAbbr[1] == null) {
            return mRes.getString(R.string.text_kilo_bytes_abbr);
        }

        switch (dataAbbr[1]) {
            case STRING_GIGA_BYTES:
                return mRes.getString(R.string.text_giga_bytes_abbr);
            case STRING_MEGA_BYTES:
                return mRes.getString(R.string.text_mega_bytes_abbr);
            case STRING_KILO_BYTES:
                return mRes.getString(R.string.text_kilo_bytes_abbr);
            case STRING_BYTES:
                return mRes.getString(R.string.text_bytes_abbr);
            case STRING_TERA_BYTES:
                return mRes.getString(R.string.text_tera_bytes_abbr);
            case STRING_PETA_BYTES:
                return mRes.getString(R.string.text_peta_bytes_abbr);
            case STRING_EXA_BYTES:
                return mRes.getString(R.string.text_exa_bytes_abbr);
            default:
                return mRes.getString(R.string.text_kilo_bytes_abbr);
        }
    }

    /**
     * Returns the text before the first space, or the whole string when there is none; null or
     * empty gives the placeholder value. A leading space, as in " GB", yields an empty first part.
     */
    private String getUsageVal(final String usageVal) {
        if (usageVal == null || usageVal.isEmpty()) {
            return mRes.getString(R.string.text_initial_data_monitoring_val);
        }
        String[] dataAbbr = usageVal.split(SPACE_DELIMITER);
        return dataAbbr[0];
    }

    /**
     * Parses the limit as a float and formats it with the default locale's number format: "1500"
     * becomes "1,500" in an English locale. A non-numeric value throws NumberFormatException, a
     * subclass of IllegalArgumentException, and a null value throws NullPointerException; both are
     * caught and the raw string is returned.
     */
    private String getDataAlertLocalized(final String dataAlert) {
        try {
            NumberFormat localizedDataAlert = NumberFormat.getNumberInstance();

            return localizedDataAlert != null ?
                    localizedDataAlert.format(Float.parseFloat(dataAlert)) : dataAlert;
        } catch (NullPointerException | ArithmeticException | IllegalArgumentException exception) {
            Log.e(TAG, "Exception occured on Data Alert localization ", exception);
            return dataAlert;
        }
    }

    /**
     * Sets the visibility on every call without comparing it with the current value.
     */
    private void updateVisibilityIfNeeded(final View viewElement, final int visibilityType) {
        viewElement.setVisibility(visibilityType);
    }

    private void buttonClickListener() {
        if (mBackButton != null) {
            // Back delegates to the Activity's onBackPressed; the cast requires the context given
            // to the constructor to be an Activity, otherwise the click throws ClassCastException.
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((Activity) mContext).onBackPressed();
                }
            });
        }

        if (mConfigureDataMonitoringButton != null) {
            mConfigureDataMonitoringButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Sending Minerva Metrics
                    if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                        // The static manager is set in the constructor only when the flag was on
                        // at that time, so it is fetched here if still null.
                        if (sMinervaMetricsManager == null) {
                            sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
                        }
                        sMinervaMetricsManager.recordConfigureButtonClickMetrics();
                    }
                    Intent i = new Intent(DATA_MONITORING_INTENT);
                    // Pinning the package limits which app may resolve the data monitoring action.
                    i.setPackage("com.amazon.tv.settings.v2");
                    mContext.startActivity(i);
                }
            });
        }
    }

    // return true if network quality section should exist
    private boolean isNetworkQualitySectionEnabled() {
        // Queried fresh on each call, so focus announcements follow the current connection type
        // rather than the last NsaData received.
        int networkConnectionType = NetworkUtil.getNetworkConnectionType(mContext);
        return networkConnectionType == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the row is clickable, which updateExpandableRow sets only for expandable rows, and
     * its list is collapsed, so a press would expand it; rows are matched by view id.
     */
    private boolean shouldAnnounceExpandableStringForAddress(View view) {
        return (view.isClickable() && ((view.getId() == mConnStatusGatewayRow.getId() && mConnStatusGatewayList.getVisibility() == View.GONE)
                        || (view.getId() == mConnStatusDnsAddressRow.getId() && mConnStatusDnsAddressList.getVisibility() == View.GONE)
                        || (view.getId() == mConnStatusIpv6addressRow.getId() && mConnStatusIpv6AddressList.getVisibility() == View.GONE)));
    }
    /**
     * Same rule as for addresses, applied to the network name row.
     */
    private boolean shouldAnnounceExpandableStringForNetworkName(View view) {
        return (view.isClickable() && view.getId() == mConnNetworkNameRow.getId() && mConnNetworkNameList.getVisibility() == View.GONE);
    }

    /**
     * Iterate over the children of {@code expandableRowChild} up to {@value MAX_RECURSION} levels
     * to find TextViews and color them appropriately.
     * @param expandableRowChild
     * @param color resource number
     * @param currentDepth integer, top level should always start with 0
     */
    private void setChildTextViewColor(LinearLayout expandableRowChild, int color, int currentDepth) {
        // Stops past MAX_RECURSION: a call at depth 0 reaches layouts nested up to depth 2 and
        // skips anything deeper.
        if (currentDepth > MAX_RECURSION) {
            return;
        }
        for (int childIndex = 0; childIndex < expandableRowChild.getChildCount(); ++childIndex) {
            View rowChild = expandableRowChild.getChildAt(childIndex);
            // TextViews are recolored directly and LinearLayouts are searched one level deeper;
            // every other child type is skipped.
            if (rowChild instanceof TextView) {
                setTextViewColor((TextView) rowChild, color);
            } else if (rowChild instanceof LinearLayout) {
                setChildTextViewColor((LinearLayout) rowChild, color, currentDepth + 1);
            }
        }
    }

    /* Abstracts mContext.getColor, since it requires a specific version and takes an extra argument */
    @SuppressWarnings("deprecation") // see method comment
    private void setTextViewColor(TextView textView, int color) {
        // mRes.getColor() has been deprecated in favor for mContext.getColor(), but it requires a
        // theme api with a specific version. The method to use is highly dependent on
        // the build version so we perform this check before setting the color.
        // Ignore the warning since we are accounting for the deprecated method already.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 (M) and newer use Context.getColor; older versions use the deprecated
            // Resources.getColor.
            textView.setTextColor(mContext.getColor(color));
        } else {
            textView.setTextColor(mRes.getColor(color));
        }
    }

    /**
     * Builds one focus listener shared by the header, every table row and both buttons. It picks
     * the view and text to announce and a delay, posts the announcement after clearing any pending
     * one, then recolors the text of expandable rows. The four expandable rows also get click
     * listeners that toggle their full list.
     */
    private void addExpandableRowListeners() {
        // Set up listener for TableRows with text ellipses for accessibility
        View.OnFocusChangeListener ellipsesFocusListener = (final View view, final boolean focused) -> {

            // Default target is the view that changed focus; branches below may replace it, as the
            // header does with the title text.
            mView = view;
            int focusChangeDelay = FOCUS_CHANGE_INITIAL_DELAY;

            // A focused button uses the short delay; which button it is comes from isFocused, and
            // if neither reports focus the previous text is reused.
            if (view instanceof Button && focused) {
                focusChangeDelay = FOCUS_CHANGE_BUTTON_DELAY;
                if (mBackButton.isFocused()) {
                    mView = mBackButton;
                    mAccessibilityStr = String.format(mRes.getString(R.string.text_back_button_nav));
                }
                else if (mConfigureDataMonitoringButton.isFocused()) {
                    mView = mConfigureDataMonitoringButton;
                    mAccessibilityStr = String.format(mRes.getString(R.string.text_data_mon_config_button_nav));
                }
            } else if (view instanceof TableRow) {
                // Read once here and shared by the title row branches below.
                boolean isNetworkQualitySectionEnabled = isNetworkQualitySectionEnabled();
                if (view.getId() == mConnStatusTitleRow.getId()) {
                    mView = view;
                    if (isNetworkQualitySectionEnabled) {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_adv_conn_status_title_row_nav));
                    } else {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_adv_conn_status_title_row_nav_no_network_quality));
                    }
                } else if (view.getId() == mNetworkStatusTitleRow.getId()) {
                    mView = view;
                    mAccessibilityStr = String.format(mRes.getString(R.string.text_adv_network_status_title_row_nav));
                } else if (view.getId() == mNetworkUsageTitleRow.getId()) {
                    mView = view;
                    if (isNetworkQualitySectionEnabled) {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_adv_data_usage_title_row_nav));
                    } else {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_adv_data_usage_title_row_nav_no_network_quality));
                    }
                } else {
                    // Ordinary rows get one of three hints: expandable address, expandable network
                    // name, or the generic table hint.
                    if (shouldAnnounceExpandableStringForAddress(view)) {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_exp_address_nav));
                    } else if (shouldAnnounceExpandableStringForNetworkName(view)) {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_network_name_nav));
                    } else {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_table_nav));
                    }
                    mView = view;
                    // Ordinary rows wait the longest, 10000 ms, before their hint is spoken.
                    focusChangeDelay = FOCUS_CHANGE_TABLE_ROW_DELAY;
                }
            } else {
                // Focus on the header announces through the title text view, with a text that
                // depends on whether the quality section applies.
                if (view.getId() == mAdvTitleHeader.getId()) {
                    mView = mConnAdvancedTitle;
                    if (!isNetworkQualitySectionEnabled()) {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_adv_title_nav_no_network_quality));
                    } else {
                        mAccessibilityStr = String.format(mRes.getString(R.string.text_adv_title_nav));
                    }
                }
            }

            // Copied to a final local so the lambda below can capture it.
            final int fFocusChangeDelay = focusChangeDelay;
            final Runnable announceAfterDelayRunnable = () -> mView.announceForAccessibility(mAccessibilityStr);
            // Clearing every pending callback means only the latest focus event is announced;
            // moves faster than the delay cancel the earlier hints. Unfocus events also reach here
            // and post a new announcement.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(announceAfterDelayRunnable, fFocusChangeDelay);

            // Change the color of the text in individual elements
            boolean isColored = (view == mConnNetworkNameRow) || (view == mConnStatusIpv6addressRow)
                        || (view == mConnStatusGatewayRow) || (view == mConnStatusDnsAddressRow);

            // Buttons return here; TableRows and the header layout go on to be recolored.
            if (!(view instanceof LinearLayout)) {
                return;
            }
            LinearLayout mainRowChild = (LinearLayout) view;
            // Only a focused expandable row gets the focused color; every other case, including
            // losing focus, gets the sub text color, which restores a row after focus leaves it.
            int textColor = getExpandableRowColor(focused, isColored);

            setChildTextViewColor(mainRowChild, textColor, 0);
        };

        // Views that get only the focus listener; the four expandable rows get it below together
        // with their click listeners.
        View[] mainRows = {
            mAdvTitleHeader, mConnStatusTitleRow, mConnTypeRow, mConnStatusChanRow,
            mConnStatusFreqRow, mConnStatusMacAddressRow,
            mConnStatusBssidRow, mConnStatusIpv4addressRow, mConnStatusSecurityTypeRow,
            mConnStatusCaptivePortalRow, mConnStatusMeteredRow,

            mNetworkStatusTitleRow, mNetworkStatusRssiRow, mNetworkStatusNoiseRow,
            mNetworkStatusCongestionRow, mNetworkStatusSnrRow,

            mNetworkMonitoringRow, mNetworkMonitoringAlertRow, mNetworkUsageTitleRow,
            mNetworkUsageDailyRow, mNetworkUsageMonthlyRow, mNetworkUsageWeeklyRow,
            mNetworkUsagePreviousMonthRow, mBackButton, mNetworkUsageBillingCycleStartDateRow,
            mConfigureDataMonitoringButton
        };

        for (View mainRow : mainRows) {
            mainRow.setOnFocusChangeListener(ellipsesFocusListener);
        }
        // Special case for network name (has double width value)
        mConnNetworkNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click expands when the list is currently hidden and collapses otherwise, and
                // the arrow is shown and turned to match.
                boolean expandRow = mConnNetworkNameList.getVisibility() == View.GONE;

                setExpandableTextViews(expandRow, mConnNetworkNameVal, mConnNetworkNameList);
                updateExpandableSymbol(mConnNetworkNameRow, true, expandRow);
            }
        });
        mConnNetworkNameRow.setOnFocusChangeListener(ellipsesFocusListener);

        // Special case for IPv6 address list (has double width value)
        mConnStatusIpv6addressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expandRow = mConnStatusIpv6AddressList.getVisibility() == View.GONE;

                setExpandableTextViews(expandRow, mConnStatusIpv6addressVal, mConnStatusIpv6AddressList);
                updateExpandableSymbol(mConnStatusIpv6addressRow, true, expandRow);
            }
        });
        mConnStatusIpv6addressRow.setOnFocusChangeListener(ellipsesFocusListener);

        // Special case for gateway address list (has double width value)
        mConnStatusGatewayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expandRow = mConnStatusGatewayList.getVisibility() == View.GONE;

                setExpandableTextViews(expandRow, mConnStatusGatewayVal, mConnStatusGatewayList);
                updateExpandableSymbol(mConnStatusGatewayRow, true, expandRow);
            }
        });
        mConnStatusGatewayRow.setOnFocusChangeListener(ellipsesFocusListener);

        // Special case for DNS Address list (has double width value)
        mConnStatusDnsAddressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expandRow = mConnStatusDnsAddressList.getVisibility() == View.GONE;

                setExpandableTextViews(expandRow, mConnStatusDnsAddressVal, mConnStatusDnsAddressList);
                updateExpandableSymbol(mConnStatusDnsAddressRow, true, expandRow);
            }
        });
        mConnStatusDnsAddressRow.setOnFocusChangeListener(ellipsesFocusListener);

        // Lifts the FOCUS_BLOCK_DESCENDANTS that onResume sets without accessibility once the
        // scroll view itself gains focus, so its rows can then take focus.
        mAdvancedScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!(view instanceof ViewGroup)) {
                    return;
                }

                ViewGroup view_group = (ViewGroup) view;
                if (focused) {
                    if (view instanceof TableRow) {
                        view.announceForAccessibility(String.format(mRes.getString(R.string.text_table_nav)));
                    }
                    // Let descendants take focus once the ScrollView gains focus
                    view_group.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        });
    }

    /**
     * Returns a color resource id, not a color value; the focused color applies only when both
     * flags are true, and the listener passes its isColored result as the second flag.
     */
    private int getExpandableRowColor(boolean focused, boolean isNetworkStatusTableRow) {
        int textColor = R.color.modal_alert_sub_text;
        if (focused && isNetworkStatusTableRow) {
            textColor = R.color.button_text_focused_color;
        }
        return textColor;
    }

    @Override
    public ViewGroup getViewGroup() {
        return mLinearLayout;
    }

    @Override
    public void onError(final String s, final Throwable throwable) {
        // Any error resets the screen to the not-connected view; the message and throwable are not
        // used.
        setExceptionView();
    }



    @Override
    public void onNetworkConnectionUpdate(final NsaData nsaData) {
        // A null snapshot is logged and ignored, so the root stays in whatever state it had.
        if (nsaData == null) {
            Log.i(TAG, "nsaAdvancedData is null");
            return;
        }
        // The first non-null update makes the root visible; the constructor left it INVISIBLE.
        updateVisibilityIfNeeded(mLinearLayout, View.VISIBLE);

        updateNetworkLayoutVisibility(nsaData);
        // Checked after the layout update, which may have just reset the flag through
        // setInitialView.
        if(!mHasTitleBeenUpdated) {
            // Set to true
            mHasTitleBeenUpdated = true;
            startScrolling();
        }
    }

    @Override
    public void onInternetStatusUpdate(final Boolean isNetworkConnected, final int networkType,
            final NetworkInfo.DetailedState detailedState, final boolean isCaptivePortal) {
        // do nothing.
    }

    private void updateNetworkLayoutVisibility(NsaData nsaData) {
        final int networkType = nsaData.mConnectionType;
        final NetworkInfo.DetailedState detailedState = nsaData.mState;

        // A type of -1 or any state other than CONNECTED, such as CONNECTING, shows the
        // not-connected view.
        if(networkType == -1 || detailedState != NetworkInfo.DetailedState.CONNECTED) {
            // If network is disconnected, display the initial view
            setInitialView();
        } else {
            switch (networkType) {
                case ConnectivityManager.TYPE_WIFI:
                    setWifiView(nsaData);
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    setEthernetView(nsaData);
                    break;
                // Any other type, such as mobile, is logged and shown as not connected.
                default:
                    Log.e(TAG, "Not a valid connection type: " + networkType);
                    setInitialView();
                    break;
            }
        }

        // Runs after the connection branch, so the defaults set by setInitialView do not replace
        // the monitoring value and usage texts.
        updateDataMonitoringView(nsaData);
    }

    private void setExceptionView() {
        setInitialView();
    }

    // NW Quality string localization method
    private String StringLocalization(String wifiNetworkQuality) {
        // Expects a non-null level, since equals is called on it; anything but the three known
        // levels returns "".
        String localized = "";

        if (wifiNetworkQuality.equals(STRING_HIGH)) {
            localized = mRes.getString(R.string.text_high);
        } else if (wifiNetworkQuality.equals(STRING_AVERAGE)) {
            localized = mRes.getString(R.string.text_average);
        } else if (wifiNetworkQuality.equals(STRING_LOW)) {
            localized = mRes.getString(R.string.text_low);
        }
        return localized;
    }

    /**
     * Returns the billing start day as an ordinal: with monitoring enabled and a non-blank start
     * date such as "15" it gives "15th" in an English locale; otherwise it uses the default date
     * resource. A non-numeric date throws NumberFormatException, which is caught with
     * NullPointerException, and the raw default date text is returned instead of an ordinal.
     */
    private String getOrdinal(final NsaData nsaData) {
        final String dataMonitoringAlertStatus = nsaData.mIsDataMonitoringEnabled;
        final String dataMonitoringAlertStartDate = nsaData.mDataMonitoringAlertStartDate;
        try {
            return (dataMonitoringAlertStatus.equals(STRING_ENABLED) && dataMonitoringAlertStartDate != null
                    && !dataMonitoringAlertStartDate.trim().isEmpty())
                    ? (mOrdinal.format(new Object[] { Integer.parseInt(nsaData.mDataMonitoringAlertStartDate) }))
                    : (mOrdinal.format(new Object[] { Integer.parseInt(mRes.getString(R.string.text_default_date)) }));
        }
        catch (NullPointerException | IllegalArgumentException exception) {
            Log.e(TAG, "Exception occured on getting localized ordinal ", exception);
            return mRes.getString(R.string.text_default_date);
        }
    }

    /**
     * The two TextViews are always in opposite states: expanding shows the full list and hides the
     * single value, collapsing does the reverse.
     */
    private void setExpandableTextViews(boolean expandRow, final TextView textView, final TextView expandedTextView) {
        if (expandRow) {
            // Show the full list and hide the single value
            updateVisibilityIfNeeded(expandedTextView, View.VISIBLE);
            updateVisibilityIfNeeded(textView, View.GONE);
        } else {
            updateVisibilityIfNeeded(expandedTextView, View.GONE);
            updateVisibilityIfNeeded(textView, View.VISIBLE);
        }
    }

    /**
     * Wraps one string into a one-element list, so the row can become expandable only through
     * ellipsis, never through list size.
     */
    private void updateExpandableRow(TableRow row, TextView value, TextView listedText, String listElement) {
        ArrayList<String> list = new ArrayList<>();
        list.add(listElement);
        updateExpandableRow(row, value, listedText, list);
    }
    private void updateExpandableRow(TableRow row, TextView value, TextView listedList, ArrayList<String> list) {

        // A null or empty list returns at once and leaves the previous text and clickable state
        // untouched.
        if(list==null || list.isEmpty()){
            return;
        }
        // Set the text to both TextViews
        value.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
            list.get(0)));
        // The full list is written even when the row is not expandable, so a later expand always
        // shows current data.
        listedList.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
            formatListedText(list)));
        boolean isStringExpandable = isStringExpandable(value, list);
        // row.isClickable still holds the previous state because setClickable runs at the end;
        // when expandability changes, the row is collapsed and its arrow shown or hidden in the
        // collapsed orientation.
        if (isStringExpandable != row.isClickable()) {
            // Set the visibility based on new clickable state if things have changed
            setExpandableTextViews(false, value, listedList);
            updateExpandableSymbol(row, isStringExpandable, false);
        }
        // With accessibility on, setTableFocus already made the rows focusable, so their
        // focusability is left alone.
        if (!mIsAccessibilityEnabled) {
            row.setFocusable(isStringExpandable);
        }
        // Clickable state records whether the row is expandable; the click listeners and
        // shouldAnnounce checks rely on it.
        row.setClickable(isStringExpandable);
    }

    /**
     * Update the arrow that indicates whether the expandable row is collapsed or expanded
     * @param row {@link TableRow} that represents the complete data row.
     * @param isVisible boolean to show/hide the expandable symbol
     * @param isExpanded boolean to represent wether the view is expanded or collpased
     */
    private void updateExpandableSymbol(final TableRow row, final boolean isVisible, final boolean isExpanded) {
        // Looks for the arrow as the first child of the row's first child LinearLayout; any other
        // layout shape leaves the row unchanged.
        TextView arrowSymbol = null;

        if (row.getChildCount() != 0 && row.getChildAt(0) instanceof  LinearLayout) {
            LinearLayout headerLayout = (LinearLayout) row.getChildAt(0);
            if (headerLayout.getChildCount() != 0 && headerLayout.getChildAt(0) instanceof TextView) {
                arrowSymbol = (TextView) headerLayout.getChildAt(0);
            }
        }

        if (arrowSymbol == null) {
            return;
        }

        if (isVisible) {
            updateVisibilityIfNeeded(arrowSymbol, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(arrowSymbol, View.GONE);
        }

        if (isExpanded) {
            arrowSymbol.setRotation(DEFAULT_ROTATION);
        } else {
            arrowSymbol.setRotation(INVERTED_ROTATION);
        }
    }

    private String getdefaultOrdinal(final String defaultDate) {
        try {
            // The default date must parse as an integer; otherwise the exception is logged and the
            // raw text is returned.
            return mOrdinal.format(new Object[] { Integer.parseInt(defaultDate) });
        } catch (NullPointerException | IllegalArgumentException exception) {
            Log.e(TAG, "Exception occured on getting default localized ordinal ", exception);
            return defaultDate;
        }
    }

    // An expandable text is an ellipsized string or a string with mulitple elements
    private boolean isStringExpandable(TextView textView, ArrayList<String> list) {
        if (list != null && list.size() > 1) {
            return true;
        } else {
            Layout layout = textView.getLayout();
            return layout == null ? false : layout.getEllipsisCount(0) > 0;
        }
    }

    /**
     * Called from the constructor, with true only when accessibility is on. The list includes the
     * IPv6 list row but not the IPv6 address row, whose focusability is set in setIpAddressValues
     * and updateExpandableRow.
     */
    private void setTableFocus(boolean focusable) {
        // Change tablerow focusable field depending on accessibility
        TableRow[] focusRows = {mConnStatusTitleRow, mConnTypeRow, mConnNetworkNameListRow, mConnStatusChanRow,
                mConnStatusFreqRow, mConnStatusSecurityTypeRow, mConnStatusIpv4addressRow, mConnStatusIpv6addressListRow,
                mConnStatusMacAddressRow, mConnStatusBssidRow,mConnStatusGatewayRow, mConnStatusGatewayListRow,
                mConnStatusDnsAddressRow, mConnStatusDnsAddressListRow, mConnStatusCaptivePortalRow, mConnStatusMeteredRow,
                mNetworkStatusTitleRow, mNetworkStatusRssiRow, mNetworkStatusNoiseRow, mNetworkStatusCongestionRow,
                mNetworkStatusSnrRow, mNetworkUsageTitleRow, mNetworkMonitoringAlertRow, mNetworkUsageDailyRow,
                mNetworkUsageWeeklyRow, mNetworkUsageMonthlyRow, mNetworkUsagePreviousMonthRow, mNetworkUsageBillingCycleStartDateRow,
                mConnNetworkNameRow, mNetworkMonitoringRow};

        for (TableRow row : focusRows) {
            row.setFocusable(focusable);
        }
    }

}
