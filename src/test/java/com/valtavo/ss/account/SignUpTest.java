/*
 * Drives the sign-up, forgot-password and address-binding flows through their dialogs against the
 * test server. codeSentTo holds the shared start. It launches the main screen, opens log-in, moves
 * to sign-up, submits an address and continues past the verify-e-mail notice, returning the code
 * dialog once the server has mailed a code. The tests read that code back with server.lastCodeFor
 * and fill the dialog. They then check toasts, the "k" pref, the header and the exact query
 * strings the server received, and show that field checks and refusals stop the flow before the
 * register request.
 */
package com.valtavo.ss.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.prefs.CommonPrefs;

import com.valtavo.ss.fragment.dialogfragment.CheckAvailableEmailFragment;
import com.valtavo.ss.fragment.dialogfragment.CheckVerificationCodeFragment;
import com.valtavo.ss.fragment.dialogfragment.ForgetPasswordFragment;
import com.valtavo.ss.fragment.dialogfragment.OkFragment;
import com.valtavo.ss.fragment.dialogfragment.LogInFragment;
import com.valtavo.ss.fragment.dialogfragment.SignUpFragment;
import com.valtavo.ss.fragment.dialogfragment.VerifyEmailFragment;

import free.vpn.siavpn.R;

import org.junit.Test;

public class SignUpTest extends AccountTestBase {

    @Test
    public void signUpWithTheMailedCodeLogsIn() throws Exception {
        // codeSentTo leaves the code dialog open, with a code already mailed for this address.
        CheckVerificationCodeFragment check = codeSentTo("j11@signup.test");
        type(check, R.id.verification_code_edit_text, server.lastCodeFor("j11@signup.test"));
        type(check, R.id.pwd_edit_text, "secret12");
        type(check, R.id.confirm_pwd_edit_text, "secret12");
        tap(check, R.id.sign_up_button);
        waitFor("sign-up", () -> shown(CheckVerificationCodeFragment.class) == null);
        assertEquals(activity.getString(R.string.registration_success), toast());
        assertEquals("j11@signup.test", pref("k"));
        // The register call carries the URL-encoded e-mail (@ becomes %40), then the password and
        // confirmation, then the code. The literal stops at "code=" because the code's value
        // varies.
        assertTrue(requested("/user/verify-register?email=j11%40signup.test&password=secret12&c_password=secret12&code="));
        // On success both sign-up dialogs are closed and the user is logged in, with the address
        // in the header.
        assertNull(shown(SignUpFragment.class));
        assertEquals("j11@signup.test", headerText());
    }

    @Test
    public void forgotPasswordMailsANewOneToLogInWith() throws Exception {
        server.addAccount("j12@forgot.test", "oldpass1");
        activity = launchMain();
        tapHeader();
        LogInFragment logIn = shown(LogInFragment.class);
        type(logIn, R.id.email_edit_text, "j12@forgot.test");
        tap(logIn, R.id.forgot_password_button);
        // The forgot dialog submits the address already typed into log-in, sent as the query
        // parameter of a GET.
        tap(shown(ForgetPasswordFragment.class), R.id.submit_button);
        waitFor("verify e-mail", () -> shown(VerifyEmailFragment.class) != null);
        assertTrue(requested("GET /api/v2.1/user/forget-password?email=j12%40forgot.test"));
        // Continuing from the notice returns to log-in with the address still filled in.
        tap(shown(VerifyEmailFragment.class), R.id.continue_button);
        assertEquals("j12@forgot.test", text(shown(LogInFragment.class), R.id.email_edit_text));
        // The server mails a new password as the address's last code; logging in with it proves
        // the reset worked.
        logIn("j12@forgot.test", server.lastCodeFor("j12@forgot.test"));
        assertEquals("j12@forgot.test", pref("k"));
    }

    @Test
    public void placeholderAccountBindsARealEmail() throws Exception {
        server.addAccount("j13@mail.example", "secret12");
        launchAndLogIn("j13@mail.example", "secret12");
        // Logging in with this account opens the bind dialog by itself, with no tap.
        waitFor("bind dialog", () -> shown(CheckAvailableEmailFragment.class) != null);
        CheckAvailableEmailFragment bind = shown(CheckAvailableEmailFragment.class);
        type(bind, R.id.email_edit_text, "j13@real.test");
        tap(bind, R.id.send_email_button);
        waitFor("code sent", () -> server.lastCodeFor("j13@real.test") != null);
        // The code existing on the server does not mean the app has handled the reply, so the test
        // also waits for the success toast before typing.
        waitFor("sent", () -> activity.getString(R.string.email_send_successfully).equals(toast()));
        type(bind, R.id.verification_code_edit_text, server.lastCodeFor("j13@real.test"));
        type(bind, R.id.pwd_edit_text, "newpass12");
        type(bind, R.id.confirm_pwd_edit_text, "newpass12");
        tap(bind, R.id.submit_button);
        waitFor("bound", () -> shown(OkFragment.class) != null);
        assertEquals("j13@real.test", pref("k"));
        assertEquals("j13@real.test", headerText());
        // Binding reuses verify-register, adding old_email and is_check_email=1 before the new
        // address.
        assertTrue(requested("/user/verify-register?old_email=j13%40mail.example&is_check_email=1&email=j13%40real.test"));
    }

