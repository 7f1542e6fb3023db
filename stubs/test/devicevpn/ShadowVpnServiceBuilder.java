// Stand-in for the device's VPN interface, a Robolectric shadow (Robolectric's own Builder can't
// add apps or establish). It keeps what was set; establish() hands out one end of a pipe as the
// tun and keeps the other end, where a caller writes what the device's apps would send.
package devicevpn;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    // The builder that established last, its tun, and the device's end of that tun.
    public static ShadowVpnServiceBuilder last;
    public static ParcelFileDescriptor tun;
    public static ParcelFileDescriptor device;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowedApps = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    @Resetter
    public static void reset() {
        last = null;
        tun = null;
        device = null;
    }

    /**
     * Android's addAddress and addRoute reject a bad address or prefix length with
     * IllegalArgumentException; these stubs record any pair unchecked.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        addApplication(packageName, allowedApps, disallowedApps);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        addApplication(packageName, disallowedApps, allowedApps);
        return builder;
    }

    private static void addApplication(String packageName, List<String> list, List<String> other) throws PackageManager.NameNotFoundException {
        if (!other.isEmpty()) {
            throw new UnsupportedOperationException("allowed and disallowed applications can't be mixed");
        }
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        list.add(packageName);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Android's establish returns null unless the app is prepared as a VPN; this stub always
        // hands out a new pipe.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        last = this;
        tun = pipe[0];
        device = pipe[1];
        return tun;
    }
}
