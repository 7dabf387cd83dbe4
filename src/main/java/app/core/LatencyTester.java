/*
 * Checks connectivity through a local SOCKS proxy on port 10808 by requesting /generate_204 from
 * hosts taken in turn. ping blocks on its HTTP call, so it runs off the main thread, then posts
 * its outcome to the DelayedHandler main thread, where running, generation and attempts are read
 * and changed. A posted outcome counts only while running is true and generation still equals the
 * value the caller passed. The first success, or reaching maxFailures attempts, ends the round
 * through cancel and reports to the listener. ping never sets running itself, so the caller must.
 */
package app.core;

import android.os.SystemClock;

import app.util.StringConcat;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LatencyTester {
    public String[] urls = new String[]{
            "https://www.qualcomm.cn",
            "https://clients3.google.com",
            "https://www.google.cn",
            "https://www.v2ex.com",
            "https://developers.google.com",
            "http://g.cn",
            "https://captive.v2ex.co",
            "https://www.google-analytics.com",
            "https://developers.google.cn",
            "https://www.gstatic.com",
            "https://captive-check.example",
            "https://www.google.com",
            "https://connect.rom.miui.com",
            "http://connectivitycheck.gstatic.com",
    };
    /**
     * Attempts allowed in one round before the round is reported as failed.
     */
    public int maxFailures = 10;
    /**
     * Counts failed rounds, not failed pings; cancel does not reset it, so the listener gets a
     * running total.
     */
    public int failCount = 0;
    public AtomicInteger urlIndex = new AtomicInteger(0);
    public PingListener listener;
    /**
     * Results counted in the current round; cancel resets it to zero.
     */
    public int attempts = 0;
    /**
     * Calls that cancel will abort; guarded by its own lock because ping threads add to it.
     */
    public final List<Call> pending = new ArrayList<>();
    public boolean running = false;
    /**
     * Round number; results carrying an older number are ignored.
     */
    public int generation = 0;

    public interface PingListener {
        void onResult(LatencyTester tester, boolean success, String message, int failCount);
    }

    public LatencyTester(PingListener listener) {
        this.listener = listener;
    }

    public void ping(int generation) {
        // addAndGet returns the new value, so the first ping uses index 1; with 14 urls, index 14
        // gives 14 % 14 = 0 and the counter is reset to 0.
        final int index = urlIndex.addAndGet(1);
        if (urlIndex.get() >= urls.length) {
            urlIndex.set(0);
        }
        String host, path;
        // The system property siavpn.check.base (an origin such as http://127.0.0.1:8080) replaces
        // the checked hosts, as siavpn.api.base does for ApiUrls.
        host = System.getProperty("siavpn.check.base", urls[index % urls.length]);
        path = "/generate_204";
        final String url = StringConcat.concat(host, path);
        final Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("localhost", 10808));
        final Call[] call = {null};
        final String[] msg = new String[1];
        final boolean[] success = {false};
        try {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.proxy(proxy);
            // A redirect, such as a captive portal's, is reported as a non-204 code instead of
            // being followed.
            builder.followRedirects(false);
            builder.retryOnConnectionFailure(false);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.callTimeout(10, TimeUnit.SECONDS);
            final OkHttpClient client = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            // Asks for a fresh connection per check instead of reusing a pooled one.
            requestBuilder.header("Connection", "close");
            final Request request = requestBuilder.build();
            // elapsedRealtime is monotonic, so the delay is unaffected by wall-clock changes.
            final long start = SystemClock.elapsedRealtime();
            call[0] = client.newCall(request);
            synchronized (pending) {
                pending.add(call[0]);
            }
            final Response response = call[0].execute();
            final int code = response.code();
            final long time = SystemClock.elapsedRealtime() - start;
            final ResponseBody body = response.body();
            final long length = body == null ? 0 : body.contentLength();
            response.close();
            // Success is a 204, or a 200 with an empty body; contentLength is -1 when unknown, so
            // a 200 with no length is reported as code=200, length=-1 and counts as a failure.
            if (code != 204 && (code != 200 || length != 0)) {
                msg[0] = String.format(Locale.CHINA, "%d.host=%s, code=%d, length=%d", index, host, code, length);
            } else {
                msg[0] = String.format(Locale.CHINA, "%d.host=%s, delay=%d", index, host, time);
                success[0] = true;
            }
        } catch (Throwable t) {
            // Timeouts, proxy errors and calls aborted by cancel all end up here as failures.
            msg[0] = String.format(Locale.CHINA, "%d.host=%s, error=%s", index, host, t.getMessage());
        }
        final String message = msg[0];
        final Call finalCall = call[0];
        final boolean result = success[0];
        DelayedHandler.getInstance().post(() -> {
            if (running && this.generation == generation) {
                attempts += 1;
                if (result || maxFailures <= attempts) {
                    if (running && this.generation == generation) {
                        // Ends the round: other in-flight pings are aborted and generation moves
                        // on, so their late results are dropped.
                        cancel();
                        if (!result) {
                            failCount += 1;
                        }
                        // The finished call is added after cancel cleared the list, so it stays
                        // there until the next cancel.
                        if (finalCall != null) {
                            synchronized (pending) {
                                pending.add(finalCall);
                            }
                        }
                        if (listener != null) {
                            listener.onResult(this, result, message, failCount);
                        }
                    }
                }
            }
        });
    }

    public void cancel() {
        running = false;
        generation += 1;
        // Wraps the round number back to 0 once it passes 1000.
        if (generation > 1000) generation = 0;
        // attempts restarts at zero for the next round; failCount is kept.
        attempts = 0;
        synchronized (pending) {
            for (Call call : pending) {
                if (call != null) {
                    if (!call.isCanceled()) {
                        // flag the call as canceled and abort its current stream, if any
                        call.cancel();
                    }
                }
            }
            pending.clear();
        }
    }
}
