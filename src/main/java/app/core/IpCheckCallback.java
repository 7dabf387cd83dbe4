/*
 * Reads an IP lookup page from an HTTP response and stores under the preference key "af" whether
 * the IP line contains 中国. It posts a RefreshEvent only when that text is found.
 */
package app.core;

import androidx.annotation.NonNull;

import app.net.http.ResponseCallback;
import app.core.prefs.CommonPrefs;
import app.event.RefreshEvent;

import okhttp3.Call;

public final class IpCheckCallback implements ResponseCallback {
    /**
     * 被动触发：成功获取结果的时候触发。
     *
     * @param call     请求对象
     * @param response 回传对象
     * @param result   回包数据
     */
    @Override
    public void onSuccess(@NonNull Call call, @NonNull okhttp3.Response response, @NonNull String result) {
        int start = result.indexOf("<pre>IP\t: ");
        int end = result.indexOf("</pre>", start);
        if (start >= 0) {
            // Skips the 10 characters of the "<pre>IP\t: " marker. If end is -1 because the
            // closing tag is missing, the check below fails and nothing is stored.
            start += 10;
            if (start <= end && end < result.length()) {
                String ip = result.substring(start, end);
                if (ip.contains("中国")) {
                    CommonPrefs.getInstance().putBoolean("af", true);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());
                } else {
                    CommonPrefs.getInstance().putBoolean("af", false);
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, String message) {
        // do nothing
    }
}
