package com.valtavo.ss.location;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.SubscriptionPrefs;
import app.core.ApiUrls;
import app.launcher.JsonUtils;
import app.net.http.ApiRequest;
import app.vpn.core.util.LoginListener;
import app.vpn.request.PurchaseVerifier;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationViewPagerFragment;
import com.valtavo.ss.testing.AppTestBase;
import com.valtavo.ss.utils.ui.TabPagerAdapter;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The location list opened from the main screen as a user does, on a screen tall enough to show
 * every row, with real pictures.
 */
@Config(qualifiers = "h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LocationTestBase extends AppTestBase {

    @After
    public void restoreServers() {
        server.defaultServers();
    }

    /** Taps the region icon; returns the tab titles the list shows. */
    public List<String> openLocations(MainActivity main) {
        main.findViewById(R.id.region_icon_view).performClick();
        idle();
        List<String> titles = new ArrayList<>();
        if (main.locationFragment.magicIndicator.getVisibility() == View.VISIBLE) {
            texts(main.locationFragment.magicIndicator, titles);
        }
        return titles;
    }

    /** The page of the tab shown now. */
    public LocationViewPagerFragment page(MainActivity main) {
        return (LocationViewPagerFragment) ((TabPagerAdapter<?>) main.locationFragment.viewPager.getAdapter())
                .getItem(main.locationFragment.viewPager.getCurrentItem());
    }

    /** The rows the current page shows once loaded, each as its visible texts joined by "|". */
    public List<String> rows(MainActivity main) throws InterruptedException {
        RecyclerView list = page(main).recyclerView;
        waitFor("the rows", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            if (!texts.isEmpty()) {
                rows.add(String.join("|", texts));
            }
        }
        return rows;
    }

    /** The view of the first row (or of a view in it) whose visible text is the given one. */
    public View find(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the current page that shows the given name, once the page has loaded. */
    public View row(MainActivity main, String name) throws InterruptedException {
        rows(main);
        View row = find(page(main).recyclerView, name);
        assertNotNull(name, row);
        while (row.getParent() != page(main).recyclerView) {
            row = (View) row.getParent();
        }
        return row;
    }

    public void tapRow(MainActivity main, String name) throws InterruptedException {
        row(main, name).performClick();
        idle();
    }

    /** Whether the view shows the flag picture: the colour at its middle is the flag's. */
    public static boolean showsFlag(ImageView view, Bitmap expected) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** An account that paid a yearly plan on the site signs in; the app checks its orders. */
    public static void subscribe() throws InterruptedException {
        server.addAccount("pro@mail.example", "secret1");
        server.payOnSite("pro@mail.example", "subscription_years");
        ApiRequest login = new ApiRequest(ApiUrls.getUserUrl() + "/login?email=pro%40mail.example&password=secret1");
        login.listener = new LoginListener(null, "pro@mail.example");
        login.send((okhttp3.FormBody.Builder) null);
        waitFor("the login", JsonUtils::hasCredentials);
        PurchaseVerifier.verifyOrder(null, null, 0, null);
        waitFor("the subscription", SubscriptionPrefs::isSubscriptionActive);
    }
}
