package com.valtavo.ss.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Process;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.model.LoginResponse;
import app.launcher.JsonUtils;

import com.android.billingclient.api.StoreAccount;
import com.valtavo.ss.testing.AppTestBase;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Before;

/**
 * What the purchase tests share: an empty store account, signing in, the process the code runs in.
 */
public abstract class PurchaseTestBase extends AppTestBase {

    private static int firstRequest;

    @Before
    public void setUp() throws Exception {
        StoreAccount.clear();
        firstRequest = server.requests().size();
    }

    /** The requests the server got in this test. */
    static List<String> requests() {
        List<String> all = server.requests();
        return all.subList(firstRequest, all.size());
    }

    /** The shown dialog of that class (the dialogs' tags don't survive their show()). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** Signs the account in as the log-in screen does: a session from the server, stored by the app. */
    static void logIn(String email) throws Exception {
        JsonUtils.updateCredentials(email, session(email));
    }

    /** A new account on the server and a session of it. */
    static String session(String email) throws Exception {
        server.addAccount(email, "secret1");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + "/api/v2.1/user/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("email=" + email + "&password=secret1").getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonUtils.parseJson(body, LoginResponse.class).token;
    }

    /**
     * Robolectric runs every process of the app in this one: the code that asks which process it is
     * in (the service process ":core" or the main one) is told this name.
     */
    void runAs(String suffix) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + suffix, Process.myPid(), null);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    /** Points the app at a local port where nothing listens. */
    static void serverDown() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("siavpn.api.base", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }
}
