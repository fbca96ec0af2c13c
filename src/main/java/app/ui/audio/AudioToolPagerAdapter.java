/*
 * Supplies a three-page fragment pager for the audio tools, with fixed tab titles and one
 * AudioToolFragment per page. The position of each page picks the Constants mode that its fragment
 * is built with.
 */
package app.ui.audio;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.fragment.AudioToolFragment;
import app.util.Constants;

public class AudioToolPagerAdapter extends FragmentPagerAdapter {
    private final int TAB_CUT = 0;
    private final int TAB_MERGE = 1;
    private final int TAB_CONVERT = 2;

    private String[] titles = new String[]{
            "AUDIO CUT", "AUDIO MERGE", "AUDIO CONVERT"
    };


    public AudioToolPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array gives both the page count and the tab labels, so its order must match
        // the TAB_ constants used in getItem.
        return titles[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int pos) {
        // Each call builds a new fragment for the position: 0 gives CUT_AUDIO, 1 gives MERGE_AUDIO
        // and 2 gives CONVERT_AUDIO.
        switch (pos) {
            case TAB_CUT:
                return new AudioToolFragment(Constants.CUT_AUDIO);
            case TAB_MERGE:
                return new AudioToolFragment(Constants.MERGE_AUDIO);
            case TAB_CONVERT:
                return new AudioToolFragment(Constants.CONVERT_AUDIO);
            default:
                // Only positions below getCount() are expected here, so any other value fails at
                // once.
                throw new RuntimeException("Invalid tab position");
        }
    }
}
