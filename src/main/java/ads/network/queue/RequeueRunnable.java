package ads.network.queue;

import com.mopub.network.MoPubRequestQueue;
import com.android.volley.Request;

public class RequeueRunnable implements Runnable {
    public final MoPubRequestQueue.DelayedRequestHelper owner;
    public final MoPubRequestQueue queue;
    public final Request request;

    /**
     * The queue is the one owner belongs to.
     */
    public RequeueRunnable(MoPubRequestQueue.DelayedRequestHelper owner, MoPubRequestQueue queue, Request request) {
        this.owner = owner;
        this.queue = queue;
        this.request = request;
    }

    @Override
    public void run() {
        // Order matters: the request is first removed from the delayed requests, then passed through add again.
        this.queue.mDelayedRequests.remove(this.request);
        this.queue.add(this.request);
    }
}
