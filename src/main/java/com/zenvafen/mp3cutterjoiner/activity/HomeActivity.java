/*
 * Sets up the history tabs in a ViewPager and routes each tool button either to
 * AudioSelectActivity, tagged with the matching mode constant, or to ContactActivity; interstitial
 * ads start loading when the screen is created.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.ads.AdManager;
import app.ui.audio.AudioToolPagerAdapter;
import app.util.Constants;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.view.ads.MyBaseMainActivity;

/**
 * The start: the three history tabs and the ways into cut, merge, convert and contacts.
 */
public class HomeActivity extends MyBaseMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(new AudioToolPagerAdapter(getSupportFragmentManager()));

        // Cut, merge and convert differ only in the mode constant handed to the same selection
        // screen.
        findViewById(R.id.btnCut).setOnClickListener(v -> openAudioSelect(Constants.CUT_AUDIO));
        findViewById(R.id.btnMerge).setOnClickListener(v -> openAudioSelect(Constants.MERGE_AUDIO));
        findViewById(R.id.btnConvert).setOnClickListener(v -> openAudioSelect(Constants.CONVERT_AUDIO));
        // Contacts skips the selection screen and opens directly.
        findViewById(R.id.btnContacts).setOnClickListener(v -> startActivity(new Intent(this, ContactActivity.class)));

        AdManager.loadInterstitialAds(this);
    }

    /**
     * AudioSelectActivity takes its mode from the intent action.
     */
    private void openAudioSelect(String mode) {
        startActivity(new Intent(this, AudioSelectActivity.class).setAction(mode));
    }
}
