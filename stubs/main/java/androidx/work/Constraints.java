/*
 * Stand-in for androidx.work.Constraints (WorkManager's AAR is not served here): what the device
 * must offer before a work runs.
 */
package androidx.work;

/**
 * Holds only network type and device idle; WorkManager's Constraints also carries charging,
 * battery and storage requirements.
 */
public final class Constraints {
    static final Constraints NONE = new Builder().build();

    final NetworkType mRequiredNetworkType;
    final boolean mRequiresDeviceIdle;

    Constraints(Builder builder) {
        mRequiredNetworkType = builder.mRequiredNetworkType;
        mRequiresDeviceIdle = builder.mRequiresDeviceIdle;
    }

    public NetworkType getRequiredNetworkType() {
        return mRequiredNetworkType;
    }

    public boolean requiresDeviceIdle() {
        return mRequiresDeviceIdle;
    }

    public static final class Builder {
        NetworkType mRequiredNetworkType = NetworkType.NOT_REQUIRED;
        boolean mRequiresDeviceIdle;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            mRequiredNetworkType = networkType;
            return this;
        }

        public Builder setRequiresDeviceIdle(boolean requiresDeviceIdle) {
            mRequiresDeviceIdle = requiresDeviceIdle;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