    /**
     * The first code is mailed here, which starts the resend timer that
     * codeIsResentOnlyAfterAMinute tests.
     */
    CheckVerificationCodeFragment codeSentTo(String email) throws InterruptedException {
        activity = launchMain();
        tapHeader();
        tap(shown(LogInFragment.class), R.id.sign_up_button);
        SignUpFragment signUp = shown(SignUpFragment.class);
        type(signUp, R.id.email_edit_text, email);
        tap(signUp, R.id.confirm_button);
        waitFor("verify e-mail", () -> shown(VerifyEmailFragment.class) != null);
        tap(shown(VerifyEmailFragment.class), R.id.continue_button);
        return shown(CheckVerificationCodeFragment.class);
    }

    @Test
    public void codeIsResentOnlyAfterAMinute() throws Exception {
        CheckVerificationCodeFragment check = codeSentTo("resend@signup.test");
        String first = server.lastCodeFor("resend@signup.test");
        tap(check, R.id.resend_email_button);
        // A resend straight after the first code is refused with a countdown. The pattern accepts
        // 10 to 60 seconds left, through ([1-5][0-9]|60).
        assertTrue(toast(), toast().matches("E-mails are sent too often. Please wait ([1-5][0-9]|60) seconds."));
        // A minute passes (the app reads the wall clock, which the looper's clock does not move).
        CommonPrefs.getInstance().putLong("ag", CommonPrefs.getInstance().getLong("ag", 0) - 60000);
        // After the stored "ag" time is moved back 60000 ms, the same tap is allowed.
        tap(check, R.id.resend_email_button);
        waitFor("resent", () -> activity.getString(R.string.email_resend_successfully).equals(toast()));
        // The first code is refused once a new one has been sent, so a resend replaces the code
        // rather than adding one. The refusal text comes from the server.
        type(check, R.id.verification_code_edit_text, first);
        type(check, R.id.pwd_edit_text, "secret12");
        type(check, R.id.confirm_pwd_edit_text, "secret12");
        tap(check, R.id.sign_up_button);
        waitFor("refused", () -> "verification code incorrect".equals(toast()));
        type(check, R.id.verification_code_edit_text, server.lastCodeFor("resend@signup.test"));
        tap(check, R.id.sign_up_button);
        waitFor("signed up", () -> shown(CheckVerificationCodeFragment.class) == null);
        assertEquals("resend@signup.test", pref("k"));
    }

    @Test
    public void signUpChecksItsFields() throws Exception {
        // Checks run in order, each tap stopping at the first failure: an empty code fails the
        // format, then "12345" is one character short, then the two passwords differ only in case.
        CheckVerificationCodeFragment check = codeSentTo("rules@signup.test");
        tap(check, R.id.sign_up_button);
        assertEquals(activity.getString(R.string.please_entere_the_correct_verification_code_format), toast());
        type(check, R.id.verification_code_edit_text, "123456");
        type(check, R.id.pwd_edit_text, "12345");
        tap(check, R.id.sign_up_button);
        assertEquals("The password must have 6 to 20 characters.", toast());
        type(check, R.id.pwd_edit_text, "secret12");
        type(check, R.id.confirm_pwd_edit_text, "Secret12");
        tap(check, R.id.sign_up_button);
        assertEquals(activity.getString(R.string.inconsistent_passoword_entered_twice), toast());
        // The match includes this address, so it can only find a register request for this
        // sign-up, and none is sent.
        assertFalse(requested("verify-register?email=rules%40signup.test"));
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        server.addAccount("taken@signup.test", "secret12");
        activity = launchMain();
        tapHeader();
        tap(shown(LogInFragment.class), R.id.sign_up_button);
        SignUpFragment signUp = shown(SignUpFragment.class);
        type(signUp, R.id.email_edit_text, "taken@signup.test");
        tap(signUp, R.id.confirm_button);
        // The server refuses the taken address at the first step, so the verify notice never
        // opens.
        waitFor("refused", () -> "email already registered".equals(toast()));
        assertNull(shown(VerifyEmailFragment.class));
    }
}
