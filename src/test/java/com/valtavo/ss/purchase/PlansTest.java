/*
 * Posts a TimeoutEvent to open the plans screen, which requests the goods for country gb, the
 * country of the en-rGB locale this class runs under, and stores them under "as". After the screen
 * is dismissed, a second event shows the stored plans, and a price and a saving are read from the
 * list's second and third rows. Tapping the second row's plan opens the payment choice for the
 * monthly plan with both card and Google Pay buttons.
 */
package com.valtavo.ss.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.prefs.CommonPrefs;
import app.event.TimeoutEvent;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.PaymentMethodFragment;
import com.valtavo.ss.fragment.dialogfragment.subscribed.SubscribedFragment;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * J20: the plans screen lists the server's plans and a plan leads to the payment choice.
 */
@Config(qualifiers = "en-rGB")
public class PlansTest extends PurchaseTestBase {

    @Test
    public void plansFromServerShowAndLeadToPaymentChoice() throws Exception {
        MainActivity activity = launchMain();
        // A pro prompt asks for the plans: the built-in plans show while the server's are fetched.
        EventBus.getDefault().post(new TimeoutEvent());
        waitFor("GET /goods", () -> requests().stream().anyMatch(r -> r.startsWith("GET /api/v2.1/goods?country_name=gb&")));
        // Waiting for the stored plans makes sure the next screen can use the server's prices.
        waitFor("plans cached", () -> CommonPrefs.getInstance().getString("as", null) != null);
        fragment(activity, SubscribedFragment.class).dismiss();
        idle();

        // Next time the plans are those the server priced for the country.
        EventBus.getDefault().post(new TimeoutEvent());
        // The asserts follow a single idle, so the server's plans must come from the stored copy.
        idle();
        RecyclerView list = fragment(activity, SubscribedFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("£3.94", ((TextView) list.getChildAt(1).findViewById(R.id.price)).getText().toString());
        // The save text is built from the same string resource with 20 as its percent, so the test
        // holds whatever the locale's wording.
        assertEquals(activity.getString(R.string.save_percent, 20), ((TextView) list.getChildAt(2).findViewById(R.id.save)).getText().toString());

        list.getChildAt(1).findViewById(R.id.item_sku).performClick();
        idle();
        PaymentMethodFragment payment = fragment(activity, PaymentMethodFragment.class);
        assertNotNull(payment);
        assertEquals("subscription_month", payment.goods.gsId);
        assertEquals(View.VISIBLE, payment.getView().findViewById(R.id.credit_card_button).getVisibility());
        assertEquals(View.VISIBLE, payment.getView().findViewById(R.id.google_pay_button).getVisibility());
    }
}
