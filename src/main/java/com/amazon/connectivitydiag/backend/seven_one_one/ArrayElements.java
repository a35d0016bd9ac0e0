/*
 * Defines the ordered labels of a diagnostic report, each pairing a display title with one integer
 * visibility code. Each is-method tests equality with a single code, so a caller checks one
 * condition per label: always shown, always hidden, or hidden under one specific state such as no
 * Wi-Fi, no keyboard, or SmartConnect off. Titles embed their own indentation and, for section
 * headers, a leading newline. Declaration order, not the bracketed number, fixes ordinals and
 * values() order; for example NETWORKS comes before the [9] section.
 */
package com.amazon.connectivitydiag.backend.seven_one_one;

public final class ArrayElements {

    /**
     * Visibility codes stored in each Label; a label holds exactly one, so conditions never
     * combine, and DEVICE_TV_MODEL with code 7 answers true only to isHiddenWhenNotFtve.
     */
    private static final int SHOW = 0;
    private static final int HIDE = 1;
    private static final int HIDE_WHEN_NOT_CONNECTED = 2;
    private static final int HIDE_WHEN_ASPEN_NOT_CONNECTED = 3;
    private static final int HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE = 4;
    private static final int HIDE_WHEN_WIFI_NOT_CONNECTED = 5;
    private static final int HIDE_WHEN_SMARTCONNECT_DISABLED = 6;
    private static final int HIDE_WHEN_NOT_FTVE = 7;

    public static final String PROFILES_TITLE = "2.4.x:";
    public static final String NETWORKS_TITLE = "A.x:";

    public enum Label {

        // Device
        DEVICE("[1] DEVICE"),
        /**
         * Constants built with only a title get SHOW, so these device entries and the DEVICE
         * header report isShownAlways true.
         */
        DEVICE_DSN("    [1.1] DSN : "),
        DEVICE_VERSION("    [1.2] Version : "),
        /**
         * HIDE makes isHiddenAlways true whatever the connection state, which applies to the whole
         * STATE section below.
         */
        DEVICE_REGISTRATION("    [1.3] Registration : ", HIDE),
        DEVICE_TIME("    [1.4] Time : "),
        DEVICE_TV_MODEL("    [1.7] TV model : ", HIDE_WHEN_NOT_FTVE),
        DEVICE_TV_RES("    [1.8] TV resolution : ", HIDE_WHEN_NOT_FTVE),

        // Wireless State
        STATE("\n[2] STATE", HIDE),
        STATE_WIRELESS("    [2.1] Wireless :", HIDE),
        STATE_USER_COR("    [2.2] User/Device CoR :", HIDE),
        STATE_COUNTRY_CODE("    [2.3] Country Code :", HIDE),
        STATE_PROFILES("    [2.4] Profiles", HIDE),

