/*
 * Lists device contacts with their ringtones, filters them from a search box, and assigns a
 * ringtone from the system picker to the tapped contact. Contacts load after both read and write
 * contact permissions are granted, either at once in onCreate or later in
 * onRequestPermissionsResult under request code 53. A tap stores the row index and opens
 * RingtoneManager.ACTION_RINGTONE_PICKER. The picker result writes CUSTOM_RINGTONE for that
 * contact through the content resolver and refreshes the row. Search replaces contacts with a new
 * query result, and the stored index always refers to whichever list contacts holds when the
 * picker returns.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ContactItem;
import app.audio.AudioFormatter;
import app.ui.audio.ContactAdapter;
import app.util.PermissionUtils;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends BaseAppCompatActivity implements ContactAdapter.ContactClickListener, SearchView.OnQueryTextListener {

    private RecyclerView recyclerView;
    private ArrayList<ContactItem> contacts;
    private ContactAdapter adapter;
    /**
     * The application context, used in onActivityResult to look up the picked ringtone's title.
     */
    private Context context;

    private SearchView searchView;

    /**
     * Identifies the ringtone picker result in onActivityResult.
     */
    private static final int REQUEST_RINGTONE = 347;
    /**
     * Index into contacts at tap time; onActivityResult reads it against the list contacts holds
     * then.
     */
    private int selectedIndex = 0;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contact);

        context = getApplicationContext();
        contacts = new ArrayList<>();
        // Hiển thị nút quay lại
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = findViewById(R.id.rcv_contact_view);
        adapter = new ContactAdapter(this, contacts);
        adapter.setOnContactClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // add item decoration for recycler view
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // A divider drawn between rows.
        final Drawable divider = getResources().getDrawable(R.drawable.divider_shape);
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(adapter);
        String[] permission = new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
        };
        // khiến người dùng cho phép đọc và ghi danh bạ qua xin quyền
        if (PermissionUtils.checkWriteContactsPermissions(this, permission, 53, true)) {

            // The same code 53 is checked in onRequestPermissionsResult, so contacts still load
            // when the permissions are granted later.
            loadContacts();
        }
    }

    // load all contacts into the list
    private void loadContacts() {
        // Appends the query result to contacts and hands that list to the adapter.
        contacts.addAll(AudioFormatter.getContactRingtones(this, ""));
        if (adapter != null) {
            adapter.updateContacts(contacts);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get the search menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenu.getActionView();
        // The search item is shown only when contacts can be read, since each query reads them.
        if (PermissionUtils.checkReadContactsPermission(this)) {
            menu.findItem(R.id.menu_search).setVisible(true);
        } else {
            menu.findItem(R.id.menu_search).setVisible(false);
        }
        // Expand the search view and set the listeners.
        searchView.setIconifiedByDefault(false);


        // The search view opens expanded and clearFocus stops it from taking focus when the menu
        // is built; text changes go to onQueryTextChange.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Handle the query.
        this.contacts = AudioFormatter.getContactRingtones(this, newText);
        // Each text change queries again with newText and replaces the list the adapter shows.
        adapter.updateContacts(contacts);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 53) {
            // Both permissions start as granted in the map and are overwritten by the actual
            // results, so a permission missing from the result arrays counts as granted. For
            // example, READ_CONTACTS granted and WRITE_CONTACTS denied leaves loadContacts
            // uncalled. The loop assumes grantResults is as long as permissions.
            Map<String, Integer> mapPermissions = new HashMap<>();
            mapPermissions.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            mapPermissions.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
            // An empty grantResults array loads nothing.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    mapPermissions.put(permissions[i], grantResults[i]);

                if (mapPermissions.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && mapPermissions.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                ) {
                    loadContacts();

                }

            }

        }
    }

    @Override
    public void onContactClick(int position, ContactItem contact) {

        // The index is saved before the picker opens, because the picker result carries no
        // contact.
        selectedIndex = position;

        // Create & Start Intent to dialog selection Ringtone (default)
        Intent ringtonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Create & Start ActivityResult to get Ringtone selection result
        startActivityForResult(ringtonePicker, REQUEST_RINGTONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RINGTONE:
                    // Read permission is checked again because it can be revoked while the picker
                    // is open.
                    if (PermissionUtils.checkReadContactsPermission(this)) {

                        try {
                            // Get the Uri of the selected file for RINGTONE
                            Uri ringtoneSrc = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            // A null picked URI leaves the contact unchanged.
                            if (ringtoneSrc != null) {
                                // set custom_ringtone
                                ContactItem contact = contacts.get(selectedIndex);

                                // The ringtone's title is looked up from the picked URI and stored
                                // on the contact with the URI. The update targets
                                // Contacts.CONTENT_URI with contactId appended, and
                                // CUSTOM_RINGTONE is stored as the URI string.
                                Uri ringtoneSrcUri = Uri.parse(ringtoneSrc.toString());
                                String title = RingtoneManager.getRingtone(context, ringtoneSrcUri).getTitle(context);
                                contact.ringtoneUri = ringtoneSrcUri;
                                contact.ringtoneTitle = title;
                                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.contactId);
                                ContentValues values = new ContentValues();
                                values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, contact.contactId);
                                values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringtoneSrc.toString());
                                // Update data
                                getContentResolver().update(uri, values, null, null);
                                // The changed item is put back at the same index and the whole
                                // list redrawn, then the contact's name is shown in a toast.
                                contacts.set(selectedIndex, contact);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(ContactActivity.this, "Ringtone assigned to: " + contact.displayName, Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            // Any failure, for example a contact index no longer in a list
                            // shortened by search, shows the exception message instead of
                            // crashing.
                            Toast.makeText(ContactActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;


            }
        }
    }
}
