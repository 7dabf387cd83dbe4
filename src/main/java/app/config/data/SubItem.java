package app.config.data;

/**
 * Holds an enabled flag and a name, both public and mutable.
 */
public class SubItem {

    public boolean enabled;
    public String name;

	public SubItem(boolean enabled, String name, VpnConfigBase config) {
		this.enabled = enabled;
		this.name = name;
	}
}
