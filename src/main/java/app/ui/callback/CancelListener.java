/*
 * Host callbacks from the progress screen: cancel, a finished file's Uri, and backgrounding.
 */
package app.ui.callback;

import android.net.Uri;

public interface CancelListener {
    void onCancel();
    void onUriPicked(Uri uri);
    void startMergeService();
}
