/*
 * Receives the end of a merge: whether it succeeded, and the output path.
 */
package app.model;

public interface MergeListener {
    public void onMergeResult(boolean isSuccess, String outputPath);
}
