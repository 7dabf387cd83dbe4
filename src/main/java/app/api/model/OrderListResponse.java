/*
 * Gson model of an order-list reply: the JSON key "order" fills the orders list of Subscription
 * entries, and code defaults to 0.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderListResponse {

    @Expose
    @SerializedName(value = "code")
    public int code;

    @Expose
    @SerializedName(value = "msg")
    public String msg;

    @Expose
    @SerializedName(value = "order")
    public List<Subscription> orders;
}
