package ads.network.queue;

import com.mopub.network.MoPubRequestQueue;
import com.mopub.volley.Request;

public class RequeueRunnable implements Runnable {
    public final MoPubRequestQueue.c_2 owner;
    public final Request request;

    /**
     * The queue argument is accepted but not stored.
     */
    public RequeueRunnable(MoPubRequestQueue.c_2 owner, MoPubRequestQueue queue, Request request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        // Order matters: the request is first removed from k, then passed through add again.
        this.owner.this$0.k.remove(this.request);
        this.owner.this$0.add(this.request);
    }
}
