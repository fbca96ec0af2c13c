/*
 * Base activity that loads a banner once the layout is set, then polls every 4 seconds and loads
 * the banner again when the previous tick saw no network and the network is now up. adLoaded
 * records the network state seen on each tick, not any ad callback. Back presses and destruction
 * stop the polling; in a MyBaseMainActivity the first back press only opens a 2-second window, and
 * a second press inside it resets ads and exits.
 */
package com.zenvafen.mp3cutterjoiner.view.ads;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads.NetworkChecker;

public abstract class MyBaseActivityWithAds extends AppCompatActivity {

    public boolean adsEnabled = true;
    /**
     * True for 2 seconds after the first back press in a main activity.
     */
    private boolean exitPending = false;


    public Handler adHandler = new Handler();
    public boolean adLoaded = false;
    /**
     * Reschedules itself unconditionally. In this class onBackPressed and onDestroy remove it.
     */
    public Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (!adLoaded && NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                AdManager.loadBanner(MyBaseActivityWithAds.this);
            } else if (adLoaded) {
                NetworkChecker.isNetworkAvailable(getApplicationContext());
            }
            if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                adLoaded = true;
            } else {
                adLoaded = false;
            }
            adHandler.postDelayed(adRefreshTask, 4000);
        }
    };

    @Override
    public void onBackPressed() {
        // Every queued ad tick is dropped on any back press, even one that does not exit, so
        // polling stops from here.
        adHandler.removeCallbacksAndMessages(null);
        if (!(this instanceof MyBaseMainActivity)) {
            super.onBackPressed();
        } else {
            if (exitPending) {
                AdManager.resetAds();
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        adHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Read only here, so a subclass must set adsEnabled to false before calling setContentView
        // to skip ads and polling.
        if (adsEnabled) {
            AdManager.loadBanner(this);
            if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                adLoaded = true;
            }
            adHandler.post(adRefreshTask);
        }

    }
}
