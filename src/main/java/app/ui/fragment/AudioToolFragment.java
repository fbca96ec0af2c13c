/*
 * Lists the audio files found in one output folder, newest first, and opens the cutter screen for
 * a tapped file. setupRecyclerView binds the adapter to audioFiles and starts a worker thread. The
 * scan builds its own list and posts it to the main looper, where showFiles replaces the contents;
 * updateEmptyView runs after that. While the fragment is started it also handles
 * PendingSongRequest events: it asks the user to open the system write-settings screen and, when
 * that screen returns with the permission granted, calls FileUtils.setAsRingtone for the pending
 * song.
 */
package app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.audio.HistoryAdapter;
import app.ads.AdManager;
import app.audio.AudioFormatter;
import app.model.AudioItem;
import app.audio.model.PendingSongRequest;
import app.audio.model.SongHolder;
import app.util.EventBusHelper;
import app.util.FileUtils;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.CutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioToolFragment extends Fragment implements HistoryAdapter.SongSelectedListener, HistoryAdapter.ItemClickListener {
    private HistoryAdapter adapter;
    /**
     * Shared with the adapter, so it is changed only on the main thread, and each change is
     * followed by a notify.
     */
    private ArrayList<AudioItem> audioFiles = new ArrayList<>();
    private View rootView;
    private Context context;
    private String folderPath;
    private TextView emptyView;
    /**
     * Kept after the dialog closes so that onActivityResult can apply the request.
     */
    private PendingSongRequest pendingPermission;

    /**
     * Only the folder name is stored, also in the arguments, which a restored fragment reads. It
     * is resolved to a directory when scanning, through FileUtils.getOutputDirectory.
     */
    public AudioToolFragment(String folderName) {
        this.folderPath = folderName;
        Bundle arguments = new Bundle();
        arguments.putString("folderPath", folderName);
        setArguments(arguments);
    }

    /**
     * Used when the system restores the fragment after the activity is recreated.
     */
    public AudioToolFragment() {
    }

    /**
     * Posts to the main looper because the worker thread calls this, and views may only be touched
     * on the main thread.
     */
    private void notifyListChanged() {
        new Handler(Looper.getMainLooper()).post(this::updateEmptyView);
    }

    /**
     * Runs on the worker thread started in setupRecyclerView. It fills a list of its own and posts
     * it to the main looper, which alone changes audioFiles, the list handed to the adapter.
     */
    private void scanFolder() {
        ArrayList<AudioItem> found = new ArrayList<>();
        String dirPath = FileUtils.getOutputDirectory(context, folderPath);
        File dir = new File(dirPath);
        // A missing folder, a plain file, an unreadable listing or an empty folder all return with
        // the list cleared. notifyListChanged then runs and shows the empty view.
        if (!dir.exists() || !dir.isDirectory() || dir.listFiles() == null || dir.listFiles().length <= 0) {
            new Handler(Looper.getMainLooper()).post(() -> showFiles(found));
            return;
        }
        // listFiles is read again here. Files of 10000 bytes or less, and any file whose metadata
        // read throws, are left out.
        for (File file : dir.listFiles()) {
            String name = file.getName();
            // The name is appended to dirPath with no separator added between them.
            String mediaDir = dirPath + name;
            if (FileUtils.isAudioFile(name, context) && file.length() > 10000) {
                try {
                    AudioItem item = AudioFormatter.readAudioMetadata(mediaDir, name, String.valueOf(file.length()));
                    item.setLastModified(file.lastModified());
                    found.add(item);
                } catch (Exception e) {
                }
            }
        }
        // Sorting happens only after all files are found, and the list shows them once sorted.
        sortByDate(found);
        // This post goes ahead of the updateEmptyView that notifyListChanged posts next, and the
        // main looper runs the two in that order.
        new Handler(Looper.getMainLooper()).post(() -> showFiles(found));
    }

    /**
     * Replaces the contents in place rather than swapping in a new list, because the adapter holds
     * this same ArrayList.
     */
    private void showFiles(List<AudioItem> files) {
        audioFiles.clear();
        audioFiles.addAll(files);
        notifyDataChanged();
    }


    private void setupRecyclerView() {
        RecyclerView rcvMusicHis = rootView.findViewById(R.id.rcvmusichis);
        emptyView = rootView.findViewById(R.id.tvAudioEmpty);
        emptyView.setVisibility(View.GONE);
        rcvMusicHis.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter(audioFiles, getContext());
        adapter.setItemClickListener(this);
        adapter.setSongSelectedListener(this);
        rcvMusicHis.setAdapter(adapter);
        rcvMusicHis.addItemDecoration(new DividerItemDecoration(context, RecyclerView.VERTICAL));
        adapter.notifyDataSetChanged();
        // The folder scan runs off the main thread. notifyListChanged runs after the scan finishes,
        // so the empty view reflects the final list.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                scanFolder();
                notifyListChanged();
            }
        };
        thread.start();
    }


    @Override
    public void onItemClick(int position, AudioItem item) {
        // The cutter opens from the callback passed to AdManager.showInterstitial, so it waits for
        // the ad step to call back.
        AdManager.showInterstitial((result, type) -> openCutter(item, result, type));
    }

    private void updateEmptyView() {
        if (audioFiles == null || audioFiles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the user to the system write-settings screen for this package; the request's code
     * comes back in onActivityResult.
     */
    private void openWriteSettings(PendingSongRequest request, DialogInterface dialog, int which) {
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        startActivityForResult(settingsIntent, request.getRequestCode());
        dialog.dismiss();
    }

    private void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openCutter(AudioItem item, Object result, int type) {
        // The song travels as a sticky event posted before the activity starts, instead of as an
        // intent extra.
        EventBusHelper.postStickyEvent(new SongHolder(item));
        Intent intent = new Intent(context, CutActivity.class);
        context.startActivity(intent);
    }

    private void sortByDate(List<AudioItem> songs) {
        // Compares the timestamps as decimal strings, rhs before lhs, so larger values come first:
        // "2500" sorts ahead of "1200".
        Collections.sort(songs, (lhs, rhs) -> String.valueOf(rhs.getLastModified()).compareTo(String.valueOf(lhs
                .getLastModified())));
    }

    @Override
    public void onSongSelected(AudioItem audioItem) {
        // Selection only refreshes the empty view; the rows themselves are not re-bound here.
        notifyListChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onPermissionRequired(PendingSongRequest event) {
        if (event == null) {
            return;
        }
        pendingPermission = event;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.alert_permission_write_setting_text, FileUtils.getTypeLabel(event.getRequestCode())));
        builder.setPositiveButton(R.string.alert_ok_button, (dialog, whichButton) -> {
            openWriteSettings(event, dialog, whichButton);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the pending request for any requestCode or resultCode, once canWriteSettings
        // confirms the permission. If the permission is still denied, nothing happens.
        if (FileUtils.canWriteSettings(context)) {
            if (pendingPermission != null) {
                FileUtils.setAsRingtone(pendingPermission.getSong(), context, pendingPermission.getRequestCode());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        // Reads the folder back from the arguments; this is how a fragment recreated through the
        // empty constructor gets it.
        folderPath = getArguments().getString("folderPath");
        rootView = inflater.inflate(R.layout.fragment_my_audio, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so permission events are not handled while the fragment
        // is stopped.
        EventBusHelper.registerEvents(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.unregisterEvents(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on each view creation, so every new view rescans the folder.
        setupRecyclerView();
    }
}
