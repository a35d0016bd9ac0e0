/*
 * Stand-in for the identity service's (MAP) token management: the tokens of the registered account
 * are the auth tokens of its Android account (see MAPAccountManager), by token type; a missing
 * account or token fails with MAPCallbackErrorException.
 */
package com.amazon.identity.auth.device.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

public class TokenManagement {
    private final Context mContext;

    public TokenManagement(Context context) {
        mContext = context;
    }

    public MAPFuture<Bundle> getToken(String directedId, String tokenType, Bundle options,
            Callback callback) {
        Account account = directedId == null ? null : MAPAccountManager.registered(mContext, directedId);
        String token = account == null ? null : AccountManager.get(mContext).peekAuthToken(account, tokenType);
        return MAPFuture.answer(token, callback);
    }
}
