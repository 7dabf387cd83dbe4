/*
 * Gson model holding two ad SDK initialisation ids under snake_case keys.
 */
package app.data.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdMobIds {
	@Expose
	@SerializedName("mo_pub_init_id")
	public String moPubInitId;

	@Expose
	@SerializedName("ad_mob_init_id")
	public String adMobInitId;
}
