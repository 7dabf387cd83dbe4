/*
 * Drives the account's personal-centre dialog end to end against the test server. Each test seeds
 * an account on the server, sometimes with an on-site payment, and logs in through the UI. It then
 * opens the centre with openPersonalCenter, taps its buttons and checks views, prefs, toasts and
 * the request lines the server saw. openPersonalCenter has to follow a log-in, because it taps the
 * header and waits for the order load to end. The tests cover the subscription card, a failed load
 * and its retry, unsubscribing, log-out with remember-me on and off, and changing e-mail and
 * password, including the client-side password rules.
 */
package com.valtavo.ss.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.api.model.SubscriptionPrefs;

import com.valtavo.ss.fragment.dialogfragment.LogInFragment;
import com.valtavo.ss.fragment.dialogfragment.ModifyEmailFragment;
import com.valtavo.ss.fragment.dialogfragment.ModifyPasswordFragment;
import com.valtavo.ss.fragment.dialogfragment.OkFragment;
import com.valtavo.ss.fragment.dialogfragment.PersonalCenterFragment;
import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

import free.vpn.siavpn.R;

import org.junit.Test;

public class PersonalCenterTest extends AccountTestBase {

    /**
     * Opens the centre from the header and returns only once the loading layout is hidden. Callers
     * therefore see either the loaded orders or the failure layout, never the spinner.
     */
    PersonalCenterFragment openPersonalCenter() throws InterruptedException {
        tapHeader();
        PersonalCenterFragment center = shown(PersonalCenterFragment.class);
        // The wait is for the spinner to go rather than for a card to appear. That lets the
        // failed-load test reuse this method, where loading ends in loaded_failed_layout instead.
        waitFor("orders", () -> !visible(center, R.id.loading_layout));
        return center;
    }

    @Test
    public void personalCentreShowsTheAccountsSubscription() throws Exception {
        server.addAccount("j14@center.test", "secret12");
        // A recurring product gives the subscription card a "1 Month" name, an "Expires on" line
        // and an unsubscribe button, and SubscriptionPrefs reports it active.
        server.payOnSite("j14@center.test", "subscription_month");
        launchAndLogIn("j14@center.test", "secret12");
        PersonalCenterFragment center = openPersonalCenter();
        assertEquals("j14@center.test", text(center, R.id.email_text_view));
        assertEquals("1 Month", text(center, R.id.subscribe_name_text_view));
        assertTrue(text(center, R.id.subscribe_due_time_text_view).startsWith("Expires on "));
        assertTrue(visible(center, R.id.unsubscribe_button_bg));
        assertTrue(SubscriptionPrefs.isSubscriptionActive());
    }

    @Test
    public void failedLoadIsRetriedAndShowsAnInAppOrder() throws Exception {
        server.addAccount("j14@retry.test", "secret12");
        launchAndLogIn("j14@retry.test", "secret12");
        // With the API base on loopback port 9, the order request cannot connect and the centre
        // lands on its failure layout. The base is put back before the retry, so the retried load
        // reaches the server.
        System.setProperty("siavpn.api.base", "http://127.0.0.1:9");
        PersonalCenterFragment center = openPersonalCenter();
        assertTrue(visible(center, R.id.loaded_failed_layout));
        System.setProperty("siavpn.api.base", server.baseUrl);
        // The payment is added only after the failed load, so the 7-day order can appear only
        // through the retry. This one-off product fills the in-app card, and the subscription card
        // stays hidden.
        server.payOnSite("j14@retry.test", "7_days");
        tap(center, R.id.retry_button);
        waitFor("orders", () -> visible(center, R.id.in_app_card_layout));
        assertEquals("7 day", text(center, R.id.in_app_name_text_view));
        assertFalse(visible(center, R.id.subscribe_card_layout));
    }

    @Test
    public void webSubscriptionIsUnsubscribed() throws Exception {
        server.addAccount("j16@unsub.test", "secret12");
        server.payOnSite("j16@unsub.test", "subscription_month");
        launchAndLogIn("j16@unsub.test", "secret12");
        PersonalCenterFragment center = openPersonalCenter();
        tap(center, R.id.unsubscribe_button_bg);
        // Unsubscribing asks for confirmation in a SelectionFragment; only its yes button goes on
        // to send the POST checked below.
        tap(shown(SelectionFragment.class), R.id.yes_button);
        waitFor("unsubscribed", () -> activity.getString(R.string.unsubscribe_successfully).equals(toast()));
        assertTrue(requested("POST /api/v2.1/order/unsubscribe"));
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        server.addAccount("j15@logout.test", "secret12");
        launchAndLogIn("j15@logout.test", "secret12");
        PersonalCenterFragment center = openPersonalCenter();
        // With no payment on the account, the subscription name reads "Get Premium".
        assertEquals("Get Premium", text(center, R.id.subscribe_name_text_view));
        // right_button1 opens the log-out confirmation; the yes button in the next dialog carries
        // it out.
        tap(center, R.id.right_button1);
        tap(shown(SelectionFragment.class), R.id.yes_button);
        // Log-out clears the "k" pref, which holds the logged-in e-mail as the other tests assert,
        // and it does so asynchronously. The test waits for that, then idle() runs the main-thread
        // work still queued, including the toast.
        waitFor("logged out", () -> pref("k") == null);
        idle();
        assertEquals(activity.getString(R.string.log_out), toast());
        // The "g" pref is cleared too; changeEmailAndPassword treats it as the session token.
        assertNull(pref("g"));
        assertNull(shown(PersonalCenterFragment.class));
        assertEquals("Log in", headerText());
        assertTrue(requested("/api/v2.1/user/logout"));
        // The log-in dialog then offers the remembered e-mail and password.
        tapHeader();
        LogInFragment logIn = shown(LogInFragment.class);
        assertEquals("j15@logout.test", text(logIn, R.id.email_edit_text));
        assertEquals("secret12", text(logIn, R.id.password_edit_text));
    }

