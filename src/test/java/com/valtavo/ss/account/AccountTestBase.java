package com.valtavo.ss.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.prefs.CommonPrefs;
import app.vpn.request.PurchaseVerifier;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.LogInFragment;
import com.valtavo.ss.testing.AppTestBase;

import free.vpn.siavpn.R;

import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/**
 * What a user does on the account screens: find the dialog on top, type into its fields, tap its
 * buttons.
 */
public abstract class AccountTestBase extends AppTestBase {
    public MainActivity activity;
    /** The server lives for the whole test run: requests before this test's start are not its own. */
    public int firstRequest;

    @Before
    public void markRequests() {
        firstRequest = server.requests().size();
    }

    /** The dialog of that type the user sees (the last one shown), or null. */
    public <T extends Fragment> T shown(Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    public static void type(Fragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    public static void tap(Fragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    public void tapHeader() {
        activity.findViewById(R.id.log_in_button).performClick();
        idle();
    }

    public String headerText() {
        return ((TextView) activity.findViewById(R.id.user_name_text_view)).getText().toString();
    }

    public static String text(Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String pref(String key) {
        return CommonPrefs.getInstance().getString(key, null);
    }

    /** Launches the app and logs in through the header's log-in dialog. */
    public void launchAndLogIn(String email, String password) throws InterruptedException {
        activity = launchMain();
        tapHeader();
        logIn(email, password);
    }

    /** Logs in through the log-in dialog on screen, then lets the order check run. */
    public void logIn(String email, String password) throws InterruptedException {
        LogInFragment logIn = shown(LogInFragment.class);
        type(logIn, R.id.email_edit_text, email);
        type(logIn, R.id.password_edit_text, password);
        tap(logIn, R.id.log_in_button);
        waitFor("log-in", () -> shown(LogInFragment.class) == null);
        waitFor("order check", () -> !PurchaseVerifier.inProgress.get());
    }

    /** Whether this test's app sent a request whose "METHOD path?query" holds the text. */
    public boolean requested(String pathAndQuery) {
        List<String> requests = server.requests();
        for (String r : requests.subList(firstRequest, requests.size())) {
            if (r.contains(pathAndQuery)) {
                return true;
            }
        }
        return false;
    }

    public static boolean visible(Fragment dialog, int id) {
        return dialog.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
