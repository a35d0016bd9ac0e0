/*
 * Stand-in for the identity service's (MAP) customer attribute store: the attributes of the
 * registered account are the user data of its Android account (see MAPAccountManager); a missing
 * account or attribute fails with MAPCallbackErrorException.
 */
package com.amazon.identity.auth.device.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

public class CustomerAttributeStore {
    static final String VALUE_KEY = "value_key";

    private final Context mContext;

    private CustomerAttributeStore(Context context) {
        mContext = context;
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return new CustomerAttributeStore(context.getApplicationContext());
    }

    public MAPFuture<Bundle> getAttribute(String directedId, String key, Callback callback) {
        Account account = directedId == null ? null : MAPAccountManager.registered(mContext, directedId);
        String value = account == null ? null : AccountManager.get(mContext).getUserData(account, key);
        return MAPFuture.answer(value, callback);
    }

    public static String getValueOrAttributeDefault(Bundle bundle) {
        return bundle.getString(VALUE_KEY);
    }
}
