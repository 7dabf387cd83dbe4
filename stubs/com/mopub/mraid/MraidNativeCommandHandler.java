package com.mopub.mraid;

import android.content.Context;

/**
 * Stand-in for MoPub's MraidNativeCommandHandler (com.mopub ad SDK, not served): the native side of an
 * ad's commands. No ad SDK runs here, so a command does nothing.
 */
public class MraidNativeCommandHandler {

    /** Told when a command cannot be carried out. */
    public interface MraidCommandFailureListener {
    }

    /** Saving an ad's picture to the gallery: no ad SDK here, so nothing is downloaded or saved. */
    public void downloadImage(Context context, String uriString, MraidCommandFailureListener failureListener) {
    }
}
