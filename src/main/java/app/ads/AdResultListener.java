/*
 * Callback that receives an ad step's outcome as a result object and a type code.
 */
package app.ads;

public interface AdResultListener {
    void onResult(Object result, int type);
}
