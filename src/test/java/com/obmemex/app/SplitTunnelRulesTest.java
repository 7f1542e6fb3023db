package com.obmemex.app;

import static org.junit.Assert.assertEquals;

import com.obmemex.app.SplitTunnelRules.Mode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SplitTunnelRulesTest {
    private final List<String> calls = new ArrayList<>();
    private final Set<String> installed = Set.of("own", "chat", "mail");
    private final SplitTunnelRules.Sink sink = new SplitTunnelRules.Sink() {
        @Override
        public boolean allow(String packageName) {
            calls.add("allow " + packageName);
            return installed.contains(packageName);
        }

        @Override
        public boolean disallow(String packageName) {
            calls.add("disallow " + packageName);
            return installed.contains(packageName);
        }
    };

    private Mode apply(boolean allowListMode, String... apps) {
        return SplitTunnelRules.INSTANCE.apply(sink, "own", List.of(apps), allowListMode);
    }

    @Test
    public void allowListAllowsEachTargetOnceAndNeverTheOwnPackage() {
        assertEquals(Mode.ALLOWED, apply(true, "chat", " ", "own", "chat", "gone"));
        assertEquals(List.of("allow chat", "allow gone"), calls);
    }

    @Test
    public void allowListWithNoInstalledTargetIsMissing() {
        assertEquals(Mode.ALLOWED_APPS_MISSING, apply(true, "gone"));
        assertEquals(Mode.ALLOWED_APPS_MISSING, apply(true, "own"));
        assertEquals(List.of("allow gone"), calls);
    }

    @Test
    public void disallowListExcludesTheOwnPackageAndEachTargetOnce() {
        assertEquals(Mode.DISALLOWED, apply(false, "mail", "", "own", "mail", "gone"));
        assertEquals(List.of("disallow own", "disallow mail", "disallow gone"), calls);
    }

    @Test
    public void withoutTargetsOnlyTheOwnPackageIsExcluded() {
        assertEquals(Mode.NONE, apply(true, " "));
        assertEquals(Mode.NONE, apply(true));
        assertEquals(Mode.NONE, apply(false, "own", ""));
        assertEquals(List.of("disallow own", "disallow own", "disallow own"), calls);
    }
}
