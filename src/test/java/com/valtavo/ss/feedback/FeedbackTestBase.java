package com.valtavo.ss.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valtavo.ss.activity.FeedbackActivity;
import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.testing.AppTestBase;

import free.vpn.siavpn.R;

import net.peldatix.DiagnosisResults;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the feedback form from the main screen's Feedback button and fills its views as a user does.
 */
public abstract class FeedbackTestBase extends AppTestBase {

    /** A run still pinging would store its result, and hold its flag, into the next test. */
    @After
    public void awaitDiagnosis() throws InterruptedException {
        waitFor("the diagnosis runs to end", () -> !DiagnosisResults.mainRunning.get() && !DiagnosisResults.otherRunning.get());
    }

    public FeedbackActivity openFeedback(MainActivity main) {
        main.findViewById(R.id.feedback_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    public static void type(FeedbackActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Reason "speed is too slow", Wi-Fi, and every text field filled. */
    public static void fill(FeedbackActivity form) {
        form.findViewById(R.id.option_speed_is_to_slow_button).performClick();
        type(form, R.id.description_edit_text, "Pages load slowly");
        form.findViewById(R.id.wifi_check_box).performClick();
        type(form, R.id.country_edit_text, " Germany ");
        type(form, R.id.line_edit_text, "Frankfurt");
        type(form, R.id.email_edit_text, "user@mail.example");
    }

    /** Submits and waits for the next form to reach the server; returns it. */
    public static Map<String, List<String>> submit(FeedbackActivity form) throws InterruptedException {
        int before = server.feedback().size();
        form.findViewById(R.id.submit_button).performClick();
        waitFor("the feedback form on the server", () -> server.feedback().size() > before);
        waitFor("the success toast", () -> form.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        return server.feedback().get(before);
    }

    public static String field(Map<String, List<String>> form, String name) {
        return form.get(name).get(0);
    }
}
