/*
 * Tests drive the feedback form as a user would. Each test launches the main screen, opens the
 * form with its Feedback button, fills or edits its views, and taps Submit. It then reads either
 * the form fields the test server recorded or the newest toast. One test checks every submitted
 * field and the refusal of a second form. Another walks the validation messages in the order the
 * form raises them. A third points the API base at a port with nothing behind it.
 */
package com.valtavo.ss.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.RateManager;
import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;

import com.valtavo.ss.activity.FeedbackActivity;
import com.valtavo.ss.activity.MainActivity;

import free.vpn.siavpn.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J32: the Feedback button opens the form; a filled form reaches the server with the diagnostics, and
 * a second one within ten minutes is refused.
 */
public class FeedbackTest extends FeedbackTestBase {

    @Test
    public void filledFormReachesServerOnceInTenMinutes() throws Exception {
        MainActivity main = launchMain();
        // The public IP must be stored first, since the sent last_ip is asserted to be 127.0.0.1.
        waitFor("the public IP", () -> CommonPrefs.getInstance().getString("h", null) != null);
        // The rate file's JSON goes out as avg_speed, and the file is deleted once it is sent.
        JsonUtils.writeFile("[{\"ip\":\"us-newyork-1\"}]", RateManager.getRateFile());

        FeedbackActivity form = openFeedback(main);
        fill(form);
        Map<String, List<String>> sent = submit(form);

        // Type 2 and net_type 1 come from the speed option and the Wi-Fi box that fill picks; the
        // checks test gets type 1 and net_type 4 from its other choices.
        assertEquals("2", field(sent, "type"));
        assertEquals("Pages load slowly", field(sent, "desc"));
        // fill types " Germany " with spaces, and the area is sent trimmed.
        assertEquals("Germany", field(sent, "area"));
        assertEquals("Frankfurt", field(sent, "line"));
        assertEquals("1", field(sent, "net_type"));
        assertEquals("user@mail.example", field(sent, "email"));
        // The speed option needs no site list, so that field goes out empty.
        assertEquals("", field(sent, "sites_apps_list"));
        assertEquals("[{\"ip\":\"us-newyork-1\"}]", field(sent, "avg_speed"));
        assertFalse(RateManager.getRateFile().exists());
        assertEquals("127.0.0.1", field(sent, "last_ip"));
        assertEquals("0", field(sent, "payment_type"));
        assertEquals(2, sent.get("tr").size());
        assertTrue(form.isFinishing());

        // Counting the forms before the second try lets the assert below prove that nothing new
        // arrived.
        int count = server.feedback().size();
        FeedbackActivity again = openFeedback(main);
        fill(again);
        // This clicks directly rather than calling submit, which would wait for a form that never
        // reaches the server.
        again.findViewById(R.id.submit_button).performClick();
        idle();
        assertEquals(form.getString(R.string.just_gave_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(count, server.feedback().size());
        assertFalse(again.isFinishing());
    }

    @Test
    public void formChecksShowTheirMessages() throws Exception {
        FeedbackActivity form = openFeedback(launchMain());
        int count = server.feedback().size();
        // The checks fire in this order, so each step fixes one field and the next tap reveals the
        // next message.
        expect(form, R.string.please_choose_something);
        form.findViewById(R.id.option_can_not_access_apps_button).performClick();
        expect(form, R.string.please_enter_a_list_of_sites_or_apps_that_are_not_accessible);
        type(form, R.id.sits_apps_list_edit_text, "mail app");
        expect(form, R.string.write_description_tip);
        // 501 characters are refused and 500 pass, so the description limit is 500.
        type(form, R.id.description_edit_text, "x".repeat(501));
        expect(form, R.string.feedback_input_word_too_many);
        type(form, R.id.description_edit_text, "x".repeat(500));
        expect(form, R.string.please_choose_a_wifi_or_data);
        form.findViewById(R.id.data_check_box).performClick();
        // A country of only spaces counts as empty.
        type(form, R.id.country_edit_text, "   ");
        expect(form, R.string.write_coutnry_tip);
        type(form, R.id.country_edit_text, "Germany");
        type(form, R.id.line_edit_text, "y".repeat(101));
        expect(form, R.string.you_filled_in_too_much_please_streamline);
        type(form, R.id.line_edit_text, "Frankfurt");
        // The email is one character over the max_length_email resource.
        type(form, R.id.email_edit_text, "e".repeat(form.getResources().getInteger(R.integer.max_length_email) + 1));
        expect(form, R.string.feedback_email_address_is_to_long);
        assertEquals(count, server.feedback().size());

        type(form, R.id.email_edit_text, "user@mail.example");
        Map<String, List<String>> sent = submit(form);
        assertEquals("1", field(sent, "type"));
        assertEquals("mail app", field(sent, "sites_apps_list"));
        // The data box, not Wi-Fi, gives net_type 4.
        assertEquals("4", field(sent, "net_type"));
    }

    @Test
    public void unreachableServerLeavesFormOpen() throws Exception {
        FeedbackActivity form = openFeedback(launchMain());
        fill(form);
        // The base is changed after the form opened, so only the submit goes to the unreachable
        // address.
        System.setProperty("siavpn.api.base", "http://127.0.0.1:9");
        form.findViewById(R.id.submit_button).performClick();
        waitFor("the failure toast", () -> form.getString(R.string.try_again_later).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // The failed send leaves the long "ad" pref at its default 0.
        assertEquals(0L, CommonPrefs.getInstance().getLong("ad", 0L));
    }

    /**
     * Taps Submit and asserts that the newest toast is that message, with no idling in between.
     */
    private static void expect(FeedbackActivity form, int message) {
        form.findViewById(R.id.submit_button).performClick();
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
