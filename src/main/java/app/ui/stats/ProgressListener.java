package app.ui.stats;

/**
 * 进度监听。
 *
 */
public interface ProgressListener {

    /**
     * 进度变化时回调。
     *
     * @param progress 进度
     */
    void onProgress(int progress);

}
