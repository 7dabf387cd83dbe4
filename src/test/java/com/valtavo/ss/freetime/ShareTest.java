package com.valtavo.ss.freetime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.ss.activity.ShareWebActivity;
import com.valtavo.ss.fragment.dialogfragment.ShareAppFragment;
import com.valtavo.ss.fragment.dialogfragment.sharefragment.ShareFragment;

import free.vpn.siavpn.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sharing the app (J30) from "get more free time", and the invite page (J31).
 */
public class ShareTest extends FreeTimeTestBase {

    /** FileProvider keeps its paths from one test to the next; each test's app has its own cache folder. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Installs an app with a share activity for that type of content. */
    public ComponentName shareTarget(String packageName, String type) throws Exception {
        ComponentName target = new ComponentName(packageName, packageName + ".ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        return target;
    }

    /** Opens the share screen from its row. */
    public ShareAppFragment openShare() throws Exception {
        remoteConfig(true, false);
        launchMain();
        tapRow(R.string.share_the_app);
        return shown(ShareAppFragment.class);
    }

    /** Taps the first target of the share grid the screen shows; returns the intent it started. */
    public Intent chooseTarget(FragmentActivity screen) {
        RecyclerView grid = shown(ShareFragment.class, screen).getView().findViewById(R.id.recycler_view);
        grid.getChildAt(0).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** J30: "share with another app" lists the share targets; the chosen one gets the text, and the share row goes. */
    @Test
    public void shareWithAnotherAppOpensTheChosenApp() throws Exception {
        ComponentName messenger = shareTarget("com.example.messenger", "text/plain");
        openShare().getView().findViewById(R.id.using_other_app_button).performClick();
        idle();
        Intent sent = chooseTarget(activity);
        assertEquals(messenger, sent.getComponent());
        assertEquals(activity.getString(R.string.share_summary), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(openGetFreeTime().contains(activity.getString(R.string.share_the_app)));
    }

    /** J30: with Bluetooth off the app asks to turn it on, then hands its APK to the Bluetooth app. */
    @Test
    public void bluetoothShareSendsTheApk() throws Exception {
        ComponentName bluetooth = shareTarget("com.android.bluetooth", "*/*");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        openShare().getView().findViewById(R.id.using_bluetooth_button).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        idle();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(bluetooth, sent.getComponent());
        assertEquals(Uri.parse("content://free.vpn.siavpn.fileProvider/apk/my.apk"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(app.getCacheDir(), "apk/my.apk").isFile());
        assertFalse(openGetFreeTime().contains(activity.getString(R.string.share_the_app)));
    }

    /** Without the system Bluetooth app the APK goes to the share target the user picks. */
    @Test
    public void bluetoothShareWithoutTheSystemAppOffersTheTargets() throws Exception {
        ComponentName files = shareTarget("com.example.files", "*/*");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        openShare().getView().findViewById(R.id.using_bluetooth_button).performClick();
        idle();
        Intent sent = chooseTarget(activity);
        assertEquals(files, sent.getComponent());
        assertEquals(Uri.parse("content://free.vpn.siavpn.fileProvider/apk/my.apk"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** J31: the invite page opens from the share screen; its Share button shares the page's link. */
    @Test
    public void invitePageSharesItsLink() throws Exception {
        ComponentName messenger = shareTarget("com.example.messenger", "text/plain");
        openShare().getView().findViewById(R.id.invite_button).performClick();
        ShareWebActivity page = Robolectric.buildActivity(ShareWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals(server.baseUrl + "/invite?pkg_name=free.vpn.siavpn&app_ver_name=23&app_ver_code=23", url);

        // The page's script: its Share button calls the app's bridge with the link.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher share = Pattern.compile("android\\.jsCallShare\\('([^']*)'\\)").matcher(html);
        assertTrue(html, share.find());
        // Android calls a page's bridge on a thread of the WebView, not on the main thread.
        ShareWebActivity bridge = (ShareWebActivity) shadowOf(page.webView).getJavascriptInterface("android");
        Thread webViewThread = new Thread(() -> bridge.jsCallShare(share.group(1)));
        webViewThread.start();
        webViewThread.join();
        idle();
        Intent sent = chooseTarget(page);
        assertEquals(messenger, sent.getComponent());
        assertEquals(server.baseUrl + "/download?pkg_name=free.vpn.siavpn", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
