package app.config.model;

/**
 * One entry of a ServerGroup's "vmess" list.
 */
public class VmessEntry {
}