        // Wireless Connection
        CONNECTION("\n[3] CONNECTION"),
        CONNECTION_MAC("    [3.1] MAC : ", HIDE),
        /**
         * Access-point detail rows use the Wi-Fi-specific code while CONNECTION_TYPE is shown
         * always, so the connection type stays visible without Wi-Fi.
         */
        CONNECTION_AP("    [3.2] AP", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CONNECTION_SIGNAL("        [3.2.1] Signal : ", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CONNECTION_CAPTIVE("        [3.2.2] Captive : ", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CONNECTION_SECURITY("        [3.2.3] Security : ", HIDE),
        CONNECTION_CHANNEL("        [3.2.4] Channel : ", HIDE),
        CONNECTION_NOISE("        [3.2.5] Noise : ", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CONNECTION_SNR("        [3.2.6] SNR : ", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CONNECTION_SCAN("    [3.3] Scan : ", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CONNECTION_TYPE("    [3.4] Connection type : "),

        // Wireless Interface
        INTERFACE("\n[4] INTERFACE", HIDE_WHEN_NOT_CONNECTED),
        /**
         * The interface header and IP share HIDE_WHEN_NOT_CONNECTED, while netmask, gateway,
         * config and DNS are hidden always.
         */
        INTERFACE_IP("    [4.1] IP : ", HIDE_WHEN_NOT_CONNECTED),
        INTERFACE_NETMASK("    [4.2] Netmask : ", HIDE),
        INTERFACE_GATEWAY("    [4.3] Gateway : ", HIDE),
        INTERFACE_CONFIG("    [4.4] Config : ", HIDE),
        INTERFACE_DNS("    [4.5] DNS : ", HIDE),

        // Wireless Internet
        INTERNET("\n[5] INTERNET"),
        INTERNET_GATEWAY("    [5.1] Gateway reachable : ", HIDE),
        INTERNET_DNS("    [5.2] DNS reachable : ", HIDE),
        INTERNET_INTERNET("    [5.3] Internet reachable : ", HIDE_WHEN_NOT_CONNECTED),
        INTERNET_TIME_SRV("    [5.4] Time service reachable : ", HIDE),
        INTERNET_AMAZON_SRV("    [5.5] Amazon servers reachable : ", HIDE_WHEN_NOT_CONNECTED),
        INTERNET_GOOGLE_SRV("    [5.6] google.com reachable : ", HIDE),

        // Channels
        CHANNELS_HDR("\n[7] CHANNELS", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CUR_CHANNELS("    [7.1] Current channel : ", HIDE_WHEN_WIFI_NOT_CONNECTED),
        REC_CHANNELS("    [7.2] Recommended channels", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CHANNEL_REC_24("        [7.2.1] 2.4 GHz : ", HIDE_WHEN_WIFI_NOT_CONNECTED),
        CHANNEL_REC_5("        [7.2.2] 5.0 GHz : ", HIDE_WHEN_WIFI_NOT_CONNECTED),

        // Bluetooth
        BLUE_TOOTH("\n[8] FIRE HD10 KEYBOARD", HIDE_WHEN_ASPEN_NOT_CONNECTED),
        /**
         * Every keyboard row shares the header's code, so the section is shown or hidden as a
         * unit.
         */
        DFU_ASPEN_CONNECTION("    [8.1] Connection status : ", HIDE_WHEN_ASPEN_NOT_CONNECTED),
        DFU_ASPEN_DSN("    [8.2] DSN : ", HIDE_WHEN_ASPEN_NOT_CONNECTED),
        DFU_ASPEN_MAC("    [8.3] MAC : ", HIDE_WHEN_ASPEN_NOT_CONNECTED),
        DFU_ASPEN_VERSION("    [8.4] Version : ", HIDE_WHEN_ASPEN_NOT_CONNECTED),
        DFU_ASPEN_BATTERY("    [8.5] Battery : ", HIDE_WHEN_ASPEN_NOT_CONNECTED),

	// Networks
        NETWORKS("\n[A] NETWORKS", HIDE),

        // FIRETV Recast
        FIRETV_RECAST("\n[9] FIRETV RECAST", HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE),
        SIGNAL_STRENGTH("    [9.1] Signal", HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE),
        SIGNAL_HOMEAP("        [9.1.1] HomeAP : ", HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE),
        /**
         * Recast per-band rows use the SmartConnect-disabled code, unlike the HomeAP rows, so they
         * can be hidden while the Recast section stays visible.
         */
        SIGNAL_RECAST_24("        [9.1.2] Recast 2.4 GHz : ", HIDE_WHEN_SMARTCONNECT_DISABLED),
        SIGNAL_RECAST_50("        [9.1.3] Recast 5.0 GHz : ", HIDE_WHEN_SMARTCONNECT_DISABLED),
        NETWORK_CONGESTION("    [9.2] Congestion", HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE),
        NETWORK_CONGESTION_HOMEAP("        [9.2.1] HomeAP : ", HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE),
        NETWORK_CONGESTION_RECAST_24("        [9.2.2] Recast 2.4 GHz : ", HIDE_WHEN_SMARTCONNECT_DISABLED),
        NETWORK_CONGESTION_RECAST_50("        [9.2.3] Recast 5.0 GHz : ", HIDE_WHEN_SMARTCONNECT_DISABLED),
        WIFI_REMOTE("    [9.3] Wi-Fi Remote paired : ", HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE),
        AP_MATCH("    [9.4] AP match : ", HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE);

        /**
         * Title text is returned unchanged by getTitle, including its leading spaces and newline.
         */
        private final String mTitle;
        /**
         * One of the eight private codes above; it is set once by a constructor and never changes.
         */
        private final int mHide;

        /**
         * Gives an empty title with SHOW; every declared constant passes at least a title.
         */
        Label()
        {
            mTitle = "";
            mHide = SHOW;
        }

        /**
         * Single-argument form defaults the code to SHOW.
         */
        Label(final String title)
        {
            mTitle = title;
            mHide = SHOW;
        }

        Label(final String title, final int hide)
        {
            mTitle = title;
            mHide = hide;
        }

        public String getTitle()
        {
            return mTitle;
        }

        /**
         * Because each predicate is an equality test on a distinct code, exactly one of the eight
         * returns true for any label.
         */
        public boolean isShownAlways() {
            return mHide == SHOW;
        }

        public boolean isHiddenAlways() {
            return mHide == HIDE;
        }

        /**
         * Code 2 is tested separately from code 5, so general-connection and Wi-Fi-only labels can
         * be treated differently.
         */
        public boolean isHiddenWhenNotConnected() {
            return mHide == HIDE_WHEN_NOT_CONNECTED;
        }

        public boolean isHiddenWhenAspenNotConnected() {
            return mHide == HIDE_WHEN_ASPEN_NOT_CONNECTED;
        }

        public boolean isHiddenWhenSmartConnectServerNotUsed() {
            return mHide == HIDE_WHEN_SMARTCONNECTSERVER_NOT_IN_USE;
        }

        public boolean isHiddenWhenWifiNotConnected() {
            return mHide == HIDE_WHEN_WIFI_NOT_CONNECTED;
        }

        public boolean isHiddenWhenSmartConnectDisabled() {
            return mHide == HIDE_WHEN_SMARTCONNECT_DISABLED;
        }

        /**
         * Code 7 is used only by the TV model and TV resolution rows.
         */
        public boolean isHiddenWhenNotFtve() {
            return mHide == HIDE_WHEN_NOT_FTVE;
        }
    }
}
