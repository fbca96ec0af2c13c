// Stand-in for Google Mobile Ads' AdSize (the SDK is not served by any registry): only what the app calls.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no size here; the SDK's BANNER is 320x50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
