/*
 * Test helpers that find views by text or by id in depth-first order, force a list to lay out its
 * rows, and click an item in the popup window most recently added to the activity's window
 * manager.
 */
package app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Taps on what the screens show.
 */
public final class Screens {
    private Screens() {
    }

    /** Lays a list out tall enough to bind every row, so rows can be read and tapped. */
    public static void layOut(View list) {
        // Exact specs make the list 320 by 2000 pixels whatever its layout params say, so the
        // adapter binds as many rows as fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
    }

    /** The view under root that shows the text, or null. */
    public static View withText(View root, String text) {
        // contentEquals compares text held as any CharSequence, such as a styled string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched in index order and the first match wins, so of two equal
                // labels the earlier one is returned.
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The index-th view with the id under root, in drawing order. */
    public static View find(View root, int id, int index) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(root, id, found);
        // Throws IndexOutOfBoundsException when fewer than index + 1 views carry the id.
        return found.get(index);
    }

    private static void collect(View root, int id, java.util.List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
    }

    /** Taps the item with the title in the popup menu that the activity shows last. */
    public static void tapPopupItem(Activity activity, String title) {
        // Running queued main-thread work first lets a just-requested popup reach the window
        // manager.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl manager = Shadow.extract(activity.getWindowManager());
        List<View> windows = manager.getViews();
        // The last window added is taken to be the popup.
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(list.getAdapter().getItem(i).toString())) {
                // The child at i is passed as the row, which matches adapter position i only while
                // the rows are laid out from position 0.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing as an assertion makes a missing item a test failure rather than an error.
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
