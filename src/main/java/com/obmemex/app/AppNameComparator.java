/*
 * Sorts the appName/packageName maps built for the installed-apps call by their appName string.
 */
package com.obmemex.app;

import java.util.Comparator;
import java.util.Map;

// Orders app entries by "appName", with null names first.
public final class AppNameComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        String firstName = (String) ((Map) first).get("appName");
        String secondName = (String) ((Map) second).get("appName");
        // Reference equality catches two nulls before compareTo runs. compareTo is case-sensitive,
        // so "Zoom" sorts before "apple".
        return firstName == secondName ? 0 : firstName == null ? -1 : secondName == null ? 1 : firstName.compareTo(secondName);
    }
}
