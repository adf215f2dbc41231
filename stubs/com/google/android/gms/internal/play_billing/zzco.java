// Stand-in for the billing library's immutable list.
package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.List;

public final class zzco {
    private zzco() {
    }

    /** An empty list. */
    public static <E> List<E> zzl() {
        return Collections.emptyList();
    }
}
