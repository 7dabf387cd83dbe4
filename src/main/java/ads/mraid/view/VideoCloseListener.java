/*
 * Click listener that forwards every click to onFinish of the listener the video controller
 * returns at that moment.
 */
package ads.mraid.view;

import android.view.View;

import com.mopub.mraid.MraidVideoViewController;

public class VideoCloseListener implements View.OnClickListener {
    public final MraidVideoViewController controller;

    public VideoCloseListener(MraidVideoViewController controller) {
        this.controller = controller;
    }

    /**
     * Each click calls onFinish on the object that controller.getBaseVideoViewControllerListener() returns.
     */
    public void onClick(View v) {
        // The listener is fetched again on each click rather than stored when this object is
        // built.
        this.controller.getBaseVideoViewControllerListener().onFinish();
    }
}
