// Stand-in for the device SDK's marker annotation: it marks the members of a public SDK surface
// (IWifi711Data) and carries no behaviour.
package com.amazon.fireos.sdk.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface FireOsSdk {
}
