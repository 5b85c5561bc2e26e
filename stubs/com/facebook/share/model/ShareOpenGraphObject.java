// Stand-in for the Facebook SDK's Open Graph object (not served here): string properties.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only string properties, unlike the SDK's object, which also holds numbers, booleans,
 * photos and nested objects.
 */
public final class ShareOpenGraphObject {
    private final Map<String, String> values;

    private ShareOpenGraphObject(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public static final class Builder {
        private final Map<String, String> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(new HashMap<>(values));
        }
    }
}
