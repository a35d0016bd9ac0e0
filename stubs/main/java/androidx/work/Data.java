/*
 * Stand-in for androidx.work.Data (WorkManager's AAR is not served here): the key-value input of a
 * work request.
 */
package androidx.work;

import java.util.HashMap;
import java.util.Map;

/**
 * Only boolean values can be put and read in this stub, unlike the public Data, which also holds
 * strings, numbers and arrays of them.
 */
public final class Data {
    static final Data EMPTY = new Builder().build();

    private final Map<String, Object> mValues;

    Data(Map<String, Object> values) {
        mValues = new HashMap<>(values);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Data && mValues.equals(((Data) o).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        return "Data " + mValues;
    }

    public static final class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        public Builder putBoolean(String key, boolean value) {
            mValues.put(key, value);
            return this;
        }

        public Data build() {
            return new Data(mValues);
        }
    }
}
