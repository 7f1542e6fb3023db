/*
 * Applies per-app split tunnelling to a Sink, either allowing only the listed packages or
 * disallowing them, and reports which mode took effect. The list is cleaned of blank entries, this
 * app's own package and duplicates, keeping first-seen order, before any Sink call.
 */
package com.obmemex.app;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.text.StringsKt;

import runtime.Checks;

public final class SplitTunnelRules {
    public static final SplitTunnelRules INSTANCE = new SplitTunnelRules();

    /**
     * Only the booleans returned by allow are counted; results from disallow are ignored.
     */
    public interface Sink {
        boolean allow(String packageName);

        boolean disallow(String packageName);
    }

    private SplitTunnelRules() {
    }

    public final SplitTunnelRules.Mode apply(SplitTunnelRules.Sink sink, String ownPackage, List<String> splitTunnelApps, boolean allowListMode) {
        Checks.checkParameterNotNull("sink", sink);
        Checks.checkParameterNotNull("ownPackage", ownPackage);
        Checks.checkParameterNotNull("splitTunnelApps", splitTunnelApps);

        ArrayList<String> targets = new ArrayList<>();
        for (String value : splitTunnelApps) {
            if (!StringsKt.isBlank(value) && !Checks.areEqual(value, ownPackage)) {
                targets.add(value);
            }
        }

        List<String> normalizedTargets = CollectionsKt.toList(new LinkedHashSet<>(targets));

        // The blank check runs on the raw list. A list holding only the own package therefore
        // counts as having targets, allows nothing, and returns ALLOWED_APPS_MISSING.
        if (allowListMode && !splitTunnelApps.isEmpty()) {
            boolean hasTargets = false;
            for (String value : splitTunnelApps) {
                if (!StringsKt.isBlank(value)) {
                    hasTargets = true;
                    break;
                }
            }

            if (hasTargets) {
                int allowed = 0;
                for (String value : normalizedTargets) {
                    if (sink.allow(value)) {
                        allowed++;
                    }
                }
                // One successful allow is enough: targets a and b, where only b is accepted, still
                // give ALLOWED.
                return allowed > 0 ? SplitTunnelRules.Mode.ALLOWED : SplitTunnelRules.Mode.ALLOWED_APPS_MISSING;
            }
        }

        // Reached in disallow mode, or in allow mode with no non-blank entry; on both paths the
        // own package is disallowed.
        sink.disallow(ownPackage);

        // Allow mode with an empty or all-blank list ends here as NONE, with only the own package
        // disallowed.
        if (allowListMode || normalizedTargets.isEmpty()) {
            return SplitTunnelRules.Mode.NONE;
        }

        for (String value : normalizedTargets) {
            sink.disallow(value);
        }

        return SplitTunnelRules.Mode.DISALLOWED;
    }

    public enum Mode {
        ALLOWED,
        DISALLOWED,
        NONE,
        ALLOWED_APPS_MISSING;

        /**
         * Built once from values(); getEntries hands out this same list on every call.
         */
        private static final EnumEntries<Mode> entries;

        static {
            Checks.checkParameterNotNull("entries", values());
            entries = EnumEntriesKt.enumEntries(values());
        }

        public static EnumEntries<Mode> getEntries() {
            return entries;
        }
    }
}
