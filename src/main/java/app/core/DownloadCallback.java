/*
 * Reports whether a download ended with a usable file.
 */
package app.core;

public interface DownloadCallback {
    void onComplete(boolean success);
}
