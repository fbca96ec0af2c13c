// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served by any registry): only what the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code that a stand-in ad reports: there is no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
