/*
 * Holds permission name strings as constants so code can refer to them without repeating the
 * literals.
 */
package com.amazon.ssmsys;

public final class Manifest {

    public static final class permission {
        public static final String SSM_NETWORK_ADVISOR_PERMISSION = "com.amazon.ssm.permission.SSM_NETWORK_ADVISOR_PERMISSION";

        public static final String SSM_CONTENT_PROVIDER_READING = "com.amazon.ssm.permission.SSM_CONTENT_PROVIDER_READING";
    }
}
