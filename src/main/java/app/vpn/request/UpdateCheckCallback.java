/*
 * Reads a version reply and, when the first item names a version above 23 and has a web URL, posts
 * the update dialog on the given activity through DelayedHandler. A parse failure, nonzero code,
 * missing item or empty URL ends quietly, as do transport failures.
 */
package app.vpn.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.core.DelayedHandler;
import app.data.VersionResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import com.valtavo.ss.fragment.UpdateNewVersionFragment;

import okhttp3.Response;
import okhttp3.Call;

public final class UpdateCheckCallback implements ResponseCallback {
    private final FragmentActivity activity;

    public UpdateCheckCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        VersionResponse versionResponse = JsonUtils.parseJson(responseText, VersionResponse.class);
        if (versionResponse == null) {
            return;
        }
        if (versionResponse.code != 0) {
            return;
        }

        // The version stays 0 when there is no first item or its appVersion is not an integer; for
        // example "2.4" throws and leaves 0, so no update is offered.
        int version = 0;
        if (versionResponse.items != null && !versionResponse.items.isEmpty() && versionResponse.items.get(0) != null) {
            try {
                version = Integer.parseInt(versionResponse.items.get(0).appVersion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The URL is read from the same first item.
        String url = null;
        if (versionResponse.items != null && !versionResponse.items.isEmpty() && versionResponse.items.get(0) != null) {
            url = versionResponse.items.get(0).urlWeb;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Offer the update only when the server reports a version newer than 23
        if (version > 23L) {
            String updateUrl = url;
            // The dialog is built inside the posted task and given the URL as its fallback before
            // it is shown.
            DelayedHandler.getInstance().post(() -> {
                UpdateNewVersionFragment updateNewVersionFragment = new UpdateNewVersionFragment();
                updateNewVersionFragment.setFallbackUrl(updateUrl);
                updateNewVersionFragment.showIn(activity.getSupportFragmentManager());
            });
        }
    }

    /**
     * Failures are ignored, with no retry or message.
     */
    @Override
    public void onFailure(int code, String message) {
    }
}
