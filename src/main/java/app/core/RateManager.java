/*
 * Records a timed session and appends it to a JSON file named rate_data in the app files
 * directory. Callers set packageName and totalBytes, then call recordEvent with 4 to stamp the
 * start time. A later call with 2 stamps the end time and queues a save on the background pool.
 * The background task reads the static fields when it runs, not when it is queued.
 */
package app.core;

import android.text.TextUtils;

import app.data.IpInfo;
import app.launcher.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RateManager {
    /**
     * saving：是否正在保存
     */
    public static final AtomicBoolean saving = new AtomicBoolean();

    /**
     * packageName：记录名称
     */
    public static String packageName;

    /**
     * startTime：开始时间
     */
    public static long startTime;

    /**
     * endTime：结束时间
     */
    public static long endTime;
    /**
     * totalBytes：总计
     */
    public static long totalBytes;

    public static void recordEvent(int event) {
        if (event == 4) {
            startTime = System.currentTimeMillis();
        } else if (event == 2) {
            endTime = System.currentTimeMillis();
            // The saving flag skips a new save while one is pending. Both branches of the task
            // clear it again.
            if (!saving.get()) {
                saving.set(true);
                // 在后台把本次记录追加到 rate_data 文件，最多保留 20 条
                AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
                    IpInfo data = new IpInfo();
                    // The IpInfo fields hold the package name, byte total and the two timestamps
                    // in that order.
                    data.ip = packageName;
                    data.expiresAt = totalBytes;
                    data.startedAt = startTime;
                    data.lastSeenAt = endTime;
                    // With no package name, no record is written.
                    if (TextUtils.isEmpty(data.ip)) {
                        saving.set(false);
                    } else {
                        List<IpInfo> dataList = new ArrayList<>();

                        File rateFile = getRateFile();
                        if (rateFile.exists()) {
                            String fileJson = JsonUtils.readFileText(rateFile);
                            if (!TextUtils.isEmpty(fileJson)) {
                                dataList = JsonUtils.parseJsonType(fileJson,
                                        new RateDataToken().getType());
                                if (dataList == null) {
                                    dataList = new ArrayList<>();
                                }
                            }
                        }
                        // Caps the file at 20 records. A file holding 20 loses its oldest entry
                        // before the new one is added, leaving 20.
                        if (dataList.size() >= 20) {
                            dataList.remove(0);
                        }
                        dataList.add(data);
                        String json = JsonUtils.toJson(dataList);
                        JsonUtils.writeFile(json, getRateFile());
                        saving.set(false);
                    }
                });
            }
        }
    }

    public static File getRateFile() {
        // ApiUrls.appContext must be set before a save runs, or this call throws
        // NullPointerException.
        return new File(ApiUrls.appContext.getFilesDir(), "rate_data");
    }

}
