/*
 * Pulls the text between a fixed opening marker and the first closing marker out of an HTML
 * response, and stores it in CommonPrefs under both keys "h" and "i"; failures are ignored.
 */
package app.core;

import androidx.annotation.NonNull;

import app.net.http.ResponseCallback;
import app.core.prefs.CommonPrefs;

import okhttp3.Response;
import okhttp3.Call;

public final class IpAddressResponseHandler implements ResponseCallback {

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String result) {

        final String start = "<strong id=\"ip_address\">";
        final String end = "</strong></td>";

        int i = result.indexOf(start);
        int j = result.indexOf(end);

        // j is the first end marker anywhere in the page, so an end marker before the start marker
        // fails this check and nothing is stored.
        if (i >= 0 && (i + start.length() < result.length()) && j < result.length()
                && j >= i + start.length()) {
            String ip = result.substring(i + start.length(), j);
            CommonPrefs.getInstance().putString("h", ip);
            CommonPrefs.getInstance().putString("i", ip);
        }
    }

    @Override
    public void onFailure(int code, String error) {
    }
}
