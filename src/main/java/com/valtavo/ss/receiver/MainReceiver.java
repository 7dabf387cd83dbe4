/*
 * Routes broadcasts to the activity it was built with: onReceive ignores intents that have no
 * action, reads an int "key" extra and maps each known key to one activity call, an EventBus post
 * or a static field update. The activity is held through a SoftReference, so once that reference
 * is cleared every broadcast is dropped. Keys that match no case do nothing, and that includes the
 * default 0 for a missing extra.
 */
package com.valtavo.ss.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.data.ReferrerDetails;
import app.data.ads.AdItem;
import app.event.ConnectEvent;
import app.event.ErrorEvent;
import app.core.RateManager;
import app.vpn.request.PurchaseVerifier;
import app.config.data.TrafficStats;
import app.launcher.JsonUtils;

import com.valtavo.ss.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class MainReceiver extends BroadcastReceiver {
    public SoftReference<MainActivity> activityRef;

    public MainReceiver(MainActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        MainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        int key = intent.getIntExtra("key", 0);
        switch (key) {
            case 2: {
                activity.setConnectState(4);
                break;
            }
            case 20: {
                activity.onCoreStarted();
                break;
            }
            case 21: {
                activity.resetConnection();
                break;
            }
            case 22: {
                activity.onStateIdle();
                break;
            }
            case 23: {
                activity.showFailedState();
                break;
            }
            case 30: {
                Serializable message = intent.getSerializableExtra("content");
                if (message == null) {
                    break;
                }
                // Copies the received traffic stats and the current server item's id into static
                // RateManager fields, and decodeFields runs before id is read. A null content
                // extra leaves both fields as they were.
                TrafficStats stats = (TrafficStats) message;
                AdItem item = activity.getServerInfo();
                item.decodeFields();
                RateManager.totalBytes = stats.bytesReceived;
                RateManager.packageName = item.id;
                break;
            }
            case 41: {
                activity.requestConnect();
                break;
            }
            case 3: {
                // Key 3 sets connect state 6 before asking the activity to connect.
                activity.setConnectState(6);
                activity.connectVpn();
                break;
            }
            case 51: {
                // Key 51 carries a long, the same key and extra that SyncPayedMsgService sends
                // with its countdown value on each tick; a missing extra reads as 0.
                activity.updateCountdown( intent.getLongExtra("content", 0));
                break;
            }
            case 53: {
                // Re-posts the serialized content unchanged, so EventBus subscribers receive it by
                // its own runtime type.
                EventBus.getDefault().post(intent.getSerializableExtra("content"));
                break;
            }
            case 58: {
                EventBus.getDefault().post(new ConnectEvent());
                break;
            }
            case 57: {
                Serializable message = intent.getSerializableExtra("content");
                if (message != null) {
                    // Only non-null content is cast to ReferrerDetails and verified together with
                    // the live activity.
                    PurchaseVerifier.verifyPurchaseInfo( (ReferrerDetails) message, activity);
                }
                break;
            }
            case 10000: {
                String message = intent.getStringExtra("content");
                // Logs the content string under the "credit_card" label, then posts an ErrorEvent.
                JsonUtils.logPurchase(message, "credit_card");
                EventBus.getDefault().post(new ErrorEvent());
                break;
            }
        }
    }
}
