/*
 * Host setup: registers the device with the identity service stand-in, as the device's setup would:
 * an Android account of type MAPAccountManager.ACCOUNT_TYPE named by its directed id, with the
 * customer and device attributes as its user data and the OAuth access token as its auth token.
 * A run registers it with -Ddevice.account=DIRECTED_ID -Ddevice.token=TOKEN -Ddevice.attributes=k=v,k=v
 * (and sets the serial number with -Ddevice.serial=DSN).
 */
package com.amazon.ssmsys.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import org.robolectric.shadows.ShadowBuild;

import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceRegistration {
    public static final String ACCESS_TOKEN = "com.amazon.dcp.sso.token.oauth.amazon.access_token";

    private DeviceRegistration() {
    }

    /** Registers the device that the system properties describe, if any. */
    public static void fromProperties(Context context) {
        String serial = System.getProperty("device.serial");
        if (serial != null) {
            ShadowBuild.setSerial(serial);
        }
        String account = System.getProperty("device.account");
        if (account == null) {
            return;
        }
        Map<String, String> attributes = new LinkedHashMap<>();
        for (String pair : System.getProperty("device.attributes", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                attributes.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        register(context, account, System.getProperty("device.token", ""), attributes);
    }

    public static void register(Context context, String directedId, String accessToken,
            Map<String, String> attributes) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(directedId, MAPAccountManager.ACCOUNT_TYPE);
        Bundle userData = new Bundle();
        attributes.forEach(userData::putString);
        accountManager.addAccountExplicitly(account, null, userData);
        accountManager.setAuthToken(account, ACCESS_TOKEN, accessToken);
    }
}
