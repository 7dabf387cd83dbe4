/*
 * Gson model for one promotional slot: an enabled flag, start and end times, an interval in hours,
 * display width, height and bottom gap, image and target URLs, a version limit and an index.
 */
package app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromoSlot {
	@Expose
	@SerializedName("enabled")
	public boolean enabled;

	@Expose
	@SerializedName("start_time")
	public long startTime;

	@Expose
	@SerializedName("end_time")
	public long endTime;

	@Expose
	@SerializedName("intervals_h")
	public long intervalsHours;

	@Expose
	@SerializedName("width")
	public int width;

	@Expose
	@SerializedName("height")
	public int height;

	@Expose
	@SerializedName("bottom_gap")
	public int bottomGap;

	@Expose
	@SerializedName("pic_url")
	public String picUrl;

	@Expose
	@SerializedName("promotions_url")
	public String promotionsUrl;

	@Expose
	@SerializedName("version_limit")
	public int versionLimit;

	@Expose
	@SerializedName("index")
	public int index;
}
