package com.mopub.mraid;

import com.mopub.mobileads.BaseVideoViewController;

/**
 * Stand-in for MoPub's MraidVideoViewController (com.mopub ad SDK, not served): the controller of an
 * ad's full-screen video.
 */
public class MraidVideoViewController extends BaseVideoViewController {
    public MraidVideoViewController(BaseVideoViewControllerListener baseVideoViewControllerListener) {
        super(baseVideoViewControllerListener);
    }
}
