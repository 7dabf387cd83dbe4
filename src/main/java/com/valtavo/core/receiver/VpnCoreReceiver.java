/*
 * Broadcast receiver that routes an integer "key" extra to actions on a VpnCoreService held
 * through a SoftReference. Key 1 answers with activity action 2 when the service reports running
 * and VPN permission is already granted, otherwise 3. Keys 11 and 12 start and stop the VPN, 32
 * posts CodeEvent(4) on the default EventBus, and 40 stops the service. Key 41 relays action 41
 * and launches the service class if it is not running. A missing key reads as 0, and it and any
 * other unlisted key do nothing.
 */
package com.valtavo.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import app.event.CodeEvent;
import app.launcher.JsonUtils;

import com.valtavo.core.service.VpnCoreService;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;

public class VpnCoreReceiver extends BroadcastReceiver {
    /**
     * The SoftReference does not keep the service alive; once it is cleared, onReceive returns
     * early for every intent, including key 41, which itself uses only the context.
     */
    public SoftReference<VpnCoreService> serviceRef;

    public VpnCoreReceiver(VpnCoreService service){
        serviceRef = new SoftReference<VpnCoreService>(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VpnCoreService service = serviceRef.get();
        // Starts true so that either failed check in case 1 leads to action 3.
        boolean noPermission = true;

        if (intent == null || service == null){
            return;
        }

        int key = intent.getIntExtra("key",0);
        switch (key){
            case 1:
                // Short-circuit: prepare runs only when the service reports running;
                // VpnService.prepare returns null when the app already holds VPN consent.
                if (service.getTrustPoint().getIsRunning() && VpnService.prepare(service) == null){
                    noPermission = false;
                }

                if (noPermission){
                    JsonUtils.sendActivityAction(service,3,null);
                }else{
                    JsonUtils.sendActivityAction(service,2,null);
                }
                break;
            case 11:
                service.startVpn();
                break;
            case 12:
                service.stopVpn(false);
                break;
            case 32:
                EventBus.getDefault().post(new CodeEvent(4));
                break;
            case 40:
                VpnCoreService.stopService(service);
                break;
            case 41:
                // Action 41 is sent before the running check, so it goes out whether or not the
                // service then has to be started.
                JsonUtils.sendActivityAction(context, 41,null);
                // Start the service if it is not running
                if (!VpnCoreService.isServiceRunning(context)) {
                    JsonUtils.startServiceClass(context, JsonUtils.serviceClass);
                }
                break;
        }

    }
}
