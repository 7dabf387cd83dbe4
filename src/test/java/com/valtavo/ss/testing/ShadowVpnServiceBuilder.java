package com.valtavo.ss.testing;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's VPN builder: addresses parsed on the JVM, establish gives a file as the tunnel. The
 * apps let into or kept out of the tunnel are checked as Android does and kept for tests to read.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The builder of the last tunnel established. */
    public static ShadowVpnServiceBuilder established;

    public final List<String> allowedApplications = new ArrayList<>();
    public final List<String> disallowedApplications = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    @Resetter
    public static void reset() {
        established = null;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws Exception {
        return addApplication(allowedApplications, disallowedApplications, packageName);
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws Exception {
        return addApplication(disallowedApplications, allowedApplications, packageName);
    }

    /** Android refuses a mix of allowed and disallowed apps and an app not installed. */
    private VpnService.Builder addApplication(List<String> list, List<String> other, String packageName)
            throws PackageManager.NameNotFoundException {
        if (!other.isEmpty()) {
            throw new UnsupportedOperationException("allowed and disallowed applications cannot be mixed");
        }
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        list.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws Exception {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws Exception {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        established = this;
        File tun = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tun0");
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }
}
