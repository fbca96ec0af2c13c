package com.zenvafen.mp3cutterjoiner.activity.base;

import android.content.res.ColorStateList;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.view.ads.MyBaseActivityWithAds;

/**
 * Base of the tool screens: banner ads from MyBaseActivityWithAds, plus the button and up-icon
 * states the screens switch between.
 */
public abstract class BaseAppCompatActivity extends MyBaseActivityWithAds {

    /**
     * Greys the button out while it is disabled; an enabled one gets the accent colour.
     */
    public void tintButton(AppCompatButton button, boolean disabled) {
        int color = ContextCompat.getColor(this, disabled ? R.color.buttonDisabled : R.color.colorAccent);
        // ViewCompat applies the tint on API levels where the button has no tint setter of its
        // own.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(color));
    }

    /**
     * The back arrow while a list shows; a close icon while a job runs.
     */
    public void setHomeAsUpIcon(boolean back) {
        if (getSupportActionBar() != null) {
            // Resource 0 restores the theme's default up indicator, the back arrow.
            getSupportActionBar().setHomeAsUpIndicator(back ? 0 : android.R.drawable.ic_menu_close_clear_cancel);
        }
    }
}
