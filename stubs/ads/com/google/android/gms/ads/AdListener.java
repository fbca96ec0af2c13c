// Stand-in for Google Mobile Ads' AdListener (the SDK is not served by any registry): only what the app calls.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
