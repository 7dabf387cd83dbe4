/*
 * Handles the country-flag reply: the body is parsed as a BannerResponse, each item's fullDesc and
 * imageUrl are stored under keys built from its lowercased shortDesc, and last_update_time is
 * stamped. Every path clears CountryFlagStore.updating so the next update can start.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.data.banner.BannerItem;
import app.data.banner.BannerResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import okhttp3.Response;
import okhttp3.Call;

public final class FlagListCallback implements ResponseCallback {
        @Override
        public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String body) {
            BannerResponse reply = JsonUtils.parseJson(body, BannerResponse.class);
            // No timestamp is written here, so the next update call passes the one-hour check and
            // retries at once.
            if (reply == null || reply.banners == null) {
                CountryFlagStore.updating.set(false);
                return;
            }
            SharedPreferences.Editor editor = CountryFlagStore.getPrefs().edit();
            for (BannerItem item : reply.banners) {
                // Items without a shortDesc are skipped rather than stored under the bare keys
                // "name_" and "flag_".
                if (TextUtils.isEmpty(item.shortDesc)) continue;
                // Lowercasing makes "US" and "us" share the key "name_us"; a later duplicate
                // overwrites the earlier one.
                item.shortDesc = item.shortDesc.toLowerCase();
                editor.putString("name_" + item.shortDesc, item.fullDesc);
                editor.putString("flag_" + item.shortDesc, item.imageUrl);
            }
            editor.putLong("last_update_time", System.currentTimeMillis());
            // apply writes asynchronously; the timestamp and the entries land in the same edit.
            editor.apply();
            CountryFlagStore.updating.set(false);
        }

        @Override
        public void onFailure(int responseCode, String reason) {
            // Failures leave the timestamp alone, so a retry is not held back by the hour check.
            CountryFlagStore.updating.set(false);
        }
    }
