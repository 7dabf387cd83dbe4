/*
 * Supplies subscription plans cache-first. Stored plans go to the caller at once, and a network
 * fetch of the goods endpoint runs only when no plans are stored or the last fetch is more than an
 * hour old. The static inProgress flag lets one fetch run at a time: fetchPlans raises it, and it
 * is lowered either on success or in fallbackToCache. A failed fetch still answers with stored
 * plans when any exist, so callers see an error only when the cache is empty.
 */
package app.vpn.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.model.PlanListResponse;
import app.api.model.SubscriptionPlan;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;
import app.net.http.ApiRequest;
import app.net.http.ResponseCallback;

import com.google.gson.reflect.TypeToken;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.HttpUrl;

import free.vpn.siavpn.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches subscription plans asynchronously and caches them locally for offline use.
 */
public class PlanLoader {
    /**
     * Shared by all callers; while it is true, fetchPlans answers 880002 instead of starting a
     * second request.
     */
    public static final AtomicBoolean inProgress = new AtomicBoolean(false);

    public interface PlansCallback {
        void onPlans(List<SubscriptionPlan> plans);

        void onError(int code, String msg);
    }

    /**
     * readCachedPlans returns the built-in list when nothing is stored under "as", so a first run
     * normally takes the cache branch. The four default plans are delivered, and because "at" is
     * still 0 the elapsed time exceeds an hour and a refresh starts.
     */
    public static void loadPlans(PlansCallback plansCallback) {
        List<SubscriptionPlan> cachedPlans = readCachedPlans();
        if (cachedPlans != null && cachedPlans.size() > 0) {
            if (plansCallback != null) {
                plansCallback.onPlans(cachedPlans);
            }
            if ((System.currentTimeMillis() - CommonPrefs.getInstance().getLong("at", 0L)) > AppUtils.getOneHourMillis()) {
                // The refresh passes a null callback, so its result is not delivered to this
                // caller, which has already been answered from the cache.
                fetchPlans(null);
                return;
            }
            return;
        }
        // Only an empty or unreadable cache makes the caller wait on the network.
        fetchPlans(plansCallback);
    }

    public static void fetchPlans(PlansCallback plansCallback) {
        if (inProgress.get()) {
            if (plansCallback != null) {
                plansCallback.onError(880002, ApiUrls.appContext.getString(R.string.try_again_later));
                return;
            }
            return;
        }
        inProgress.set(true);
        // The fetch time is written before the request, so a failed fetch also holds off the next
        // refresh in loadPlans for an hour.
        CommonPrefs.getInstance().putLong("at", System.currentTimeMillis());
        HttpUrl goodsUrl = HttpUrl.parse(ApiUrls.getApiV21Base() + "/goods");
        HttpUrl.Builder urlBuilder = null;
        if (goodsUrl != null) {
            urlBuilder = goodsUrl.newBuilder();
            // The first locale's country is lower-cased, for example US becomes us. If the URL
            // fails to parse, the builder stays null and is passed on as is.
            urlBuilder.addQueryParameter("country_name", AppUtils.getFirstLocale().getCountry().toLowerCase());
        }
        ApiRequest apiRequest = new ApiRequest(urlBuilder);
        apiRequest.listener = new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
                // A null parse, a nonzero code and an empty plan list each fall back to the cache,
                // with codes 880006, 880004 and 880005 respectively.
                PlanListResponse planListResponse = JsonUtils.parseJson(responseText, PlanListResponse.class);
                if (planListResponse == null) {
                    fallbackToCache(plansCallback, 880006, "");
                    return;
                }
                if (planListResponse.code != 0) {
                    fallbackToCache(plansCallback, 880004, "");
                    return;
                }
                List<SubscriptionPlan> list = planListResponse.data;
                if (list == null || list.isEmpty()) {
                    fallbackToCache(plansCallback, 880005, "");
                    return;
                }
                // The fresh list is serialized and handed to CommonPrefs.setSessionState only when
                // serialization yields text.
                String json = JsonUtils.toJson(planListResponse.data);
                if (!TextUtils.isEmpty(json)) {
                    CommonPrefs.setSessionState(json);
                }
                if (plansCallback != null) {
                    plansCallback.onPlans(planListResponse.data);
                }
                // Success lowers the flag after the callback runs; every other path lowers it in
                // fallbackToCache.
                inProgress.set(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                fallbackToCache(plansCallback, code, msg);
            }
        };
        apiRequest.send();
    }

    /**
     * Answers with stored plans when any exist and drops the error; otherwise it reports the given
     * code and message. The flag is lowered on both paths.
     */
    public static void fallbackToCache(PlansCallback plansCallback, int code, String msg) {
        List<SubscriptionPlan> cachedPlans = readCachedPlans();
        if (cachedPlans != null && cachedPlans.size() > 0) {
            if (plansCallback != null) {
                plansCallback.onPlans(cachedPlans);
            }
            inProgress.set(false);
            return;
        }
        if (plansCallback != null) {
            plansCallback.onError(code, msg);
        }
        inProgress.set(false);
    }

    /**
     * Parses the JSON stored under "as" into plans, using the embedded list of four plans (ids 7
     * to 10) when nothing is stored. In that list the 1 Year price of 35.88 is 12 × 2.99 monthly,
     * and the 6 Months price of 23.94 is 6 × 3.99.
     */
    public static List<SubscriptionPlan> readCachedPlans() {
        return JsonUtils.parseJsonType(CommonPrefs.getInstance().getString("as", "[\n" +
                "        {\n" +
                "            \"id\": 7,\n" +
                "            \"name\": \"1 Year\",\n" +
                "            \"desc\": \"1 Year\",\n" +
                "            \"price\": \"35.88\",\n" +
                "            \"price_monthly\": \"2.99\",\n" +
                "            \"type\": 0,\n" +
                "            \"ss_id\": \"subscription_year\",\n" +
                "            \"gs_id\": \"subscription_years\",\n" +
                "            \"symbol\": \"$\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 8,\n" +
                "            \"name\": \"6 Months\",\n" +
                "            \"desc\": \"6 Months\",\n" +
                "            \"price\": \"23.94\",\n" +
                "            \"price_monthly\": \"3.99\",\n" +
                "            \"type\": 0,\n" +
                "            \"ss_id\": \"subscription_6month\",\n" +
                "            \"gs_id\": \"subscription_6month\",\n" +
                "            \"symbol\": \"$\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 9,\n" +
                "            \"name\": \"1 Month\",\n" +
                "            \"desc\": \"1 Month\",\n" +
                "            \"price\": \"4.99\",\n" +
                "            \"price_monthly\": \"4.99\",\n" +
                "            \"type\": 0,\n" +
                "            \"ss_id\": \"subscription_month\",\n" +
                "            \"gs_id\": \"subscription_month\",\n" +
                "            \"symbol\": \"$\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 10,\n" +
                "            \"name\": \"7 day\",\n" +
                "            \"desc\": \"7 Days\",\n" +
                "            \"price\": \"1.99\",\n" +
                "            \"price_monthly\": \"0.00\",\n" +
                "            \"type\": 1,\n" +
                "            \"ss_id\": \"7_day\",\n" +
                "            \"gs_id\": \"7_days\",\n" +
                "            \"symbol\": \"$\"\n" +
                "        }\n" +
                "    ]"), new TypeToken<List<SubscriptionPlan>>() {
        }.getType());
    }
}
