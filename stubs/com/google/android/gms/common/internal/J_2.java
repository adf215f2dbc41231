// Stand-in for the Play services argument checks that TaggedTask calls; not served by any registry.
package com.google.android.gms.common.internal;

import android.text.TextUtils;

public final class J_2 {
    private J_2() {
    }

    /** Returns the string, or throws when it is null or empty. */
    public static String d(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    /** Returns the value, or throws when it is null. */
    public static <T> T g(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
