package app.ui.callback;

import java.util.ArrayList;

/**
 * Reports the end of a file operation. onCompleteWithDetails also carries a count and the paths.
 */
public interface FileOperationCallback {
    public void onCompleteWithDetails(boolean success, int requestCode, ArrayList<String> outputPaths);
    public void onComplete(boolean success);

}
