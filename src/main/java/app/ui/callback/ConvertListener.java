/*
 * Receives the outcome of a conversion together with its output path.
 */
package app.ui.callback;

public interface ConvertListener {
    void onResult(boolean success, String outputPath);
}
