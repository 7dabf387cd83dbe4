/*
 * Drives the log-in, header and session-end flows against the stub API server, checking stored
 * prefs, the header text, toasts and the requests the app sent. Each test seeds accounts or
 * purchases on the server before the app acts. Each test then starts with launchMain or
 * launchAndLogIn, and requested counts only the requests made since that test began.
 */
package com.valtavo.ss.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.api.model.SubscriptionPrefs;
import app.data.ReferrerDetails;
import app.vpn.request.PurchaseVerifier;

import com.android.billingclient.api.Purchase;
import com.valtavo.ss.fragment.dialogfragment.LogInFragment;
import com.valtavo.ss.fragment.dialogfragment.ModifyPasswordFragment;
import com.valtavo.ss.fragment.dialogfragment.PersonalCenterFragment;

import free.vpn.siavpn.R;

import java.net.URL;

import org.junit.Test;

public class LogInTest extends AccountTestBase {

    @Test
    public void logInStoresTheAccountAndChecksTheOrders() throws Exception {
        server.addAccount("j10@login.test", "secret12");
        launchAndLogIn("j10@login.test", "secret12");
        // Key "k" holds the logged-in e-mail and "g" is set on success; the session-end test
        // expects both to be null after log-out.
        assertEquals("j10@login.test", pref("k"));
        assertNotNull(pref("g"));
        assertEquals("j10@login.test", headerText());
        // The credentials travel in the query string, with @ encoded as %40. The order-verify POST
        // comes from the order check that logIn waits for.
        assertTrue(requested("POST /api/v2.1/user/login?email=j10%40login.test&password=secret12"));
        assertTrue(requested("POST /api/v2.1/order-verify"));
    }

    @Test
    public void headerShowsLogInTheStoreLineOrTheAccount() throws Exception {
        activity = launchMain();
        assertEquals("Log in", headerText());
        // The order has to exist on the server before the verifier runs; the test waits until the
        // subscription reads as active before relaunching.
        server.addPurchase("j19-token", "subscription_month");
        // The sync service, after the store's signature check, hands the purchase over (key 57).
        PurchaseVerifier.verifyPurchaseInfo(new ReferrerDetails(
                new Purchase("{\"productId\":\"subscription_month\",\"purchaseToken\":\"j19-token\"}", "")), activity);
        waitFor("store order", SubscriptionPrefs::isSubscriptionActive);
        // The relaunch rebuilds the header, which after a store order shows the store layout with
        // its own log-in button instead of the plain "Log in" text.
        activity = launchMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_layout).getVisibility());
        activity.findViewById(R.id.log_in_button2).performClick();
        idle();
        assertNotNull(shown(LogInFragment.class));

        server.addAccount("j19@header.test", "secret12");
        // Logging in on top of the store order switches the header to the account's e-mail, and
        // tapping it then opens the personal center instead of the log-in dialog.
        launchAndLogIn("j19@header.test", "secret12");
        assertEquals("j19@header.test", headerText());
        tapHeader();
        assertNotNull(shown(PersonalCenterFragment.class));
    }

    @Test
    public void logInChecksItsFieldsBeforeSending() throws Exception {
        activity = launchMain();
        tapHeader();
        LogInFragment logIn = shown(LogInFragment.class);
        // Three inputs are rejected before sending. An empty e-mail and a 33-character address
        // both get the invalid-e-mail toast, and a five-character password gets the combination
        // message. The last assertion confirms that no request carried that address.
        type(logIn, R.id.email_edit_text, "");
        type(logIn, R.id.password_edit_text, "secret12");
        tap(logIn, R.id.log_in_button);
        assertEquals(activity.getString(R.string.please_enter_vaild_email), toast());
        type(logIn, R.id.email_edit_text, "a-very-long-address-of-33@chars.x");
        tap(logIn, R.id.log_in_button);
        assertEquals(activity.getString(R.string.please_enter_vaild_email), toast());
        type(logIn, R.id.email_edit_text, "rules@login.test");
        type(logIn, R.id.password_edit_text, "12345");
        tap(logIn, R.id.log_in_button);
        assertEquals(activity.getString(R.string.email_and_password_not_combination), toast());
        assertFalse(requested("email=rules%40login.test"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.addAccount("j43@wrong.test", "secret12");
        activity = launchMain();
        tapHeader();
        LogInFragment logIn = shown(LogInFragment.class);
        type(logIn, R.id.email_edit_text, "j43@wrong.test");
        type(logIn, R.id.password_edit_text, "secret13");
        tap(logIn, R.id.log_in_button);
        // The toast carries the server's own wording; no account is stored and the dialog stays
        // open for another try.
        waitFor("server reply", () -> "email or password incorrect".equals(toast()));
        assertNull(pref("k"));
        assertNotNull(shown(LogInFragment.class));
    }

    @Test
    public void endedSessionLogsOutAndOtherFailuresAskToRetry() throws Exception {
        server.addAccount("j43@ended.test", "secret12");
        launchAndLogIn("j43@ended.test", "secret12");
        tapHeader();
        tap(shown(PersonalCenterFragment.class), R.id.change_password_button);
        // A password reset asked for elsewhere ends the session on the server.
        new URL(server.baseUrl + "/api/v2.1/user/forget-password?email=j43%40ended.test").openStream().close();
        // Submitting the password change then meets the ended session. The app logs out: prefs are
        // cleared, the identity-invalid toast shows, the header resets, and the personal center
        // closes.
        ModifyPasswordFragment password = shown(ModifyPasswordFragment.class);
        type(password, R.id.original_pwd_edit_text, "secret12");
        type(password, R.id.new_pwd_edit_text, "newpass12");
        type(password, R.id.repeat_pwd_edit_text, "newpass12");
        tap(password, R.id.submit_button);
        waitFor("log-out", () -> pref("k") == null);
        // Waiting on the pref alone is not enough, so idle lets the queued main-thread work run
        // before the UI assertions.
        idle();
        assertEquals(activity.getString(R.string.identity_invalid), toast());
        assertNull(pref("g"));
        assertEquals("Log in", headerText());
        assertNull(shown(PersonalCenterFragment.class));

        // With the API base set to a local port with no listener, the next log-in cannot reach a
        // server and must end in the try-again toast rather than a server message.
        System.setProperty("siavpn.api.base", "http://127.0.0.1:9");
        tapHeader();
        LogInFragment logIn = shown(LogInFragment.class);
        type(logIn, R.id.email_edit_text, "j43@ended.test");
        type(logIn, R.id.password_edit_text, "secret12");
        tap(logIn, R.id.log_in_button);
        waitFor("failure", () -> activity.getString(R.string.try_again_later).equals(toast()));
    }
}
