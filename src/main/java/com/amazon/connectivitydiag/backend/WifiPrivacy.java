package com.amazon.connectivitydiag.backend;

import android.os.Build;
import android.util.Log;

import com.amazon.connectivitydiag.backend.seven_one_one.ArrayElements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WifiPrivacy {

    private static final boolean DBG = false;
    private static final String TAG = "WifiPrivacy";

    private static final String IPV4ADDRESS_PATTERN =
            "\\d+\\.\\d+\\.\\d+\\.\\d+";

    /**
     * The first alternative covers compressed forms around "::", the second the full eight-group
     * form.
     */
    private static final String IPV6ADDRESS_PATTERN =
            "(([0-9a-f]{1,4})(:([0-9a-f]{1,4})){0,5})?::" +
            "(([0-9a-f]{1,4})(:([0-9a-f]{1,4})){0,5})?|" +
            "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";

    private static final String BSSID_PATTERN =
            "([0-9a-f]{1,2}):([0-9a-f]{1,2}):([0-9a-f]{1,2})" +
            ":([0-9a-f]{1,2}):([0-9a-f]{1,2}):([0-9a-f]{1,2})";

    /**
     * Group 1 is the id prefix such as "1.2.3: ", group 2 the value up to the next comma, and
     * group 3 the comma; only group 2 is replaced. SSID_PATTERN2 works the same with a prefix such
     * as "AB.1: ".
     */
    private static final String SSID_PATTERN =
            "(\\d+\\.\\d+\\.\\d+: )([^,]+)(\\,)";

    private static final String SSID_PATTERN2 =
            "([A-Z]+\\.\\d+: )([^,]+)(\\,)";

    private static Pattern mValidIPv4Pattern;
    private static Pattern mValidIPv6Pattern;
    private static Pattern mSsidPattern;
    private static Pattern mSsidPattern2;
    private static Pattern mBssidPattern;

    /**
     * Labels not listed fall through unchanged, so only there can a null rawStr come back as null.
     */
    public static final String obfuscatePii(ArrayElements.Label tag, String rawStr) {
        String obfuscated = rawStr;

        switch (tag) {
            case INTERFACE_IP:
            case INTERFACE_NETMASK:
            case INTERFACE_GATEWAY:
            case INTERFACE_DNS:
            case INTERFACE_CONFIG:
                obfuscated = obfuscateIPInfo(obfuscated);
                break;
            case CONNECTION_AP:
            case CONNECTION_MAC:
                obfuscated = maskString(obfuscated);
                break;
            case STATE_PROFILES:
                obfuscated = maskProfiles(obfuscated);
                break;
            // BSSIDs and SSIDs go first; the BSSID mask holds no digits, so the IP pass after it
            // leaves the mask alone.
            case NETWORKS:
                obfuscated = maskNetworks(obfuscated);
                obfuscated = obfuscateIPInfo(obfuscated);
                break;
            default: break;
        }
        return obfuscated;
    }

    public static final String obfuscateIPInfo(String rawStr) {
        if (rawStr == null) {
            return "";
        }

        if (!isPrivacyMode()) {
            return rawStr;
        }

        String obfuscated = rawStr;

        if (mValidIPv4Pattern == null || mValidIPv6Pattern == null) {
            try {
                mValidIPv4Pattern = Pattern.compile(IPV4ADDRESS_PATTERN,
                        Pattern.CASE_INSENSITIVE);
                mValidIPv6Pattern = Pattern.compile(IPV6ADDRESS_PATTERN,
                        Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException pse) {
                Log.e(TAG, "Unable to compile pattern" + pse.toString());
                return "xxxx";
            }
        }

        obfuscated = mValidIPv4Pattern.matcher(obfuscated).
                replaceAll("xxx.xxx.xxx...");

        // Obfuscate IPv6 addresses
        obfuscated = mValidIPv6Pattern.matcher(obfuscated).
                replaceAll("xxxx:xxxx...");

        return obfuscated;
    }

    public static final String maskProfiles(String rawStr) {
        if (rawStr == null) {
            return "";
        }

        if (!isPrivacyMode()) {
            return rawStr;
        }

        if (mSsidPattern == null) {
            Log.d(TAG, "SSID_PATTERN: " + SSID_PATTERN);
            try {
                mSsidPattern = Pattern.compile(SSID_PATTERN,
                        Pattern.CASE_INSENSITIVE + Pattern.MULTILINE);
            } catch (PatternSyntaxException pse) {
                Log.e(TAG, "Unable to compile pattern" + pse.toString());
                return "xxxx";
            }
        }

        // Replace ssid but keep the format {<id>: <mask><delimiter>}
        // Initiate Matcher and StringBuffer to store final string
        StringBuffer resultStringBuffer = new StringBuffer();
        Matcher ssidMatcher = mSsidPattern.matcher(rawStr);

        // Find occurrences of SSID value
        while (ssidMatcher.find()) {
            // Example: "1.2.3: HomeNet, open" becomes "1.2.3: xxx, open".
            ssidMatcher.appendReplacement(resultStringBuffer,
                    (ssidMatcher.group(1) + "xxx" + ssidMatcher.group(3)));
        }
        ssidMatcher.appendTail(resultStringBuffer);

        return resultStringBuffer.toString();
    }

    public static final String maskNetworks(String rawStr) {
        if (rawStr == null) {
            return "";
        }

        if (!isPrivacyMode()) {
            return rawStr;
        }

        if (mSsidPattern2 == null || mBssidPattern == null) {
            Log.d(TAG, "SSID_PATTERN2: " + SSID_PATTERN2);
            try {
                mSsidPattern2 = Pattern.compile(SSID_PATTERN2,
                        Pattern.CASE_INSENSITIVE + Pattern.MULTILINE);
                mBssidPattern = Pattern.compile(BSSID_PATTERN,
                        Pattern.CASE_INSENSITIVE + Pattern.MULTILINE);
            } catch (PatternSyntaxException pse) {
                Log.e(TAG, "Unable to compile pattern" + pse.toString());
                return "xxxx";
            }
        }

        // Replace both ssid and bssid since mac address usually accompanies ssid
        String filterStr = rawStr;
        // Initiate Matcher and StringBuffer to store final string
        StringBuffer resultStringBuffer = new StringBuffer();
        // Example: "AB.1: cafe, aa:bb:cc:dd:ee:ff" first becomes "AB.1: cafe, xx.xx.xx.xx.xx.xx",
        // then "AB.1: xxx, xx.xx.xx.xx.xx.xx".
        Matcher matcher = null;

        // Parse BSSID
        matcher = mBssidPattern.matcher(filterStr);

        // Mask BSSID values
        String newStr = matcher.replaceAll("xx.xx.xx.xx.xx.xx");

        // Parse SSID
        matcher = mSsidPattern2.matcher(newStr);

        // Find occurrences of SSID value
        while (matcher.find()) {
            matcher.appendReplacement(resultStringBuffer,
                    (matcher.group(1) + "xxx" + matcher.group(3)));
        }
        matcher.appendTail(resultStringBuffer);

        return resultStringBuffer.toString();
    }

    /**
     * Hides the whole value: any non-null object becomes "xxxx" in privacy mode, and otherwise
     * becomes its toString.
     */
    public static final String maskString(Object object) {
        if (object == null) {
            return "";
        }

        if (!isPrivacyMode()) {
            return object.toString();
        } else {
            return "xxxx";
        }
    }

    /**
     * Build.TYPE is "user" on release builds; on "userdebug" or "eng" builds every routine here
     * passes text through unmasked.
     */
    public static final boolean isPrivacyMode() {
        return "user".equals(Build.TYPE);
    }
}
