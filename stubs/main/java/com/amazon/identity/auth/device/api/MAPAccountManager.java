/*
 * Stand-in for the device's identity service (MAP) account manager, which can't be had off the
 * device. The device's registration lives in Android's AccountManager: one account of type
 * ACCOUNT_TYPE, named by its directed id, whose user data holds the customer and device attributes
 * and whose auth tokens hold the OAuth tokens; the run (or a test) registers it.
 */
package com.amazon.identity.auth.device.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class MAPAccountManager {
    public static final String ACCOUNT_TYPE = "com.amazon.identity.auth.device";

    private final Context mContext;

    public MAPAccountManager(Context context) {
        mContext = context;
    }

    /** The directed id of the registered account, or null when the device is not registered. */
    public String getAccount() {
        Account account = registered(mContext, null);
        return account == null ? null : account.name;
    }

    static Account registered(Context context, String directedId) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (directedId == null || directedId.equals(account.name)) {
                return account;
            }
        }
        return null;
    }
}
