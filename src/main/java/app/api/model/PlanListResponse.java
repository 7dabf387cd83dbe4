/*
 * Gson model that pairs a reply code with the list of SubscriptionPlan objects under the "data"
 * key.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class  PlanListResponse {

    @Expose
    @SerializedName(value = "code")
    public int code;

    @Expose
    @SerializedName(value = "data")
    public List<SubscriptionPlan> data;
}
