/*
 * Gson and Serializable model of a purchasable plan, with a lookup that finds a plan by its gs_id.
 * On each call, findPlanById reparses the JSON plan list stored in CommonPrefs under "as", or a
 * built-in four-plan list when that key is absent, and returns the first match. The type field
 * sets the kind: 0 is a subscription, 1 is a trial, and any other value is neither.
 */
package app.api.model;

import java.io.Serializable;
import java.util.List;

import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class SubscriptionPlan implements Serializable {

    @Expose
    @SerializedName(value = "name")
    public String name;

    @Expose
    @SerializedName(value = "desc")
    public String description;

    @Expose
    @SerializedName(value = "price")
    public String price;

    @Expose
    @SerializedName(value = "price_monthly")
    public String priceMonthly;

    @Expose
    @SerializedName(value = "type")
    public int type;

    @Expose
    @SerializedName(value = "gs_id")
    public String gsId;

    @Expose
    @SerializedName(value = "symbol")
    public String symbol;

    public int state;

    public SubscriptionPlan() {
        state = 1;
    }

    public boolean isTrial() {
        return type == 1;
    }

    public boolean isSubscription() {
        return type == 0;
    }

    /**
     * Looks up a plan by its gs_id in the stored plan list, falling back to the built-in list.
     */
    public static SubscriptionPlan findPlanById(String gsId) {
        // A stored string replaces the whole built-in list; the two are not merged. In the
        // built-in entries, id and ss_id have no matching field and are dropped on parse. Only
        // gs_id is matched, and the trial's ss_id "7_day" differs from its gs_id "7_days".
        String data = CommonPrefs.getInstance().getString("as", "[\n" +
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
                "    ]");
        List<SubscriptionPlan> plans = JsonUtils.parseJsonType(data, new TypeToken<List<SubscriptionPlan>>() {
        }.getType());
        // A null or empty parse result falls through to return null. Once the list has entries,
        // gsId must be non-null, since equals is called on it.
        if (plans != null && plans.size() > 0) {
            for (SubscriptionPlan plan : plans) {
                // The match is exact and case-sensitive, and the first hit wins. For example,
                // "subscription_month" returns the 1 Month plan priced 4.99, while "7_day" returns
                // null.
                if (gsId.equals(plan.gsId)) {
                    return plan;
                }
            }
        }
        return null;
    }

    /**
     * Sets only name; state and type stay 0, so isSubscription() is true for such a plan.
     */
    public SubscriptionPlan(String name) {
        this.name = name;
    }
}
