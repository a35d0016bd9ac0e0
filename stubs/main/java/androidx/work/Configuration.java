/*
 * Stand-in for androidx.work.Configuration (WorkManager's AAR is not served here): the settings an
 * application hands WorkManager through Configuration.Provider; only the minimum logging level.
 */
package androidx.work;

import android.util.Log;

public final class Configuration {
    final int mMinimumLoggingLevel;

    Configuration(Builder builder) {
        mMinimumLoggingLevel = builder.mMinimumLoggingLevel;
    }

    public interface Provider {
        Configuration getWorkManagerConfiguration();
    }

    public static final class Builder {
        int mMinimumLoggingLevel = Log.INFO;

        public Builder setMinimumLoggingLevel(int loggingLevel) {
            mMinimumLoggingLevel = loggingLevel;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
