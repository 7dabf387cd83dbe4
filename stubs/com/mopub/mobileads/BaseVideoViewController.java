package com.mopub.mobileads;

/**
 * Stand-in for MoPub's BaseVideoViewController (com.mopub ad SDK, not served): a video player's
 * controller, which tells its listener when the player is done.
 */
public abstract class BaseVideoViewController {
    private final BaseVideoViewControllerListener baseVideoViewControllerListener;

    protected BaseVideoViewController(BaseVideoViewControllerListener baseVideoViewControllerListener) {
        this.baseVideoViewControllerListener = baseVideoViewControllerListener;
    }

    public BaseVideoViewControllerListener getBaseVideoViewControllerListener() {
        return baseVideoViewControllerListener;
    }

    public interface BaseVideoViewControllerListener {
        void onFinish();
    }
}
