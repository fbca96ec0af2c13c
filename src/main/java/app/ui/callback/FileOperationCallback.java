package app.ui.callback;

import java.util.ArrayList;

/**
 * Reports the start and end of a file operation. onFinished carries the request code and the
 * produced paths.
 */
public interface FileOperationCallback {
    public void onCompleteWithDetails(boolean success, int requestCode, ArrayList<String> outputPaths);
    public void onComplete(boolean success);

}
