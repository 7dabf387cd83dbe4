package net.grandcentrix.tray.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

/**
 * Stand-in for Tray's TrayContract (net.grandcentrix.tray:tray, not served): where Tray's provider is
 * reached.
 */
public class TrayContract {

    /**
     * The authority the app's manifest gives TrayContentProvider, as the package manager reports it.
     * Throws when the manifest does not register the provider.
     */
    @NonNull
    public static String getAuthority(@NonNull Context context) {
        try {
            return context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, TrayContentProvider.class), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not find the provider authority: "
                    + TrayContentProvider.class.getName() + " is not registered in the manifest", e);
        }
    }
}
