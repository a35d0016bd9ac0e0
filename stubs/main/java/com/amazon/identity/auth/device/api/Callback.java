/*
 * Stand-in for the identity service's (MAP) callback of an asynchronous request.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle error);
}
