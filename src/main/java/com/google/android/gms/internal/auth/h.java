package com.google.android.gms.internal.auth;

import java.util.Collections;
import java.util.List;

public final class h {
    private h() {
    }

    // A list of one element.
    public static <T> List<T> r(T element) {
        return Collections.singletonList(element);
    }
}
