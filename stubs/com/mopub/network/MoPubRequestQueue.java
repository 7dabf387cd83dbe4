package com.mopub.network;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MoPub's MoPubRequestQueue (com.mopub ad SDK, not served): a Volley request queue that
 * also keeps the requests held back for a while before they are added.
 */
public class MoPubRequestQueue extends RequestQueue {
    public final Map<Request<?>, DelayedRequestHelper> mDelayedRequests = new HashMap<>();

    public MoPubRequestQueue(Cache cache, Network network) {
        super(cache, network);
    }

    /** One held-back request of this queue. */
    public class DelayedRequestHelper {
    }
}
