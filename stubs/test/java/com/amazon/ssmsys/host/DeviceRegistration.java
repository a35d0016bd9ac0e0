/*
 * Host setup: registers the device with the identity service stand-in, as the device's setup would:
 * an Android account of type MAPAccountManager.ACCOUNT_TYPE named by its directed id, with the
 * customer and device attributes as its user data and the OAuth access token as its auth token.
 */
package com.amazon.ssmsys.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.util.Map;

public final class DeviceRegistration {
    public static final String ACCESS_TOKEN = "com.amazon.dcp.sso.token.oauth.amazon.access_token";

    private DeviceRegistration() {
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
