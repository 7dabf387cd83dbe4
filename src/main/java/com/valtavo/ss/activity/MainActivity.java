package com.valtavo.ss.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.AdWaterfall;
import app.ads.interstitial.mopub.ApiHelper;
import app.api.model.SubscriptionPlan;
import app.api.model.SubscriptionPrefs;
import app.config.data.SubItem;
import app.config.data.VpnPrefs;
import app.config.model.ServerProfile;
import app.country.CountryItem;
import app.core.ApiUrls;
import app.core.AppExecutors;
import app.core.AppUtils;
import app.core.CountryFlagStore;
import app.core.DelayedHandler;
import app.core.IpAddressResponseHandler;
import app.core.IpCheckCallback;
import app.core.LatencyTester;
import app.core.NtpTimeSync;
import app.core.RateManager;
import app.core.ShareActionListener;
import app.core.ShareTargetAdapter;
import app.core.prefs.CommonPrefs;
import app.data.AppPrefs;
import app.data.ads.AdConfig;
import app.data.ads.AdGroup;
import app.data.ads.AdItem;
import app.data.ads.LocalizedAdPool;
import app.event.ErrorEvent;
import app.event.LogoutEvent;
import app.event.ReloadEvent;
import app.event.StopEvent;
import app.event.SubscriptionChangeEvent;
import app.event.TimeoutEvent;
import app.launcher.JsonUtils;
import app.listener.ItemListener;
import app.net.http.ApiRequest;
import app.net.http.ResponseCallback;
import app.ping.NetworkTask;
import app.ui.callbacks.CountryCallback;
import app.ui.callbacks.MainAnimatorListener;
import app.ui.callbacks.RewardAdListener;
import app.ui.callbacks.SelectionCallback;
import app.vpn.request.PurchaseVerifier;
import app.vpn.request.ServerConfigLoader;
import app.vpn.request.UpdateCheckCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.valtavo.core.service.VpnCoreService;
import com.valtavo.ss.fragment.GuideAppBypassSettingFragment;
import com.valtavo.ss.fragment.VerifySystemTimeFragment;
import com.valtavo.ss.fragment.dialogfragment.LogInFragment;
import com.valtavo.ss.fragment.dialogfragment.PaymentMethodFragment;
import com.valtavo.ss.fragment.dialogfragment.PersonalCenterFragment;
import com.valtavo.ss.fragment.dialogfragment.PromotionsFragment;
import com.valtavo.ss.fragment.dialogfragment.RequestGoodsFragment;
import com.valtavo.ss.fragment.dialogfragment.ShareAppFragment;
import com.valtavo.ss.fragment.dialogfragment.appbypasssetting.AppBypassSettingFragment;
import com.valtavo.ss.fragment.dialogfragment.getfreetimedialog.GetFreeTimeDialog;
import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;
import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationFragment;
import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationFragmentAdapter;
import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationViewPagerFragment;
import com.valtavo.ss.fragment.dialogfragment.subscribed.SubscribedFragment;
import com.valtavo.ss.receiver.MainReceiver;
import com.valtavo.ss.service.SyncPayedMsgService;
import com.valtavo.ss.view.UserNameTextView;
import com.valtavo.ss.view.connectbutton.ConnectButton;
import com.valtavo.ss.view.countdownview.FreeTimeCountdownView;

