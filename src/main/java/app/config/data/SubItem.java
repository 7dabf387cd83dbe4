package app.config.data;

/**
 * Holds an enabled flag and the config text, both public and mutable.
 */
public class SubItem {

    public boolean enabled;
    public String content;

	public SubItem(boolean enabled, String content, VpnConfigBase config) {
		this.enabled = enabled;
		this.content = content;
	}
}
