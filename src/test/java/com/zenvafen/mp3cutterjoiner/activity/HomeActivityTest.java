/*
 * Starts the app from its launcher intent under Robolectric and checks the home screen. The pager
 * must hold three titled pages, and the cut, merge and convert buttons must each start
 * AudioSelectActivity with its own action string. The contacts button must open ContactActivity. A
 * first back press must only warn by toast, and a second must finish the activity.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.zenvafen.mp3cutterjoiner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /** Starts the activity that the manifest's launcher intent names. */
    static HomeActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenvafen.mp3cutterjoiner");
        // Checking the component makes the tests fail if the manifest's launcher entry names
        // another activity, even though buildActivity is given HomeActivity.class.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Idling the main looper runs whatever setup posted to the main thread before any view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void showsTabsAndButtonsThatOpenTheirScreens() {
        HomeActivity home = start();
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("AUDIO CUT", pager.getAdapter().getPageTitle(0));
        assertEquals("AUDIO MERGE", pager.getAdapter().getPageTitle(1));
        assertEquals("AUDIO CONVERT", pager.getAdapter().getPageTitle(2));

        int[] buttons = {R.id.btnCut, R.id.btnMerge, R.id.btnConvert};
        String[] actions = {"cut_audio", "merge_audio", "convert_audio"};
        // getNextStartedActivity removes the intent it returns, so each turn of the loop reads
        // only the start made by its own button.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(AudioSelectActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(actions[i], started.getAction());
        }
        Button contacts = home.findViewById(R.id.btnContacts);
        assertEquals("Contacts", contacts.getText().toString());
        contacts.performClick();
        assertEquals(ContactActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceWarnsAndBackTwiceExits() {
        HomeActivity home = start();
        // The first press must leave the activity open with the warning toast; only the second
        // press sets isFinishing.
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
