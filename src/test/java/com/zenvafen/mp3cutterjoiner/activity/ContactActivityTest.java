/*
 * Tests ContactActivity, which lists contacts that have a phone number along with the ringtone
 * each one rings with. The data is four contacts inserted into the shadow contacts provider plus a
 * default ringtone file. Rows are expected sorted by name ignoring case. A contact with no usable
 * custom ringtone shows the default file's name with a "Default" label. Tapping a row starts the
 * system ringtone picker, and the picked URI is written back to that contact. Without the contacts
 * permissions nothing is listed.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.testing.Screens;
import app.testing.Statics;
import app.testing.Tones;

import com.zenvafen.mp3cutterjoiner.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private File bell, song;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        Phone.setUp(music.getRoot());
        bell = Tones.make(new File(music.getRoot(), "bell.mp3"), 880, 1);
        song = Tones.make(new File(music.getRoot(), "song.mp3"), 440, 2);
        // bell.mp3 becomes the device default ringtone, which contacts without their own ringtone
        // are expected to display.
        Phone.setDefaultRingtone(bell);
        ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();
        // The inserts run Carol, alice, Bob, yet the expected order is alice, Bob, Carol. That
        // order shows the sort ignores case, because a plain character sort would put "alice"
        // after both capitalised names. Nophone has HAS_PHONE_NUMBER 0 and is left out of every
        // count.
        contacts.insert(Contacts.CONTENT_URI, contact("Carol", 1, null));
        contacts.insert(Contacts.CONTENT_URI, contact("alice", 1, Uri.fromFile(song).toString()));
        contacts.insert(Contacts.CONTENT_URI, contact("Bob", 1, null));
        contacts.insert(Contacts.CONTENT_URI, contact("Nophone", 0, null));
    }

    /**
     * A null ringtone puts a null CUSTOM_RINGTONE into the row, so that contact has no custom
     * ringtone.
     */
    private static ContentValues contact(String name, int hasPhone, String ringtone) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        values.put(Contacts.HAS_PHONE_NUMBER, hasPhone);
        values.put(Contacts.CUSTOM_RINGTONE, ringtone);
        return values;
    }

    /**
     * Grants both contact permissions only when asked to. It then builds the activity and drains
     * the main looper so the contacts have loaded before the caller asserts.
     */
    private static ContactActivity open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        }
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Lays out the list first so the holder exists. A view that isn't VISIBLE reads as "", which
     * is how the tests check that a label is hidden.
     */
    private static String row(ContactActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rcv_contact_view);
        Screens.layOut(list);
        View view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    private static int count(ContactActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rcv_contact_view)).getAdapter().getItemCount();
    }

    @Test
    public void listsContactsWithPhonesByNameWithTheirRingtones() {
        ContactActivity activity = open(true);
        assertEquals(3, count(activity));
        assertEquals("alice", row(activity, 0, R.id.text_view_name));
        assertEquals("song.mp3", row(activity, 0, R.id.text_ringtone));
        // alice has her own ringtone, so her "Default" label is hidden.
        assertEquals("", row(activity, 0, R.id.text_label));
        assertEquals("Bob", row(activity, 1, R.id.text_view_name));
        assertEquals("bell.mp3", row(activity, 1, R.id.text_ringtone));
        assertEquals("Default", row(activity, 1, R.id.text_label));
        assertEquals("Carol", row(activity, 2, R.id.text_view_name));

        SearchView search = ReflectionHelpers.getField(activity, "searchView");
        // "ar" occurs in "Carol" only, so one row is left.
        search.setQuery("ar", false);
        assertEquals(1, count(activity));
        assertEquals("Carol", row(activity, 0, R.id.text_view_name));
    }

    @Test
    public void aRemovedRingtoneRingsTheDefaultAndNoDefaultStillLists() throws Exception {
        // Dan's ringtone points at a file that is deleted before the screen opens. He still
        // appears, sorted last at position 3, showing the default bell with the "Default" label.
        File gone = Tones.make(new File(music.getRoot(), "gone.mp3"), 440, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI,
                contact("Dan", 1, Uri.fromFile(gone).toString()));
        gone.delete();
        ContactActivity activity = open(true);
        assertEquals(4, count(activity));
        assertEquals("Dan", row(activity, 3, R.id.text_view_name));
        assertEquals("bell.mp3", row(activity, 3, R.id.text_ringtone));
        assertEquals("Default", row(activity, 3, R.id.text_label));

        // With no default ringtone at all, a freshly opened screen must still list all four
        // contacts.
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, null);
        assertEquals(4, count(open(true)));
    }

    @Test
    public void aPickedRingtoneIsWrittenToTheTappedContact() {
        ContactActivity activity = open(true);
        RecyclerView list = activity.findViewById(R.id.rcv_contact_view);
        // Called only to lay out the list, so the holder at position 2 (Carol) exists for the
        // click.
        row(activity, 2, R.id.text_view_name);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Hands the picker's result back as the song's file URI, as if the user had chosen it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.fromFile(song)));

        // Reads Carol's row straight from the provider, proving the URI was stored and not only
        // shown.
        try (Cursor c = activity.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.CUSTOM_RINGTONE},
                Contacts.DISPLAY_NAME + " = ?", new String[]{"Carol"}, null)) {
            c.moveToFirst();
            assertEquals(Uri.fromFile(song).toString(), c.getString(0));
        }
        assertEquals("song.mp3", row(activity, 2, R.id.text_ringtone));
        // The row text and the toast both update after the write.
        assertEquals("Ringtone assigned to: Carol", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedContactsPermissionLoadsNothing() {
        // Nothing is granted, so the list stays empty.
        ContactActivity activity = open(false);
        assertEquals(0, count(activity));
    }
}
