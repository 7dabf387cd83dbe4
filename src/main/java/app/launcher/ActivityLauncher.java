package app.launcher;

import android.content.Context;

/**
 * When run, passes the stored context and action code to JsonUtils.sendAction with no extra data.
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
