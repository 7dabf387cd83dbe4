package me.yokeyword.fragmentation;

/**
 * Stand-in for Fragmentation's ISupportFragment (me.yokeyword:fragmentationx, not served): the type of
 * the fragments Fragmentation manages. The app only looks for fragments of this type.
 */
public interface ISupportFragment {
}
