/*
 * Holds the client key and client builder for a Play services API and builds content-provider
 * URIs. Static initializers run in textual order, so the static block checks both constants after
 * they are assigned.
 */
package com.google.android.gms.phenotype;

import androidx.core.util.Preconditions;

import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.phenotype.zze;

public final class Phenotype {
    public static final Api.ClientKey<zze> CLIENT_KEY = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder<zze, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new zzl();

    static {
        Preconditions.checkNotNull(CLIENT_BUILDER, "Cannot construct an Api with a null ClientBuilder");
        Preconditions.checkNotNull(CLIENT_KEY, "Cannot construct an Api with a null ClientKey");
    }

    public static Uri getContentProviderUri(String name) {
        // Uri.encode makes the name a single path segment; for example "a b/c" becomes
        // "a%20b%2Fc".
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(name));
    }
}
