/*
 * Keeps the server configuration for the current tier in memory, loaded from a file on disk and
 * refreshed from the server endpoint. fetchServerConfig returns whatever is in memory at once and
 * starts a disk load and, unless one is running, a network fetch, so callers get fresh data only
 * on a later call. A reply whose ads list is not empty replaces the memory copy, is written back
 * to disk and is announced with a StopEvent. Three key lists, each locked on itself, keep at most
 * one disk read, one disk write and one fetch per key.
 */
package app.vpn.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.model.SubscriptionPrefs;
import app.core.ApiUrls;
import app.core.AppExecutors;
import app.data.ads.AdConfig;
import app.event.StopEvent;
import app.launcher.JsonUtils;
import app.net.http.ApiRequest;
import app.net.http.ResponseCallback;

import okhttp3.Response;
import okhttp3.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and caches server configuration, persisting it to disk when available.
 */
public class ServerConfigLoader {
    public static final List<String> savingKeys = new ArrayList<>();
    public static final List<String> loadingKeys = new ArrayList<>();
    public static final List<String> fetchingKeys = new ArrayList<>();
    public static final Map<String, String> serverConfigs = new ConcurrentHashMap<>();

    public static String fetchServerConfig(boolean forceRefresh) {
        // Active subscribers use the ss_v2_pro key and everyone else uses ss_v2_free; the key also
        // names the file.
        String configKey = SubscriptionPrefs.isSubscriptionActive() ? "ss_v2_pro" : "ss_v2_free";
        String cachedConfig = serverConfigs.get(configKey);
        // A non-empty cached value is returned without a request unless forceRefresh is set.
        if (!TextUtils.isEmpty(cachedConfig) && !forceRefresh) {
            return cachedConfig;
        }
        // Loads the disk copy when memory is empty and does nothing when a value is cached.
        prefetchConfig(configKey);
        synchronized (fetchingKeys) {
            if (fetchingKeys.contains(configKey)) {
                // A fetch for this key is already running, so the current value, possibly null, is
                // returned.
                return cachedConfig;
            } else {
                fetchingKeys.add(configKey);
            }
        }

        ApiRequest apiRequest = new ApiRequest(ApiUrls.getApiV21Base() + "/server");
        apiRequest.signed = true;
        apiRequest.listener = new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String configText) {
                AdConfig adConfig = AdConfig.parse(configText);
                // A reply that does not parse or has no ads is dropped, and the old value stays.
                if (adConfig != null && !adConfig.getAds().isEmpty()) {
                    serverConfigs.put(configKey, configText);
                    persistConfig(configKey);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new StopEvent(true));
                    releaseFetch(configKey);
                    return;
                }
                releaseFetch(configKey);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                releaseFetch(configKey);
            }
        };
        apiRequest.send();
        // The value read before the request is returned even with forceRefresh; the reply only
        // affects later calls.
        return cachedConfig;
    }

    public static String getServerConfig() {
        return fetchServerConfig(false);
    }

    public static void prefetchServerConfig() {
        prefetchConfig(SubscriptionPrefs.isSubscriptionActive() ? "ss_v2_pro" : "ss_v2_free");
    }

    /**
     * Runs on every reply path so the key can be fetched again.
     */
    public static void releaseFetch(String fetchKey) {
        synchronized (fetchingKeys) {
            fetchingKeys.remove(fetchKey);
        }
    }

    public static void prefetchConfig(final String configKey) {
        if (!TextUtils.isEmpty(serverConfigs.get(configKey))) {
            return;
        }

        synchronized (loadingKeys) {
            if (loadingKeys.contains(configKey)) {
                return;
            } else {
                loadingKeys.add(configKey);
            }
        }

        // Files are written through encodeBase64 and read back through decodeBase64. The key is
        // released on both paths.
        AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
            String decodedConfig = JsonUtils.decodeBase64(JsonUtils.readFileText(configFile(configKey)));
            if (decodedConfig != null) {
                AdConfig adConfig = AdConfig.parse(decodedConfig);
                // A config fetched meanwhile is newer than the file and is kept.
                if (adConfig != null && !adConfig.getAds().isEmpty()) {
                    serverConfigs.putIfAbsent(configKey, decodedConfig);
                }
                synchronized (loadingKeys) {
                    loadingKeys.remove(configKey);
                    return;
                }
            }
            synchronized (loadingKeys) {
                loadingKeys.remove(configKey);
            }
        });
    }

    /**
     * Writes the value that is in memory when the task runs, not when it is queued; a second save
     * of the same key while one is pending is dropped.
     */
    public static void persistConfig(final String configKey) {
        synchronized (savingKeys) {
            if (savingKeys.contains(configKey)) {
                return;
            } else {
                savingKeys.add(configKey);
            }
        }
        AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
            String encodedConfig = JsonUtils.encodeBase64(serverConfigs.get(configKey));
            if (!TextUtils.isEmpty(encodedConfig)) {
                JsonUtils.writeFile(encodedConfig, configFile(configKey));
            }
            synchronized (savingKeys) {
                savingKeys.remove(configKey);
            }
        });
    }

    /**
     * Each tier has one file in the app's files directory, named after its key.
     */
    public static File configFile(String configKey) {
        return new File(ApiUrls.appContext.getFilesDir(), configKey);
    }

    /**
     * Removes both tiers' files and memory copies, so the next fetchServerConfig starts with
     * nothing cached.
     */
    public static void clearConfigs() {
        configFile("ss_v2_pro").delete();
        configFile("ss_v2_free").delete();
        serverConfigs.clear();
    }
}
