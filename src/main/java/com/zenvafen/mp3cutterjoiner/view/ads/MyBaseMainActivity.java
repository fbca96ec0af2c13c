/*
 * Main-screen base that initializes the Mobile Ads SDK with the app id and starts AdManager banner
 * refresh on create, and resets AdManager ads on destroy before the parent's teardown.
 */
package com.zenvafen.mp3cutterjoiner.view.ads;

import android.os.Bundle;

import app.ads.AdManager;

import com.google.android.gms.ads.MobileAds;
import com.zenvafen.mp3cutterjoiner.R;

public abstract class MyBaseMainActivity extends MyBaseActivityWithAds {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(MyBaseMainActivity.this, getResources().getString(R.string.admob_application_id));
        AdManager.startBannerRefresh(this);
    }

    @Override
    public void onDestroy() {
        AdManager.resetAds();
        super.onDestroy();
    }

}
