package com.valtavo.ss.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.data.ads.AdItem;

import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationFragment;

import free.vpn.siavpn.R;

/**
 * The launcher screen.
 */
public class MainActivity extends BaseMainActivity {

    /**
     * Where the connect flow stands; retryCount counts the attempts at the current server.
     */
    public static class ConnectStateMachine {
        public int retryCount;
    }

    public final ConnectStateMachine connectStateMachine = new ConnectStateMachine();
    public LocationFragment locationFragment;
    public ImageView regionIconView;
    public View feedbackIconView;
    public View feedbackAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }

    public void showSubscribedFragment() {
    }

    public void requestConnect() {
    }

    public void connectVpn() {
    }

    public void setConnectState(int state) {
    }

    public void onDisconnected() {
    }

    public void resetConnection() {
    }

    public void onStateIdle() {
    }

    public void showFailedState() {
    }

    public AdItem getServerInfo() {
        return null;
    }

    public void updateCountdown(long seconds) {
    }

    public static void showWatchRewardHintFor(MainActivity activity) {
    }

    public static void notifyAdNotReady(MainActivity activity) {
    }

    public static void startRewardTimer(MainActivity activity) {
    }

    public static void showWatchRewardHint(MainActivity activity) {
    }
}
