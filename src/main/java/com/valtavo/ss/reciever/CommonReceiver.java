package com.valtavo.ss.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by SyncPayedMsgService for free.vpn.siavpn.action.service. Every key sent on that
 * action is handled by VpnCoreReceiver in the same process, so there is nothing left for it to do.
 */
public class CommonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
