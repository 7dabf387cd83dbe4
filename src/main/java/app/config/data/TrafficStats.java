package app.config.data;

import java.io.Serializable;

/**
 * Serializable, so renaming or retyping a field changes its serialized form.
 */
public class TrafficStats implements Serializable {
    public long startTime;
    public long endTime;
    public long bytesSent;
    public long bytesReceived;

    public TrafficStats(long startTime, long endTime, long bytesSent, long bytesReceived) {
        this.startTime     = startTime;
        this.endTime       = endTime;
        this.bytesSent     = bytesSent;
        this.bytesReceived = bytesReceived;
    }
}
