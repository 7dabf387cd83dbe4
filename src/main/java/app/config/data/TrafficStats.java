/*
 * Groups four public, mutable long counters for sent and received traffic, all set by one
 * constructor call; implementing Serializable lets instances pass through Java serialization.
 */
package app.config.data;

import java.io.Serializable;

public class TrafficStats implements Serializable {
    public long sentPerSecond;
    public long receivedPerSecond;
    public long bytesSent;
    public long bytesReceived;

    public TrafficStats(long sentPerSecond, long receivedPerSecond, long bytesSent, long bytesReceived) {
        this.sentPerSecond     = sentPerSecond;
        this.receivedPerSecond = receivedPerSecond;
        this.bytesSent         = bytesSent;
        this.bytesReceived     = bytesReceived;
    }
}