    @Test
    public void changeEmailAndPassword() throws Exception {
        server.addAccount("j17@change.test", "secret12");
        launchAndLogIn("j17@change.test", "secret12");
        PersonalCenterFragment center = openPersonalCenter();
        tap(center, R.id.modify_email_button);
        ModifyEmailFragment modify = shown(ModifyEmailFragment.class);
        type(modify, R.id.original_pwd_edit_text, "secret12");
        type(modify, R.id.new_email_edit_text, "j17@changed.test");
        tap(modify, R.id.send_email_button);
        // Sending the code needs the current password and the new address. The server keeps the
        // last code per address, which is read back here as a user would read it from mail.
        waitFor("code sent", () -> server.lastCodeFor("j17@changed.test") != null);
        type(modify, R.id.verification_code_edit_text, server.lastCodeFor("j17@changed.test"));
        tap(modify, R.id.submit_button);
        waitFor("changed", () -> shown(OkFragment.class) != null);
        assertEquals("Your new e-mail is j17@changed.test", text(shown(OkFragment.class), R.id.tip_text_view));
        // A successful change refreshes the stored e-mail, the centre's e-mail view and the header
        // alike.
        assertEquals("j17@changed.test", pref("k"));
        assertEquals("j17@changed.test", text(center, R.id.email_text_view));
        assertEquals("j17@changed.test", headerText());

        // The token is kept so the test can show that the password change issues a new one.
        String token = pref("g");
        // shown finds the first dialog of a type, so the e-mail OkFragment is held here. The wait
        // below compares identity and passes only once a different OkFragment, the password one,
        // is shown.
        OkFragment emailChanged = shown(OkFragment.class);
        tap(center, R.id.change_password_button);
        ModifyPasswordFragment password = shown(ModifyPasswordFragment.class);
        type(password, R.id.original_pwd_edit_text, "secret12");
        type(password, R.id.new_pwd_edit_text, "newpass12");
        type(password, R.id.repeat_pwd_edit_text, "newpass12");
        tap(password, R.id.submit_button);
        waitFor("changed", () -> shown(OkFragment.class) != emailChanged);
        assertNotEquals(token, pref("g"));
        // Old, new and repeated passwords travel as query parameters of a POST; the literal fixes
        // their names and order.
        assertTrue(requested("POST /api/v2.1/user/profile-update?old_password=secret12&password=newpass12&c_password=newpass12"));
    }

    @Test
    public void newPasswordRules() throws Exception {
        server.addAccount("rules@password.test", "secret12");
        launchAndLogIn("rules@password.test", "secret12");
        tap(openPersonalCenter(), R.id.change_password_button);
        ModifyPasswordFragment password = shown(ModifyPasswordFragment.class);
        type(password, R.id.original_pwd_edit_text, "secret12");
        tap(password, R.id.submit_button);
        assertEquals(activity.getString(R.string.please_enter_a_new_pwd), toast());
        type(password, R.id.new_pwd_edit_text, "secret12");
        tap(password, R.id.submit_button);
        assertEquals(activity.getString(R.string.different_new_pwd), toast());
        type(password, R.id.new_pwd_edit_text, "short");
        tap(password, R.id.submit_button);
        // The repeat field is still empty here, so length is checked before the two new passwords
        // are compared.
        assertEquals("The password must have 6 to 20 characters.", toast());
        type(password, R.id.new_pwd_edit_text, "newpass12");
        type(password, R.id.repeat_pwd_edit_text, "newpass13");
        tap(password, R.id.submit_button);
        assertEquals(activity.getString(R.string.twice_new_pwd_inconsistent), toast());
        // None of the four refusals reaches the server: no request line contains profile-update.
        assertFalse(requested("profile-update"));
    }

    @Test
    public void rememberMeOffForgetsTheAccount() throws Exception {
        server.addAccount("remember@off.test", "secret12");
        activity = launchMain();
        tapHeader();
        LogInFragment logIn = shown(LogInFragment.class);
        // The box starts checked, which is why logOutEndsTheSession gets the credentials back, so
        // this one tap turns remember-me off before logging in.
        tap(logIn, R.id.remember_check_box);
        logIn("remember@off.test", "secret12");
        tap(openPersonalCenter(), R.id.right_button1);
        tap(shown(SelectionFragment.class), R.id.yes_button);
        waitFor("logged out", () -> pref("k") == null);
        tapHeader();
        logIn = shown(LogInFragment.class);
        // With remember-me off, log-out leaves both log-in fields empty.
        assertEquals("", text(logIn, R.id.email_edit_text));
        assertEquals("", text(logIn, R.id.password_edit_text));
    }
}
