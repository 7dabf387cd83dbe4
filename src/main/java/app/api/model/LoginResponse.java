/*
 * Gson model of a login reply; code starts at -1 and stays -1 when the reply leaves it out.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @Expose
    @SerializedName("code")
    public int code = -1;

    @Expose
    @SerializedName("msg")
    public String msg;

    @Expose
    @SerializedName("token")
    public String token;

}
