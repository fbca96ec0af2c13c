/*
 * Shows the songs chosen for merging, lets the user drag them into a new order or remove them, and
 * merges them into one audio file. The list arrives as a sticky SongListHolder event once onStart
 * registers with the event bus, and onSongListEvent then replaces the adapter and drag helper that
 * initViews built. The start button opens a naming dialog, and confirming it leads to mergeAudio.
 * mergeAudio adds a ConvertFragment, switches the screen into converting mode and hands the song
 * paths and total duration to MergeTask, which answers through the MergeListener callbacks. The
 * static MergeTask.cancelled flag is shared with the task: it is cleared before each merge and set
 * when the user cancels. A successful merge is posted as a sticky SongHolder and CutActivity opens
 * to play it.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AudioItem;
import app.model.MergeListener;
import app.model.MergeTask;
import app.audio.model.SongHolder;
import app.audio.model.SongListHolder;
import app.audio.AudioFormatter;
import app.ui.audio.PickSongAdapter;
import app.ui.fragment.ConvertFragment;
import app.ui.dialog.DialogUtils;
import app.ui.callback.CancelListener;
import app.ui.callback.DragStarter;
import app.ui.callback.ProgressListener;
import app.util.Constants;
import app.util.EventBusHelper;
import app.util.FileUtils;
import app.util.ItemTouchHelperCallback;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.base.BaseAppCompatActivity;
import com.zenvafen.mp3cutterjoiner.service.MCutService;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeMergeAudioIndexActivity extends BaseAppCompatActivity implements PickSongAdapter.PickActionListener, CancelListener, MergeListener, DragStarter {
    private RecyclerView recyclerView;
    private PickSongAdapter adapter;
    private ArrayList<AudioItem> songs;
    private ArrayList<AudioItem> removedSongs;
    public AppCompatButton startButton;
    /**
     * True between showConverting and showMergeList; handleBackPressed reads it to choose between
     * leaving at once and asking to cancel the merge.
     */
    public boolean converting = false;
    /**
     * Mirrors songs.size() as of the last updateMergeButton call.
     */
    public int selectedCount = 0;

    private Fragment progressFragment;

    /**
     * Taken from the newest ConvertFragment in showProgressFragment and passed to MergeTask, so
     * merge progress reaches that fragment.
     */
    public ProgressListener progressListener;

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_merge_audio_index);
        // The storage permission is requested before the list is built; the merge output is
        // written to a folder from FileUtils.getOutputDirectory.
        requestStoragePermission();
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While registered, the sticky SongListHolder is delivered to onSongListEvent, including
        // one that was posted before this activity started.
        EventBusHelper.registerEvents(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.unregisterEvents(this);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rcvChangeIndex);
        startButton = findViewById(R.id.btnStartChangeIndex); // Nút Đổi Index

        // Xử lý sự kiện quay lui
        TextView tvBackTitle = findViewById(R.id.tvMergeAddAudio);
        tvBackTitle.setOnClickListener(this::onBackClick);
        startButton.setOnClickListener(this::onStartClick);

        // Khởi tạo adapter
        songs = new ArrayList<>();
        // Both lists start empty, so the adapter has a list to show before the song list event
        // arrives.
        removedSongs = new ArrayList<>();
        if (adapter == null) {
            adapter = new PickSongAdapter(this, songs, Constants.MERGE_AUDIO_CHANGE_INDEX, this);
            adapter.setActionListener(this);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        // Xử lý kéo thả
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        // ItemTouchHelperCallback wraps the adapter for drag reordering; onStartDrag uses this
        // helper when a row asks to be dragged.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Thay đổi tiêu đề
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Thay đổi màu nút ban đầu
            updateMergeButton();

        }
    }

    /**
     * Builds a new ConvertFragment that carries the output name, bitrate and format, and keeps it
     * as progressFragment. It then adds the fragment to the changeIndexFile container. Each merge
     * adds a fresh fragment, and showMergeList removes the current one.
     */
    private void showProgressFragment(String songName, String songKbps, String songType) {
        Bundle bundle = new Bundle();
        bundle.putString("songName", songName);
        bundle.putString("songKbps", songKbps);
        bundle.putString("songType", songType);
        ConvertFragment fragment = new ConvertFragment();
        progressFragment = fragment;
        fragment.setArguments(bundle);
        progressListener = fragment.asListener();

        getSupportFragmentManager().beginTransaction().add(R.id.changeIndexFile, progressFragment, ConvertFragment.class.getName()).commit();
    }

    private void onBackClick(View view) {
        // Xử lý sự kiện quay lui
        onBackPressed();
    }

    private void onStartClick(View view) {
        // Xử lý khi nhấn nút bắt đầu
        showMergeWarning();
    }

    private void showMergeWarning() {
        // Lấy tên tệp của bài hát đầu tiên để tạo tên tệp mặc định
        String firstSongTitle = songs.get(0).getTitle();
        // songs.get(0) needs a non-empty list; the start button is enabled only with two or more
        // songs, so the list is not empty when the button leads here.
        String outputFileName = FileUtils.buildFileName(Constants.MERGE_AUDIO, firstSongTitle);

        // The dialog also returns a category, which onMergeConfirmed does not use.
        DialogUtils.showMergeDialog(
                this,
                outputFileName,
                getString(R.string.lbl_count_merge_title, songs.size()),
                (fileName, extension, quality, category) -> onMergeConfirmed(fileName, extension, quality, category),
                null
        );
    }

    private void onMergeConfirmed(String fileName, String extension, String quality, String category) {
        // When MCutService reports a merge already running, confirming stops that service and no
        // new merge starts.
        if (MCutService.running) {
            AudioFormatter.stopMergeService(this);
        } else {
            mergeAudio(fileName, extension, quality);

        }
    }

    private void mergeAudio(String filename, String extension, String kbps) {
        String formattedExtension = AudioFormatter.getExtensionForFormat(extension);
        String folderName = FileUtils.getOutputDirectory(this, Constants.MERGE_AUDIO);
        // The unique name keeps an existing file in the folder from being overwritten. dst is a
        // plain string join, so folderName must already end with a path separator.
        String outputName = FileUtils.getUniqueFileName(folderName, filename, formattedExtension);
        String dst = folderName + outputName;

        // The fragment must be added before showConverting, which calls show on progressFragment.
        showProgressFragment(outputName, kbps, extension);
        showConverting();

        // instance of merge task.
        MergeTask mergeTask = new MergeTask(getApplicationContext(), this);

        // Collects every path in the current list order and sums the durations in ms. For example,
        // durations "180000", "" and "60000" give three paths and time 240000. A blank or null
        // duration is skipped, but its path is still merged. A non-numeric duration makes parseInt
        // throw.
        ArrayList<String> listUri = new ArrayList<>();
        long time = 0;
        for (int i = 0; i < songs.size(); i++) {
            listUri.add(songs.get(i).getPath());
            // getTime of song
            if (songs.get(i).getDuration() == null || songs.get(i).getDuration().isEmpty()) {
                continue;
            }
            time += Integer.parseInt(songs.get(i).getDuration());
        }
        // The cancel flag is static, so a past cancel is cleared before this run.
        MergeTask.cancelled = false;
        mergeTask.merge(listUri, dst, time, progressListener, kbps, extension);
    }

    /**
     * With fewer than two songs the button is tinted with the flag true and disabled; with two or
     * more it is tinted with false and enabled. For example, removing one of two songs disables
     * it. The action bar title shows the count, and without an action bar nothing changes, not
     * even the button.
     */
    private void updateMergeButton() {
        if (getSupportActionBar() == null)
            return;

        selectedCount = songs.size();

        if (selectedCount < 2) {
            tintButton(startButton, true);
            startButton.setEnabled(false);
        } else {
            tintButton(startButton, false);
            startButton.setEnabled(true);
        }

        // Cập nhật tiêu đề
        getSupportActionBar().setTitle(getString(R.string.lbl_count_merge_title, selectedCount));

    }

    /**
     * Requires showProgressFragment to have set progressFragment first. It also swaps the home
     * icon and title for converting mode.
     */
    private void showConverting() {
        // open Fragment
        getSupportFragmentManager().beginTransaction().show(this.progressFragment).commit();

        // set home button and title for converting
        setHomeAsUpIcon(false);
        updateTitle(false);
        this.converting = true;
    }

    /**
     * Removes the progress fragment and restores the back icon and the count title. Clearing
     * converting lets the next back press leave the screen.
     */
    private void showMergeList() {
        // close fragment
        getSupportFragmentManager().beginTransaction().remove(this.progressFragment).commit();

        // set home button to back icon and title name
        setHomeAsUpIcon(true);
        updateTitle(true);
        this.converting = false;
    }

    private void updateTitle(boolean merge) {
        if (getSupportActionBar() != null) {
            String noItem = getString(R.string.audio_converting);
            // The title is the song count when merge is true and the converting text otherwise.
            String title = merge ? getString(R.string.lbl_count_merge_title, songs.size()) : noItem;
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * When not converting, back leaves the screen. During a merge it asks first, and confirming
     * returns to the list and raises the static cancel flag for MergeTask.
     */
    private void handleBackPressed() {
        if (!converting)
            super.onBackPressed();
        else {

            DialogUtils.showConfirmDialog(
                    this,
                    getString(R.string.warning_cancel_conversion),
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            showMergeList();
                            MergeTask.cancelled = true;
                        }

                        @Override
                        public void onCancel() {
                            // Do nothing
                        }
                    },
                    false
            );
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }


    public ItemTouchHelper itemTouchHelper;

    /**
     * Starts dragging the given item through the ItemTouchHelper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Uses whichever helper was created last, in initViews or in onSongListEvent.
        itemTouchHelper.startDrag(viewHolder);
    }

    public void requestStoragePermission() {
        // Kiểm tra quyền truy cập bộ nhớ
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request is sent only when write storage is not granted and the platform does not ask
        // for a rationale first. It asks for write and read storage together.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Nếu không có quyền, yêu cầu người dùng cấp quyền
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                int REQUEST_CODE_STORAGE = 2; // Khai báo hằng số
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, REQUEST_CODE_STORAGE);
            }
        }
    }

    @Override
    public void startMergeService() {
        Intent intent = new Intent(this,
                MCutService.class);
        // start service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // back to home
        showMergeList();
        onBackPressed();
    }

    @Override
    public void onMergeResult(boolean success, String path) {

        if (success) {
            FileUtils.scanFile(this, path);

            try {
                File file = new File(path);

                AudioItem songModel = AudioFormatter.readAudioMetadata(
                    path,
                    file.getName(),
                    String.valueOf(file.length())
                );

                EventBusHelper.postStickyEvent(new SongHolder(songModel));
                Intent intent = new Intent(ChangeMergeAudioIndexActivity.this, CutActivity.class);
                intent.putExtra(Constants.EXTRA_URI_SONG, path); // Send the URI as an extra
                startActivity(intent);
                finish();
            } catch (Exception e) {

            }
        } else {
            showMergeList();
            Toast.makeText(ChangeMergeAudioIndexActivity.this, getString(R.string.ghep_am_thanh_loi), Toast.LENGTH_SHORT).show();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSongListEvent(SongListHolder event) {
        if (event != null) {
            songs = event.getSongs();
            adapter = new PickSongAdapter(this, songs, Constants.MERGE_AUDIO_CHANGE_INDEX, this);
            adapter.setActionListener(this);
            // add item decoration for recycler view
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            final Drawable divider = getResources().getDrawable(R.drawable.divider_shape);
            dividerItemDecoration.setDrawable(divider);
            recyclerView.addItemDecoration(dividerItemDecoration);

            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            // Xử lý kéo thả
            ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // Removing the sticky event stops it from being delivered again after the next onStart
            // and rebuilding the list.
            updateMergeButton();
            // Xoá sự kiện
            EventBusHelper.removeStickyEvent(event);
        }
    }

    @Override
    public void onUriPicked(Uri uri) {

    }

    @Override
    public void onCancel() {
        showMergeList();
        MergeTask.cancelled = true;
    }

    @Override
    public void onRemove(int position, AudioItem item) {
        removedSongs.add(item);

        songs.remove(position);
        updateMergeButton();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelect(int position, AudioItem item) {
    }
}
