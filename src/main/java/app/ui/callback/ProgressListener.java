/*
 * Progress as a current value and a total; the callers shown pass seconds.
 */
package app.ui.callback;

public interface ProgressListener {
    void onProgress(int progress, int total);
}
