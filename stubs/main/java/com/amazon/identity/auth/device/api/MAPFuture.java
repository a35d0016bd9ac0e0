/*
 * Stand-in for the identity service's (MAP) future: the answer of an attribute or token request.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public final class MAPFuture<T> {
    private final T mResult;
    private final Bundle mError;

    private MAPFuture(T result, Bundle error) {
        mResult = result;
        mError = error;
    }

    static MAPFuture<Bundle> answer(String value, Callback callback) {
        Bundle bundle = new Bundle();
        if (value == null) {
            bundle.putInt(MAPCallbackErrorException.ERROR_CODE_KEY, MAPCallbackErrorException.NOT_FOUND);
            bundle.putString(MAPCallbackErrorException.ERROR_MESSAGE_KEY, "not registered");
            if (callback != null) {
                callback.onError(bundle);
            }
            return new MAPFuture<>(null, bundle);
        }
        bundle.putString(CustomerAttributeStore.VALUE_KEY, value);
        if (callback != null) {
            callback.onSuccess(bundle);
        }
        return new MAPFuture<>(bundle, null);
    }

    public T get() throws MAPCallbackErrorException {
        if (mError != null) {
            throw new MAPCallbackErrorException(mError);
        }
        return mResult;
    }
}
