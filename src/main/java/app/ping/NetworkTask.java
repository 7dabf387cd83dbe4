package app.ping;

import app.core.AppExecutors;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The kind of BackgroundTask that execute runs. All of them share the network pool.
 */
public abstract class NetworkTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {
    public static ThreadPoolExecutor EXECUTOR = AppExecutors.Holder.instance.getNetworkPool().executor;

    /**
     * Called on the handler's thread instead of onPostExecute when the task was cancelled.
     */
    public void onCancelled() {
    }
}
