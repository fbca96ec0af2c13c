/*
 * Lists the device's audio files in a searchable RecyclerView and handles a tap according to the
 * mode taken from the launching intent's action. In cut mode a tap opens the editor for the file;
 * in merge mode it toggles a selection, and the merge button stays enabled only while at least two
 * items are picked; in convert mode it opens a format and quality dialog and runs a conversion
 * behind a progress fragment. Songs are loaded only when the storage permission check passes,
 * either at creation or from the permission callback. Results travel to the next screen as sticky
 * events: the selected list for merging, or the converted song.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AudioItem;
import app.model.SongConverter;
import app.audio.AudioFormatter;
import app.audio.model.PendingSongRequest;
import app.audio.model.SongHolder;
import app.audio.model.SongListHolder;
import app.ui.callback.CancelListener;
import app.ui.callback.ProgressListener;
import app.ui.callback.ConvertListener;
import app.ui.audio.PickSongAdapter;
import app.ui.fragment.ConvertFragment;
import app.ui.dialog.DialogUtils;
import app.util.Constants;
import app.util.EventBusHelper;
import app.util.FileUtils;
import app.util.PermissionUtils;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.base.BaseAppCompatActivity;
import com.zenvafen.mp3cutterjoiner.service.MCutService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AudioSelectActivity extends BaseAppCompatActivity
        implements PickSongAdapter.PickActionListener, ConvertListener, SearchView.OnQueryTextListener, CancelListener {

    /**
     * Cut mode is the default and is replaced by the intent action when one is present; the
     * titles, tap handling and fragment steps all branch on this value.
     */
    public String mode = Constants.CUT_AUDIO;
    private PickSongAdapter adapter;
    public SearchView searchView;
    private Context context;
    /**
     * The same list object is passed to the adapter, and onSelect indexes it with the adapter
     * position, so loading and search refill it in place rather than replacing it.
     */
    private ArrayList<AudioItem> songs;
    public RecyclerView recyclerView;
    public ConvertFragment convertFragment;
    public ProgressListener progressListener;
    private Button bottomButton;
    public TextView emptyText;
    public RelativeLayout mergeLayout;
    public TextView mergeCountText;

    /**
     * Count of currently selected songs in merge mode; the merge button is enabled only while it
     * is 2 or more.
     */
    public int mergeCount = 0;
    public ArrayList<AudioItem> mergeSongs;
    public AppCompatButton mergeButton;
    /**
     * True while the convert fragment is shown; while it is set, up navigation asks for
     * confirmation instead of leaving.
     */
    public boolean converting = false;
    /**
     * Holds the song and request code while the user is in write settings, so onActivityResult can
     * finish the job.
     */
    public PendingSongRequest pendingRequest;
    private LinearLayout layoutRoot;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_select);

        context = getApplicationContext();
        AudioFormatter.init(context);
        String action = getIntent().getAction();
        // A launch without an action keeps cut mode.
        if (action != null) mode = action;

        initViews();
    }

    private void initViews() {
        songs = new ArrayList<>();
        mergeSongs = new ArrayList<>();
        emptyText = findViewById(R.id.tvAudioEmptySelect);
        emptyText.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycler_view);

        mergeLayout = findViewById(R.id.layoutRelMerge);
        mergeLayout.setVisibility(View.GONE);
        mergeCountText = findViewById(R.id.tvMergeSelectAudio);
        mergeCountText.setText(getString(R.string.count_merge, 0));
        mergeButton = findViewById(R.id.btnMergeSelectAudio);

        // mergeCount is still 0 here, so the merge button always starts tinted and disabled.
        if (mergeCount < 2) {
            tintButton(mergeButton, true);
            mergeButton.setEnabled(false);
        }

        adapter = new PickSongAdapter(this, songs, mode);
        adapter.setActionListener(this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_shape));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        // When the check fails the list stays empty until onRequestPermissionsResult loads it.
        if (PermissionUtils.checkWriteStoragePermission(this, true)) {
            loadSongs();
        }

        // Runs after the possible load, so the empty message matches the list's actual contents.
        updateEmptyView();



        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Only merge mode reveals the merge panel; the other modes keep it hidden as set
            // above.
            switch (mode) {
                case Constants.CUT_AUDIO:
                case Constants.CONVERT_AUDIO:
                    getSupportActionBar().setTitle(R.string.pick_a_file);
                    break;
                case Constants.MERGE_AUDIO:
                    getSupportActionBar().setTitle(R.string.audio_merge);
                    mergeLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        mergeButton.setOnClickListener(this::onMergeClicked);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        // The search item is shown only while the storage permission check passes, so there is
        // nothing to search before access is granted.
        if (PermissionUtils.checkWriteStoragePermission(this, false)) {
            menu.findItem(R.id.menu_search).setVisible(true);
        } else {
            menu.findItem(R.id.menu_search).setVisible(false);
        }
        // The field is expanded but has no focus, so it shows without taking input focus on its
        // own.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each text change queries storage again with the text as filter and refills the shared
        // list in place; returning false leaves the default handling to the SearchView.
        songs.clear();
        songs.addAll(AudioFormatter.getAudioFiles(context, query));
        adapter.updateSongs(songs);
        updateEmptyView();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because filtering already follows every change to the text.
        return false;
    }



    @Override
    public void startMergeService() {
        Intent intent = new Intent(this, MCutService.class);
        // From API 26 (Android 8) a service started this way must use startForegroundService and
        // then call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        detachConvertFragment();
    }

    @Override
    public void onUriPicked(Uri uri) {
    }



    @Override
    public void onRemove(int position, AudioItem audioItem) {
    }

    @Override
    public void onSelect(int position, AudioItem audioItem) {
        switch (mode) {
            case Constants.CUT_AUDIO:
                Intent intent = new Intent(context, AudioEditorActivity.class);
                intent.putExtra(Constants.EXTRA_FILE_PATH, songs.get(position).getPath());
                startActivity(intent);
                break;
            case Constants.MERGE_AUDIO:
                // Toggles the item: an unselected item is marked and counted, a selected one is
                // unmarked and uncounted. Example: picking A and B gives a count of 2 and enables
                // the button; unpicking B gives 1 and disables it again.
                if (!songs.get(position).isSelected()) {
                    songs.get(position).setSelected(true);
                    mergeCount++;
                    if (mergeCount >= 2) {
                        tintButton(mergeButton, false);
                        mergeButton.setEnabled(true);
                    }
                    mergeCountText.setText(getString(R.string.count_merge, mergeCount));
                } else {
                    mergeCount--;
                    songs.get(position).setSelected(false);
                    mergeCountText.setText(getString(R.string.count_merge, mergeCount));
                    if (mergeCount < 2) {
                        tintButton(mergeButton, true);
                        mergeButton.setEnabled(false);
                    }
                }
                // A full refresh redraws the item's changed selection state.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case Constants.CONVERT_AUDIO:
                showConvertDialog(songs.get(position));
                break;
        }
    }

    /**
     * Opens the system screen for granting this package the right to modify system settings; the
     * request code comes back in onActivityResult.
     */
    private void openWriteSettings(PendingSongRequest pending, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI points the settings screen at this app's own entry.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, pending.getRequestCode());
        dialog.dismiss();
    }

    /**
     * Builds a new AudioItem from each selected song, marks it selected and posts the list as a
     * sticky event before starting the reorder screen, so that screen finds the list once it
     * starts.
     */
    private void onMergeClicked(View v) {
        mergeSongs.clear();
        for (AudioItem audio : songs) {
            if (audio.isSelected()) {
                AudioItem item = new AudioItem(audio);
                item.setSelected(true);
                mergeSongs.add(item);
            }
        }
        EventBusHelper.postStickyEvent(new SongListHolder(mergeSongs));
        startActivity(new Intent(context, ChangeMergeAudioIndexActivity.class));
    }

    private void onConvertRequested(AudioItem audio, String name, String format, String kbps, String extra) {
        // Only one job runs at a time: while the service's running flag is set, a dialog appears
        // instead of a new conversion.
        if (MCutService.running) {
            AudioFormatter.showProcessingDialog(this);
        } else {
            convertSong(name, format, kbps, extra, audio);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.REQUEST_CODE_WRITE_STORAGE) {
            Map<String, Integer> perms = new HashMap<>();
            // Read permission is pre-filled as granted, so the check below passes when the result
            // leaves it out; a denial in the result overwrites this entry.
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // An empty result array means the request was interrupted, so nothing is loaded.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    loadSongs();
                }
            }
        }
    }

    /**
     * Fetches all audio files with a null filter and appends them to the shared list, which the
     * adapter already holds.
     */
    private void loadSongs() {
        songs.addAll(AudioFormatter.getAudioFiles(context, null));
        if (adapter != null)
            adapter.updateSongs(songs);
        updateEmptyView();
    }

    /**
     * Does nothing for a null request. Otherwise it stores the request for onActivityResult and
     * shows a dialog the user cannot dismiss by tapping outside, whose message names the sound
     * type for the request code; Allow opens write settings and Cancel only closes the dialog.
     */
    public void showWriteSettingsDialog(PendingSongRequest pending) {
        if (pending != null) {
            this.pendingRequest = pending;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(String.format(getString(R.string.alert_permission_write_setting_text), FileUtils.getTypeLabel(pending.getRequestCode())));
            builder.setPositiveButton(R.string.alert_allow_button, (dialog, which) -> openWriteSettings(pending, dialog, which));
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any returning activity; the sound is set only when write-settings access is now
        // held and a request is pending.
        if (FileUtils.canWriteSettings(this) && pendingRequest != null) {
            FileUtils.setAsRingtone(pendingRequest.getSong(), this, pendingRequest.getRequestCode());
        }
    }

    @Override
    public void onResult(boolean success, String outputFilePath) {
        // On success the new file is handed to the media scanner, its metadata is read back and
        // posted as a sticky event, and the cutter opens with the path while this screen finishes;
        // an exception in that block leaves the user on this screen.
        if (success) {
            FileUtils.scanFile(this, outputFilePath);
            try {
                File file = new File(outputFilePath);
                AudioItem audio = AudioFormatter.readAudioMetadata(outputFilePath, file.getName(), String.valueOf(file.length()));
                EventBusHelper.postStickyEvent(new SongHolder(audio));
                Intent intent = new Intent(this, CutActivity.class);
                intent.putExtra(Constants.EXTRA_URI_SONG, outputFilePath);
                startActivity(intent);
                finish();
            } catch (Exception e) { }
        } else {
            // On failure the progress fragment is hidden and a short error toast appears.
            detachConvertFragment();
            Toast.makeText(this, getString(R.string.error_cover_fault), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
        detachConvertFragment();
        // The shared static flag stays set until convertSong clears it for the next job.
        SongConverter.cancelled = true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // During a conversion, confirming does the same as onCancel; otherwise up acts as back.
        // Returning true marks the event handled in both cases.
        if (converting) {
            DialogUtils.showConfirmDialog(this, getString(R.string.warning_cancel_conversion),
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            detachConvertFragment();
                            SongConverter.cancelled = true;
                        }
                        @Override
                        public void onCancel() { }
                    }, false);
        } else {
            super.onBackPressed();
        }
        return true;
    }

    private void updateEmptyView() {
        if (songs == null || songs.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void updateTitle(boolean show) {
        if (getSupportActionBar() != null) {
            String title = getString(R.string.pick_a_file);
            // show true restores the pick title; false shows the converting title.
            if (!show) title = getString(R.string.audio_converting);
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * fileName is the output name the user chose; the source path comes from audio.
     */
    private void convertSong(String fileName, String format, String kbps, String extra, AudioItem audio) {
        String ext = AudioFormatter.getExtensionForFormat(format);
        String outputDir = FileUtils.getOutputDirectory(this, mode);
        // The output path is plain concatenation, so the directory string must end with a
        // separator for the file to land inside it.
        String outputName = FileUtils.getUniqueFileName(outputDir, fileName, ext);
        String outputPath = outputDir + outputName;

        // Order matters: adding the fragment sets progressListener, which the converter receives
        // below.
        addConvertFragment(outputName, kbps, format);
        attachConvertFragment();

        SongConverter converter = new SongConverter(this, this);
        // The duration is stored as a string; a non-numeric value throws NumberFormatException
        // here, before the job starts.
        long duration = Integer.parseInt(audio.getDuration());
        // Clears the shared cancel flag so an earlier cancel does not stop this job.
        SongConverter.cancelled = false;
        converter.merge(audio.getPath(), outputPath, duration, progressListener, kbps);
    }

    private void addConvertFragment(String name, String kbps, String format) {
        // Outside convert mode nothing happens, and convertFragment and progressListener keep
        // their previous values.
        if (mode.equals(Constants.CONVERT_AUDIO)) {
            Bundle args = new Bundle();
            args.putString("songName", name);
            args.putString("songKbps", kbps);
            args.putString("songType", format);

            convertFragment = new ConvertFragment();
            convertFragment.setArguments(args);
            progressListener = convertFragment.asListener();

            // The fragment is added in one transaction and shown in a second one by
            // attachConvertFragment.
            getSupportFragmentManager().beginTransaction().add(R.id.layoutSelectSong, convertFragment, ConvertFragment.class.getName()).commit();
        }
    }

    private void attachConvertFragment() {
        if (mode.equals(Constants.CONVERT_AUDIO)) {
            getSupportFragmentManager().beginTransaction().show(convertFragment).commit();
            // Besides the UI change, converting becomes true, which routes up navigation through
            // the confirmation dialog.
            setHomeAsUpIcon(false);
            updateTitle(false);
            converting = true;
        }
    }

    /**
     * Undoes attachConvertFragment after a cancel, a failure or the start of the merge service; it
     * does nothing outside convert mode.
     */
    private void detachConvertFragment() {
        if (mode.equals(Constants.CONVERT_AUDIO)) {
            getSupportFragmentManager().beginTransaction().hide(convertFragment).commit();
            setHomeAsUpIcon(true);
            updateTitle(true);
            converting = false;
        }
    }

    private void showConvertDialog(AudioItem audio) {
        String name = audio.getTitle();
        // Size is divided by duration, both parsed from strings, with integer division. Example:
        // 4800000 over 30000 gives 160, which picks 128 kbps because 160 is above 128 but not
        // above 320. A zero duration throws ArithmeticException.
        long kbps = (long) Integer.parseInt(audio.getSize()) / Integer.parseInt(audio.getDuration());
        // The thresholds are strict: a value of exactly 128 falls through to the 64 kbps option.
        String defaultKbps = kbps > 320L ? getString(R.string.cl_320kbs)
                : kbps > 128L ? getString(R.string.cl_128kbs)
                : kbps > 64L ? getString(R.string.cl_64kbs)
                : getString(R.string.cl_16kbs);

        // The dialog's four values go to onConvertRequested, and the last one reaches convertSong
        // as extra.
        DialogUtils.MergeCallback callback = (fileName, format, quality, category) -> onConvertRequested(audio, fileName, format, quality, category);
        // The suggested file name is built from the mode and the song title.
        DialogUtils.showMergeDialog(this, FileUtils.buildFileName(mode, name), getString(R.string.convert), callback, defaultKbps);
    }
}
