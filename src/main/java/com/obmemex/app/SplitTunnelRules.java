package com.obmemex.app;

import A2.i_2;

import E2.a_2;
import E2.b_2;

import L2.h;

import S2.l_2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class SplitTunnelRules {
    public static final SplitTunnelRules INSTANCE = new SplitTunnelRules();

    public interface Sink {
        boolean allow(String packageName);

        boolean disallow(String packageName);
    }

    private SplitTunnelRules() {
    }

    /**
     * Blank entries and ownPackage are dropped, and duplicates are removed while keeping the first
     * order. In allow-list mode with any non-blank entry, only the targets are allowed and
     * ownPackage is not disallowed. That path returns ALLOWED if the sink accepted at least one
     * target, else ALLOWED_APPS_MISSING, which includes a list holding only ownPackage. Otherwise
     * ownPackage is always excluded.
     */
    public final SplitTunnelRules.Mode apply(SplitTunnelRules.Sink sink, String ownPackage, List<String> splitTunnelApps, boolean allowListMode) {
        h.e("sink", sink);
        h.e("ownPackage", ownPackage);
        h.e("splitTunnelApps", splitTunnelApps);

        ArrayList<String> targets = new ArrayList<>();
        for (String value : splitTunnelApps) {
            if (!l_2.Y(value) && !h.a(value, ownPackage)) {
                targets.add(value);
            }
        }

        List<String> normalizedTargets = i_2.c0(new LinkedHashSet<>(targets));

        if (allowListMode && !splitTunnelApps.isEmpty()) {
            boolean hasTargets = false;
            for (String value : splitTunnelApps) {
                if (!l_2.Y(value)) {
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
                return allowed > 0 ? SplitTunnelRules.Mode.ALLOWED : SplitTunnelRules.Mode.ALLOWED_APPS_MISSING;
            }
        }

        sink.disallow(ownPackage);

        if (allowListMode || normalizedTargets.isEmpty()) {
            return SplitTunnelRules.Mode.NONE;
        }

        // The sink's return values are ignored here, so DISALLOWED is returned even if none of the
        // calls succeeded.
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

        private static final a_2 entries;

        static {
            h.e("entries", values());
            entries = new b_2(values());
        }

        public static a_2 getEntries() {
            return entries;
        }
    }
}
