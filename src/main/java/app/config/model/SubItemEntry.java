package app.config.model;

/**
 * One entry of a ServerGroup's "subItem" list.
 */
public class SubItemEntry {
}
