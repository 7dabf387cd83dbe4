package app.launcher;

import android.content.Context;

/**
 * When run, sends the stored action code to the activity through JsonUtils.sendBroadcastAction, with no content.
 */
public final class ActivityLauncher implements Runnable {

    private final Context context;
    private final int action;

    @Override
    public final void run() {
        JsonUtils.sendBroadcastAction(this.context, "free.vpn.siavpn.action.activity", this.action, null);
    }

    public ActivityLauncher(Context context, int action) {
        this.context = context;
        this.action = action;
    }
}
