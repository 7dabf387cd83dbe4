/*
 * Drives the main screen through three prompts: the privacy policy at first start, the upgrade
 * button inside the app bypass settings, and the manage-space entry of the manifest. Each test
 * starts activities itself and reads what is shown through fragment(), with idle() after each
 * click so that the fragment transactions are done before the check. The policy test needs its
 * three starts in this order, since each start sees the choice the one before it kept.
 */
package com.valtavo.ss.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.activity.ManageSpaceActivity;
import com.valtavo.ss.fragment.dialogfragment.appbypasssetting.AppBypassSettingFragment;
import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;
import com.valtavo.ss.fragment.dialogfragment.subscribed.SubscribedFragment;

import free.vpn.siavpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J41 the privacy policy asked at the first start, J40 the upgrade prompts, J42 the manage-space screen.
 */
public class MainScreenPromptsTest extends StartupTestBase {

    @Test
    public void policyChoiceIsKept() throws Exception {
        MainActivity first = start();
        SelectionFragment policy = fragment(first, SelectionFragment.class);
        // The selection dialog shows the privacy policy text on a first start.
        assertEquals(first.getString(R.string.privacy_policy),
                ((TextView) policy.getView().findViewById(R.id.msg_text_view)).getText().toString());
        // This button ends the app: the activity is finishing, and the next start asks again.
        policy.getView().findViewById(R.id.yes_button).performClick();
        idle();
        assertTrue(first.isFinishing());

        // Refused: asked again at the next start, where the user agrees.
        MainActivity second = start();
        // The other button closes the dialog and keeps the activity running.
        fragment(second, SelectionFragment.class).getView().findViewById(R.id.my_cancel_button).performClick();
        idle();
        assertFalse(second.isFinishing());
        assertNull(fragment(second, SelectionFragment.class));

        // A third start shows no dialog, so the choice made on the second start has been kept.
        assertNull(fragment(start(), SelectionFragment.class));
    }

    @Test
    public void upgradePromptOpensThePlans() throws Exception {
        MainActivity activity = launchMain();
        // The upgrade button lives inside the app bypass settings dialog, so that dialog is opened
        // first.
        activity.findViewById(R.id.app_bypass_button).performClick();
        idle();
        View allowMore = fragment(activity, AppBypassSettingFragment.class).getView().findViewById(R.id.allow_more_button);
        assertEquals(View.VISIBLE, allowMore.getVisibility());
        allowMore.performClick();
        idle();
        // The button leads to the plans dialog.
        assertNotNull(fragment(activity, SubscribedFragment.class));
    }

    @Test
    public void manageSpaceClosesAtOnce() {
        // The manifest must name this activity as the manage-space screen, and the intent below is
        // built from that entry, as the system would build it.
        assertEquals(ManageSpaceActivity.class.getName(), app.getApplicationInfo().manageSpaceActivityName);
        Intent manage = new Intent().setClassName(app, app.getApplicationInfo().manageSpaceActivityName);
        // setup() runs the whole start, and the activity has finished by its end.
        assertTrue(Robolectric.buildActivity(ManageSpaceActivity.class, manage).setup().get().isFinishing());
    }

    /** A start from the launcher, as the user taps the app's icon. */
    MainActivity start() {
        // A launcher intent rather than a bare one, so that the start runs as it would from the
        // icon.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }
}
