package app.core;

/**
 * The lock held while the bypass preference files are first opened.
 */
public class PrefsLock {
}
