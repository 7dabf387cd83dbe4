package app.ui.stats;

/**
 * 流量统计数据。
 *
 */
public class TrafficStats {

    /**
     * 名称。
     */
    public String name;

    /**
     * 上传流量。
     */
    public int upload;

    /**
     * 下载流量。
     */
    public int download;

    /**
     * 持续时间。
     */
    public int duration;
}
