/*
 * Manages Google Mobile Ads banners and one interstitial through static state shared by every
 * caller. loadInterstitialAds creates the interstitial, sets its unit id, reloads it after each
 * close and starts refreshRunnable. showInterstitial shows the ad only while adCount is 1; when
 * the ad closes it sets adCount to 0 and schedules refreshRunnable to restore 1 after
 * REFRESH_INTERVAL_MS. startBannerRefresh runs an AdRefreshTask every 4 seconds that loads the
 * interstitial when the network returns, and resetAds clears pending callbacks and drops the ad
 * and task. Each showInterstitial path reports (0, 0) to the listener, either directly or when the
 * shown ad is closed.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenvafen.mp3cutterjoiner.R;

public class AdManager {

    /**
     * The single shared interstitial; it is null until loadInterstitialAds runs and again after
     * resetAds, and while null showInterstitial reports to its listener at once.
     */
    private static InterstitialAd interstitialAd;

    /**
     * 180000 ms is 180 s, so interstitials are at least 3 minutes apart.
     */
    public static final int REFRESH_INTERVAL_MS = 180000;

    // 1 while an interstitial may be shown, 0 during the pause after one was closed
    private static int adCount = 1;

    /**
     * Mirrors network availability as last seen by AdRefreshTask; it starts false, so the first
     * tick that finds a network loads an interstitial.
     */
    public static boolean adReady;

    public static int setAdCount(int count) {
        adCount = count;
        return count;
    }

    /**
     * Created when the class is first initialised, so it is bound to the Looper of that thread;
     * every ad runnable here is posted to it.
     */
    public static Handler handler = new Handler();

    /**
     * Once started, this reposts itself and sets adCount back to 1 every 3 minutes until its
     * callbacks are removed.
     */
    public static Runnable refreshRunnable = new Runnable() {
        public void run() {
            setAdCount( 1);
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
        }
    };

    /**
     * The program offers no purchase that removes ads, so ads always stay on.
     */
    public static boolean isAdFree(Context context) {
        return false;
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void loadInterstitialAds(Activity activity) {
        // The ad object is reused across calls, so it stays bound to the first activity passed in
        // after a reset.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
        }

        // The unit id is set only when missing, because an ad object accepts its unit id only
        // once.
        String unitId = interstitialAd.getAdUnitId();
        if (unitId == null || unitId.equals("")) {
            interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_id));
        }

        // Reloads after each close so an ad is ready next time; showInterstitial later replaces
        // this listener with one that also starts the pause.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });

        loadInterstitial();
        handler.post(refreshRunnable);
    }

    public static AdRefreshTask refreshTask;

    /**
     * Starts the 4-second network poll; the task is created with the first activity passed in
     * after a reset.
     */
    public static void startBannerRefresh(Activity activity) {
        if (handler == null) {
            handler = new Handler();
        }
        if (refreshTask == null) {
            refreshTask = new AdRefreshTask(activity);
        }
        handler.post(refreshTask);
    }

    /**
     * Removes every pending callback on the shared handler, including refreshRunnable and the
     * poll, and drops the ad and the task so the next load or startBannerRefresh starts fresh.
     */
    public static void resetAds() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        refreshTask = null;

        try {
            if (interstitialAd != null) {
                interstitialAd = null;
            }
        } catch (Exception ignored) {}

        // adCount returns to 1 so the next interstitial can show without waiting for the pause.
        adCount = 1;
    }

    public static void loadInterstitial() {
        AdRequest adRequest = createAdRequest();
        // No request is made when there is no ad object or when one is already loaded.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(adRequest);
        }
    }

    public static void showInterstitial(AdResultListener listener) {
        if (interstitialAd == null) {
            listener.onResult(0, 0);
            return;
        }

        // adCount 1 means the pause has elapsed; 0 means an ad closed less than
        // REFRESH_INTERVAL_MS ago.
        if (adCount == 1) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        loadInterstitial();
                        setAdCount(0);

                        // Removing first keeps only one refresh pending, and the 3-minute pause
                        // restarts from this close.
                        handler.removeCallbacks(refreshRunnable);
                        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);

                        listener.onResult(0, 0);
                    }
                });
                interstitialAd.show();
            } else {
                // The ad is not loaded yet, so the caller continues at once and a load starts for
                // next time.
                listener.onResult(0, 0);
                loadInterstitial();
            }
        } else {
            listener.onResult(0, 0);
            loadInterstitial();
        }
    }

    public static void loadBanner(Activity activity) {
        AdView adView = new AdView(activity);

        String unitId = adView.getAdUnitId();
        if (unitId == null || unitId.equals("")) {
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        }

        final RelativeLayout container = activity.findViewById(R.id.adView_container);
        // Clearing first means repeated calls leave only one banner in the container.
        container.removeAllViews();

        try {
            container.addView(adView);
        } catch (Exception ignored) {}

        AdRequest adRequest = createAdRequest();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A banner that failed to load is removed, so the container stays empty.
                container.removeAllViews();
            }
        });
    }

    public static class AdRefreshTask implements Runnable {
        public Activity activity;

        public AdRefreshTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Loads only while adReady is false, that is, on the first tick and after the network
            // has been unavailable.
            if (!adReady && NetworkChecker.isNetworkAvailable(activity)) {
                loadInterstitial();
            }

            if (NetworkChecker.isNetworkAvailable(activity)) {
                adReady = true;
            } else {
                adReady = false;
            }

            // Reschedules itself every 4000 ms until resetAds removes all callbacks.
            handler.postDelayed(this, 4000);
        }
    }
}