import free.vpn.siavpn.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import diagnosis.NetworkDiagnosis;
import net.peldatix.DiagnosisResults;
import net.peldatix.NetworkDiagnosisCallback;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher screen: the connect button, the server location, the free-time countdown and the
 * account header. It drives the VPN service through the service action keys and follows it through
 * the activity action keys that MainReceiver hands over.
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener, LatencyTester.PingListener {
    public static final int REQUEST_VPN_CONSENT = 1;
    /** AppUtils.shareViaBluetooth asks to enable Bluetooth with this request code. */
    public static final int REQUEST_ENABLE_BLUETOOTH = 10;
    /** Servers tried in a row before a connect attempt gives up. */
    public static final int MAX_RETRIES = 3;
    /**
     * A device clock further than this from the NTP servers' time is wrong: one minute, above the
     * lag of an NTP answer (up to NtpTimeSync's 10 s timeout).
     */
    public static final long MAX_CLOCK_OFFSET = 60 * 1000L;

    /**
     * Where the connect flow stands; retryCount counts the servers tried for the current choice.
     */
    public static class ConnectStateMachine {
        public int retryCount;
        public int state = 1;
        /** A reconnect waits for the running connection to stop (activity key 22). */
        public boolean reconnectPending;
    }

    public final ConnectStateMachine connectStateMachine = new ConnectStateMachine();
    public LocationFragment locationFragment;
    public ImageView regionIconView;
    public View feedbackIconView;
    public LottieAnimationView feedbackAnimationView;
    public ConnectButton connectButton;
    public UserNameTextView userNameTextView;
    public FreeTimeCountdownView countdownView;
    public MainReceiver receiver;
    public LatencyTester latencyTester;
    /** The rewarded ad of the "watch an ad" row. */
    public AdWaterfall rewardAd;
    /** The server of the current connection. */
    public static AdItem serverInfo;

    public final ShareActionListener shareListener = new ShareActionListener() {
        /**
         * The chosen share target started: the one-time share entry is used up.
         */
        @Override
        public void onConfirm() {
            AppPrefs.getInstance().putBoolean("c", true);
        }

        @Override
        public void onDismiss() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        connectButton = findViewById(R.id.connect_button);
        userNameTextView = findViewById(R.id.user_name_view);
        countdownView = findViewById(R.id.free_time_countdown_view);
        regionIconView = findViewById(R.id.region_icon_view);
        feedbackIconView = findViewById(R.id.feedback_button);
        feedbackAnimationView = findViewById(R.id.feedback_animation_view);

        connectButton.setRectButtonOnClickListener(this);
        connectButton.setRoundButtonOnClickListener(this);
        userNameTextView.setOnClickListener(this);
        countdownView.getTimeLayout.setOnClickListener(this);
        regionIconView.setOnClickListener(this);
        findViewById(R.id.region_button).setOnClickListener(this);
        feedbackIconView.setOnClickListener(this);
        findViewById(R.id.app_bypass_button).setOnClickListener(this);
        feedbackAnimationView.setAnimation("free_time_follow_tail_anim.json");
        feedbackAnimationView.addAnimatorListener(new MainAnimatorListener(this));

        latencyTester = new LatencyTester(this);
        receiver = new MainReceiver(this);
        registerReceiver(receiver, new IntentFilter("free.vpn.siavpn.action.activity"));
        EventBus.getDefault().register(this);

        showRegion();
        updateFreeTime();
        // The purchase sync and the free-time clock run beside the screen, ready before a connection.
        SyncPayedMsgService.launchSyncService(this);
        ServerConfigLoader.getServerConfig();
        CountryFlagStore.update();
        // The public IP (last_ip of the feedback form) and whether it is in mainland China.
        requestPage("/ip", new IpCheckCallback());
        requestPage("/ip-address", new IpAddressResponseHandler());
        // A running service answers with key 2 (connected) or 3 (not connected).
        JsonUtils.sendServiceAction(this, 1);
        ApiRequest versionRequest = new ApiRequest(ApiUrls.getApiV21Base() + "/version");
        versionRequest.listener = new UpdateCheckCallback(this);
        versionRequest.send();
        checkClock();

        if (CommonPrefs.getInstance().getBoolean("ap", true)) {
            SelectionFragment policy = new SelectionFragment();
            policy.setMessageRes(R.string.privacy_policy);
            policy.setYesTextRes(R.string.disagree);
            policy.setCancelTextRes(R.string.agree);
            policy.setListener(new SelectionCallback(this));
            policy.showDialog(getSupportFragmentManager());
        }
        if (!SubscriptionPrefs.isSubscriptionActive() && JsonUtils.getFreePrefs().getAll().isEmpty()) {
            GuideAppBypassSettingFragment guide = new GuideAppBypassSettingFragment();
            guide.setListener(this::showAppBypassSetting);
            guide.showIn(getSupportFragmentManager());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        latencyTester.cancel();
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rect_button) {
            if (connectStateMachine.state == 4) {
                setConnectState(2);
                JsonUtils.sendServiceAction(this, 40);
            } else {
                connectStateMachine.retryCount = 0;
                connectVpn();
            }
        } else if (id == R.id.round_button) {
            if (connectStateMachine.state == 4) {
                requestConnect();
            } else {
                latencyTester.cancel();
                setConnectState(2);
                JsonUtils.sendServiceAction(this, 12);
            }
        } else if (id == R.id.region_icon_view || id == R.id.region_button) {
            locationFragment = new LocationFragment();
            locationFragment.setLocationChoiceListener(new CountryCallback(this));
            locationFragment.showDialog(getSupportFragmentManager());
        } else if (id == R.id.log_in_button || id == R.id.log_in_button2) {
            if (JsonUtils.hasCredentials()) {
                new PersonalCenterFragment().showDialog(getSupportFragmentManager());
            } else {
                new LogInFragment().showDialog(getSupportFragmentManager());
            }
        } else if (id == R.id.feedback_button) {
            // The diagnosis the form sends (tr): the server of the connection, and the API host.
            AdItem server = serverInfo != null ? serverInfo : pickServer();
            ServerProfile profile = server == null ? null : ServerProfile.parse(server.url);
            diagnose(profile == null ? null : profile.address, true);
            diagnose(HttpUrl.parse(ApiUrls.getApiV2Base()).host(), false);
            JsonUtils.launchActivity(this, FeedbackActivity.class);
        } else if (id == R.id.app_bypass_button) {
            showAppBypassSetting();
        } else if (id == R.id.get_time_layout) {
            GetFreeTimeDialog dialog = new GetFreeTimeDialog();
            // A tapped row leaves the dialog, so a one-time reward is not taken twice from one list.
            dialog.setListener(code -> {
                dialog.dismiss();
                onGetFreeTime(code);
            });
            dialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Loads a page of the site for the callback, without the API's device parameters.
     */
    public static void requestPage(String path, ResponseCallback callback) {
        ApiRequest request = new ApiRequest(ApiUrls.getSiteUrl() + path);
        request.setWithAuth(false);
        request.listener = callback;
        request.send();
    }

    /**
     * Diagnoses the host in the background (DNS, TCP connect, traceroute); NetworkDiagnosisCallback
     * stores the main run under "b" and the other under "c". A run of the same kind still going is
     * not started again.
     */
    public static void diagnose(String host, boolean isMain) {
        AtomicBoolean running = isMain ? DiagnosisResults.mainRunning : DiagnosisResults.otherRunning;
        if (host == null || !running.compareAndSet(false, true)) {
            return;
        }
        DiagnosisResults.startTime.set(System.currentTimeMillis());
        new NetworkTask<String, Void, Void>() {
            @Override
            public Void doInBackground(String... hosts) {
                new NetworkDiagnosis(hosts[0], new NetworkDiagnosisCallback(isMain)).run();
                return null;
            }
        }.execute(host);
    }

    /**
     * Asks the next NTP server for the time off the main thread (syncWithNtp blocks, and its callers
     * set syncing); a clock that is off shows VerifySystemTimeFragment.
     */
    public void checkClock() {
        if (!NtpTimeSync.syncing.compareAndSet(false, true)) {
            return;
        }
        AppExecutors.Holder.instance.getNetworkPool().execute(() -> {
            NtpTimeSync.syncWithNtp();
            if (NtpTimeSync.getAverageOffset() > MAX_CLOCK_OFFSET) {
                DelayedHandler.getInstance().post(() -> new VerifySystemTimeFragment().showIn(getSupportFragmentManager()));
            }
        });
    }

    public void showAppBypassSetting() {
        AppBypassSettingFragment fragment = new AppBypassSettingFragment();
        fragment.setAutoSelect(SubscriptionPrefs.isSubscriptionActive());
        fragment.setListener(this::requestConnect);
        fragment.showDialog(getSupportFragmentManager());
    }

    /**
     * Codes of the "get more free time" rows.
     */
    public void onGetFreeTime(int code) {
        switch (code) {
            case 0:
                showSubscribedFragment();
                break;
            case 2:
                showPaymentMethod(SubscriptionPlan.findPlanById("7_days"));
                break;
            case 1:
                ShareAppFragment share = new ShareAppFragment();
                share.shareListener = shareListener;
                share.shareTargetListener = new ShareTargetAdapter(shareListener);
                share.showDialog(getSupportFragmentManager());
                break;
            case 3:
                if (JsonUtils.openUrl(this, "market://details?id=" + getPackageName())) {
                    AppPrefs.getInstance().putBoolean("a", true);
                    countdownView.addMinutes(240);
                }
                break;
            case 4:
                ApiHelper.logEvent("click_watch_ads");
                rewardAd = new AdWaterfall(this, new RewardAdListener(this));
                rewardAd.load();
                break;
            case 6:
                if (JsonUtils.openUrl(this, ApiUrls.getSiteUrl() + "/questionnaire")) {
                    AppPrefs.getInstance().putBoolean("g", true);
                    countdownView.addMinutes(60);
                }
                break;
        }
    }

    public void showSubscribedFragment() {
        SubscribedFragment fragment = new SubscribedFragment();
        fragment.setListener(this::showPaymentMethod);
        fragment.showDialog(getSupportFragmentManager());
    }

    public void showPaymentMethod(SubscriptionPlan plan) {
        if (plan == null) {
            return;
        }
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        fragment.setGoods(plan);
        fragment.setListener(new ItemListener() {
            @Override
            public void onUpdated(SubscriptionPlan plan) {
                PayInWebActivity.start(MainActivity.this, plan);
            }

            @Override
            public void onRemoved(SubscriptionPlan plan) {
            }

            @Override
            public void onLoaded(SubscriptionPlan plan) {
                RequestGoodsFragment request = new RequestGoodsFragment();
                request.setListener(new GoodsCallback(MainActivity.this, plan));
                request.showDialog(getSupportFragmentManager());
            }
        });
        fragment.showDialog(getSupportFragmentManager());
    }

    /**
     * Connects to the current choice again; a running connection is stopped first.
     */
    public void requestConnect() {
        if (connectStateMachine.state == 1) {
            connectVpn();
        } else {
            latencyTester.cancel();
            connectStateMachine.reconnectPending = true;
            setConnectState(5);
            JsonUtils.sendServiceAction(this, 40);
        }
    }

    /**
     * Picks a server of the chosen region, stores its core configuration and the per-app choice for
     * the service, asks for VPN consent and starts the core.
     */
    public void connectVpn() {
        showRegion();
        setConnectState(5);
        AdItem server = pickServer();
        ServerProfile profile = server == null ? null : ServerProfile.parse(server.url);
        if (profile == null) {
            AppUtils.showToast(R.string.try_again_later);
            setConnectState(1);
            return;
        }
        serverInfo = server;
        JsonUtils.normalizeHostFields(profile);
        SubItem config = profile.configType == 1 ? JsonUtils.buildSsConfig(profile) : JsonUtils.buildV2rayConfig(profile);
        VpnPrefs.setCoreConfig(config.content);
        storeAppChoice();
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, REQUEST_VPN_CONSENT);
        } else {
            startCore();
        }
    }

    /**
     * A server of the selected country and city, avoiding the one that just failed.
     */
    public AdItem pickServer() {
        AdConfig config = AdConfig.parse(ServerConfigLoader.getServerConfig());
        String region = JsonUtils.getSelectedRegion();
        LocalizedAdPool pool = config.getGroup(region);
        if (pool == null) {
            return null;
        }
        AdGroup group = pool.getGroup(JsonUtils.getServerRegion(region));
        String failedId = connectStateMachine.retryCount > 0 && serverInfo != null ? serverInfo.id : null;
        return group == null ? null : group.pickAd(failedId, true);
    }

    /**
     * The per-app choice for the tunnel: subscribers keep the apps they switched off out of the VPN,
     * free users send only the apps they switched on through it.
     */
    public void storeAppChoice() {
        boolean subscribed = SubscriptionPrefs.isSubscriptionActive();
        SharedPreferences prefs = subscribed ? JsonUtils.getProxyPrefs() : JsonUtils.getFreePrefs();
        Set<String> packages = new HashSet<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (Boolean.valueOf(!subscribed).equals(entry.getValue())) {
                packages.add(entry.getKey());
            }
        }
        VpnPrefs.instance.putString("d", JsonUtils.toJson(packages));
        VpnPrefs.instance.putBoolean("e", subscribed);
    }

    public void startCore() {
        if (VpnCoreService.isServiceRunning(this)) {
            JsonUtils.sendServiceAction(this, 11);
        } else {
            VpnCoreService.startService(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VPN_CONSENT) {
            if (resultCode == RESULT_OK) {
                startCore();
            } else {
                setConnectState(1);
            }
        } else if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            AppUtils.shareApkViaBluetooth(this, getSupportFragmentManager(), shareListener);
        }
    }

    public void setConnectState(int state) {
        // A session runs while the button shows connected: entering state 4 starts its record and
        // leaving it (stopping, reconnecting, or stopped from the notification) ends it.
        if (state != connectStateMachine.state && (state == 4 || connectStateMachine.state == 4)) {
            RateManager.recordEvent(state == 4 ? 4 : 2);
        }
        connectStateMachine.state = state;
        connectButton.setState(state);
        updateFreeTime();
    }

    /**
     * Key 20: the core runs. The connection counts once traffic passes through it.
     */
    public void onCoreStarted() {
        setConnectState(6);
        latencyTester.cancel();
        latencyTester.running = true;
        int generation = latencyTester.generation;
        for (int i = 0; i < latencyTester.maxFailures; i++) {
            AppExecutors.Holder.instance.getNetworkPool().execute(() -> latencyTester.ping(generation));
        }
    }

    @Override
    public void onResult(LatencyTester tester, boolean success, String message, int failCount) {
        if (success) {
            connectStateMachine.retryCount = 0;
            setConnectState(4);
            // Key 32 starts the free-time clock.
            JsonUtils.sendServiceAction(this, 32);
        } else {
            resetConnection();
        }
    }

    /**
     * Key 21, or a failed connectivity test: the next server is tried, up to MAX_RETRIES in a row.
     */
    public void resetConnection() {
        connectStateMachine.retryCount++;
        if (connectStateMachine.retryCount < MAX_RETRIES) {
            requestConnect();
        } else {
            connectStateMachine.retryCount = 0;
            setConnectState(2);
            JsonUtils.sendServiceAction(this, 40);
            feedbackAnimationView.playAnimation();
        }
    }

    /**
     * Key 22: the service stopped.
     */
    public void onStateIdle() {
        if (connectStateMachine.reconnectPending) {
            connectStateMachine.reconnectPending = false;
            connectVpn();
        } else if (connectStateMachine.state != 5) {
            setConnectState(1);
        }
    }

    /**
     * Key 23: the free time ran out or the subscription lapsed, and the service stops.
     */
    public void showFailedState() {
        latencyTester.cancel();
        setConnectState(2);
        if (countdownView.isTimeUp()) {
            onClick(countdownView.getTimeLayout);
        }
    }

    public AdItem getServerInfo() {
        return serverInfo != null ? serverInfo : new AdItem();
    }

    public void updateCountdown(long seconds) {
        countdownView.setLeftTime(seconds);
    }

    public void updateFreeTime() {
        countdownView.setVisibility(SubscriptionPrefs.isSubscriptionActive() ? View.GONE : View.VISIBLE);
    }

    /** A country the app bundles no flag for shows the server's flag, as its location row does. */
    public void showRegion() {
        CountryItem region = JsonUtils.getRegionMap().get(JsonUtils.getSelectedRegion());
        (region != null ? region : CountryItem.load(JsonUtils.getSelectedRegion())).loadFlag(regionIconView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeoutEvent event) {
        showSubscribedFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadEvent event) {
        showSubscribedFragment();
    }

    /**
     * A payment on the site went through: its order is checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent event) {
        PurchaseVerifier.verifyOrderWithRetry(null, null, 0, this);
    }

    /**
     * A new server list: the region icon and the pages of an open location list show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StopEvent event) {
        showRegion();
        if (locationFragment != null && locationFragment.isAdded()) {
            for (Fragment page : locationFragment.getChildFragmentManager().getFragments()) {
                RecyclerView list = page instanceof LocationViewPagerFragment ? ((LocationViewPagerFragment) page).recyclerView : null;
                if (list != null && list.getAdapter() != null) {
                    ((LocationFragmentAdapter) list.getAdapter()).reload();
                }
            }
        }
    }

    /** The subscription watch: the free-time countdown shows only without a subscription. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscriptionChangeEvent event) {
        updateFreeTime();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        PromotionsFragment.showIfNeeded(getSupportFragmentManager());
    }

    /** The rewarded ad loaded: it plays. */
    public static void showRewardAd(MainActivity activity) {
        activity.rewardAd.show();
    }

    public static void notifyAdNotReady(MainActivity activity) {
        AppUtils.showToast(R.string.ad_not_ready);
    }

    /**
     * The ad was watched to its end: 180 minutes more, and today's ads (at most 5 a day, the
     * "watch an ad" row counts them) get its time.
     */
    public static void startRewardTimer(MainActivity activity) {
        StringBuilder ids = new StringBuilder();
        for (long id : AppPrefs.getIdList()) {
            ids.append(id).append(',');
        }
        AppPrefs.setIdList(ids.append(System.currentTimeMillis()).toString());
        activity.countdownView.addMinutes(180);
    }

    /** The ad was closed before its end: no reward. */
    public static void showWatchRewardHint(MainActivity activity) {
        AppUtils.showToast(R.string.watch_the_whole_ad);
    }
}
