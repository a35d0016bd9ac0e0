/*
 * Host setup, device part: the TV device's Wi-Fi, connectivity and network-stats services and its
 * key store, put into Robolectric by DeviceHost, and the network state a test or run gives the
 * device (a Wi-Fi or Ethernet connection, none, the noise floor, traffic). A run sets it with
 * -Ddevice.network=wifi|ethernet|none and -Ddevice.ssid, .rssi, .frequency, .internet, .portal, .noise;
 * -Ddevice.unified_error_code=N stores the code of the last Wi-Fi failure (2 wrong password, 3 or 4
 * prolonged disconnect) as the device's connection service does, and -Ddevice.settings_reconnect=true
 * installs the settings app with its reconnect feature; -Ddevice.product=NAME names the device's product.
 */
package com.amazon.ssmsys.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.IpPrefix;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.android.service.AmazonWifiManager;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class DeviceNetwork {
    private static final File WIRELESS_STATS = new File(System.getProperty("java.io.tmpdir"),
            "device-wireless-" + ProcessHandle.current().pid());

    private DeviceNetwork() {
    }

    static void install(Application app) {
        WifiManager platformWifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DeviceHost.service(app, Context.WIFI_SERVICE, new AmazonWifiManager(app,
                ReflectionHelpers.getField(platformWifi, "mService"), Looper.getMainLooper()));
        ConnectivityManager platformCm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        DeviceHost.service(app, Context.CONNECTIVITY_SERVICE,
                new DeviceConnectivityManager(app, ReflectionHelpers.getField(platformCm, "mService")));
        DeviceHost.service(app, Context.NETWORK_STATS_SERVICE, new DeviceNetworkStatsManager(app));
        AndroidKeyStoreProvider.install();
        System.setProperty(AmazonWifiManager.WIRELESS_STATS_PROPERTY, WIRELESS_STATS.getPath());
        WIRELESS_STATS.delete();

        String network = System.getProperty("device.network");
        if ("wifi".equals(network) || "ethernet".equals(network)) {
            connect(app, "wifi".equals(network) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_ETHERNET,
                    System.getProperty("device.ssid", "Home"), Integer.getInteger("device.rssi", -60),
                    Integer.getInteger("device.frequency", 5180),
                    Boolean.parseBoolean(System.getProperty("device.internet", "true")),
                    Boolean.getBoolean("device.portal"));
        } else if ("none".equals(network)) {
            disconnect(app);
        }
        if (Integer.getInteger("device.noise") != null) {
            noise(Integer.getInteger("device.noise"));
        }
        if (Integer.getInteger("device.unified_error_code") != null) {
            app.getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE).edit()
                    .putInt("unified_error_code", Integer.getInteger("device.unified_error_code")).commit();
        }
        if (System.getProperty("device.product") != null) {
            ShadowSystemProperties.override("ro.product.marketname", System.getProperty("device.product"));
        }
        if (Boolean.getBoolean("device.settings_reconnect")) {
            installSettings(app, true);
        }
    }

    /** Installs the device's settings app, declaring its network reconnect feature or not. */
    public static void installSettings(Application app, boolean reconnectFeature) {
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.amazon.tv.settings.v2";
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = settings.packageName;
        settings.applicationInfo.metaData = new Bundle();
        settings.applicationInfo.metaData.putBoolean("com.amazon.device.FEATURE_NSA_RECONNECT", reconnectFeature);
        shadowOf(app.getPackageManager()).installPackage(settings);
    }

    /**
     * Connects the device: a Wi-Fi (ssid, rssi in dBm, frequency in MHz) or Ethernet network,
     * with internet access (validated) or not, behind a captive portal or not.
     */
    public static void connect(Application app, int type, String ssid, int rssi, int frequency,
                               boolean internet, boolean captivePortal) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        Network network = ShadowNetwork.newInstance(type);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).addNetwork(network, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(type == ConnectivityManager.TYPE_WIFI
                ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (internet) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        if (captivePortal) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        }
        shadowOf(cm).setNetworkCapabilities(network, caps);
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName(type == ConnectivityManager.TYPE_WIFI ? "wlan0" : "eth0");
        // The home router is the gateway and the first DNS server; the second DNS server is public.
        lp.addRoute(new RouteInfo(new IpPrefix(InetAddresses.parseNumericAddress("0.0.0.0"), 0),
                InetAddresses.parseNumericAddress("192.168.1.1"), lp.getInterfaceName()));
        lp.addDnsServer(InetAddresses.parseNumericAddress("192.168.1.1"));
        lp.addDnsServer(InetAddresses.parseNumericAddress("2001:4860:4860::8888"));
        shadowOf(cm).setLinkProperties(network, lp);

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (type == ConnectivityManager.TYPE_WIFI) {
            shadowOf(wifiInfo).setSSID(ssid);
            shadowOf(wifiInfo).setBSSID("0a:1b:2c:3d:4e:5f");
            shadowOf(wifiInfo).setRssi(rssi);
            shadowOf(wifiInfo).setFrequency(frequency);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        ((DeviceConnectivityManager) cm).deliverToAll(null);
    }

    /** Takes the device off every network. */
    public static void disconnect(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network lost = cm.getActiveNetwork();
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(ShadowWifiInfo.newInstance());
        ((DeviceConnectivityManager) cm).deliverToAll(lost);
    }

    /** The noise floor of the Wi-Fi interface in dBm, as the kernel's wireless statistics show it. */
    public static void noise(int dBm) {
        String stats = "Inter-| sta-|   Quality        |   Discarded packets               | Missed | WE\n"
                + " face | tus | link level noise |  nwid  crypt   frag  retry   misc | beacon | 22\n"
                + " wlan0: 0000   50.  -60.  " + dBm + ".       0      0      0      0      0        0\n";
        try {
            Files.write(WIRELESS_STATS.toPath(), stats.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds traffic of a network type at a time (ms since the epoch) to the network stats. */
    public static void usage(Application app, int type, long time, long rxBytes, long txBytes) {
        ((DeviceNetworkStatsManager) app.getSystemService(Context.NETWORK_STATS_SERVICE))
                .add(type, time, rxBytes, txBytes);
    }
}
