/*
 * Shows saved audio items in a RecyclerView, each row giving the title, duration and size, and
 * routes row taps and a per-row popup menu. Row taps go to an optional ItemClickListener. The
 * popup can open the cut screen after an interstitial ad, set the file as ringtone, notification
 * or alarm sound, or delete it. Ringtone actions run at once when FileUtils.canWriteSettings
 * allows them; otherwise they post a PendingSongRequest event for another part of the app. A
 * confirmed delete removes the item from the songs list and rebinds every row.
 */
package app.ui.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.model.AudioItem;
import app.audio.model.PendingSongRequest;
import app.audio.model.SongHolder;
import app.ui.callback.FileOperationCallback;
import app.audio.AudioFormatter;
import app.ui.dialog.DialogUtils;
import app.util.EventBusHelper;
import app.util.FileUtils;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.CutActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    /**
     * Size constants are declared here, but the size text in a row comes from
     * AudioFormatter.formatFileSize instead.
     */
    private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.##");
    private static final long BYTES_PER_KB = 1024L;
    /**
     * 1048576 is 1024 × 1024, the number of bytes in a megabyte.
     */
    private static final long BYTES_PER_MB = 1048576L;

    private Context context;
    /**
     * The list reference is kept, not copied, so a delete here also removes the item from the
     * caller's list.
     */
    private List<AudioItem> songs;
    public ItemClickListener itemClickListener;
    public SongSelectedListener songSelectedListener;

    public interface SongSelectedListener {
        void onSongSelected(AudioItem audioItem);
    }

    public interface ItemClickListener {
        void onItemClick(int position, AudioItem audioItem);
    }

    public HistoryAdapter(List<AudioItem> list, Context context) {
        this.songs = list;
        this.context = context;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        AudioItem song = songs.get(position);
        holder.title.setText(song.getTitle());
        // Duration and size are stored as strings, so they must hold plain integers or
        // Integer.parseInt throws while the row is bound.
        int duration = Integer.parseInt(song.getDuration());
        String size = AudioFormatter.formatFileSize(Integer.parseInt(song.getSize()));
        // The row detail reads duration first, then size, joined by " | ".
        String detail = AudioFormatter.formatDuration(duration)
                + " | " + size;
        holder.details.setText(detail);

        // Handle normal click
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));

        // Handle option menu click
        holder.optionMenu.setOnClickListener(view -> {
            onOptionMenuClick(position, view);
        });

    }


    private void onOptionMenuClick(int index, View v) {
        showPopupMenu(v, index);
    }

    private void onItemClick(int index, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(index, songs.get(index));
        }
    }

    @SuppressLint("RestrictedApi")
    public void showPopupMenu(View anchor, int index) {
        // The PopupMenu holds the menu and the click listener. A MenuPopupHelper built over the
        // same MenuBuilder is what gets shown, so its icon and divider settings can be forced on.
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(R.menu.popup_audio_history);
        popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItemClick(index, item));
        // Force menu icons to show
        MenuBuilder menuBuilder = (MenuBuilder) popupMenu.getMenu();
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(context, menuBuilder, anchor);
        menuBuilder.setGroupDividerEnabled(true);
        menuPopupHelper.setForceShowIcon(true);
        menuPopupHelper.show();
    }

    /**
     * Every branch returns false, so the menu itself does not mark the click as handled.
     */
    private boolean onPopupMenuItemClick(int index, MenuItem item) {
        int itemId = item.getItemId();
        // Opening the cut screen goes through requestCut, so an interstitial ad comes first.
        if (itemId == R.id.popup_song_play) {
            requestCut(index);

            return false;
        }
        if (itemId == R.id.popup_song_set_ringtone) {
            // Setting a system sound needs write-settings access. Without it, the song and the
            // sound type are posted as a PendingSongRequest so another part of the app can handle
            // the request.
            if (FileUtils.canWriteSettings(context)) {
                FileUtils.setAsRingtone(songs.get(index), context, FileUtils.TYPE_RINGTONE_DEFAULT);
            } else {
                EventBusHelper.postEvent(new PendingSongRequest(songs.get(index), FileUtils.TYPE_RINGTONE_DEFAULT));
            }
        } else if (itemId == R.id.popup_song_set_notifi) {
            if (FileUtils.canWriteSettings(context)) {
                FileUtils.setAsRingtone(songs.get(index), context, FileUtils.TYPE_NOTIFICATION_RINGTONE);
            } else {
                EventBusHelper.postEvent(new PendingSongRequest(songs.get(index), FileUtils.TYPE_NOTIFICATION_RINGTONE));
            }
        } else if (itemId == R.id.popup_song_set_alarm) {
            if (FileUtils.canWriteSettings(context)) {
                FileUtils.setAsRingtone(songs.get(index), context, FileUtils.TYPE_ALARM_RINGTONE);
            } else {
                EventBusHelper.postEvent(new PendingSongRequest(songs.get(index), FileUtils.TYPE_ALARM_RINGTONE));
            }
        } else if (itemId == R.id.popup_song_delete) {
            // Delete only asks for confirmation here; the file is removed later, in the dialog
            // callback.
            confirmDelete(songs.get(index));
        }
        return false;
    }


    /**
     * On confirm, the file at the item's path is deleted. On success a toast is shown, the item is
     * removed from songs by object, every row is rebound, and a change is signalled on the
     * external audio MediaStore URI so observers of that URI can requery. On failure only a toast
     * is shown.
     */
    private void confirmDelete(AudioItem item) {
        DialogUtils.showConfirmDialog(
                context,
                context.getString(R.string.warning_delete_file),
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        FileUtils.deleteFile(new FileOperationCallback() {
                            @Override
                            public void onComplete(boolean success) {

                                if (success) {
                                    Toast.makeText(
                                            context,
                                            context.getString(R.string.xoa_file_thanh_cong),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    // The item is removed by reference instead of by index, so it
                                    // still matches if rows shifted while the dialog was open.
                                    songs.remove(item);
                                    notifyDataSetChanged();
                                    context.getContentResolver()
                                            .notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
                                } else {
                                    Toast.makeText(
                                            context,
                                            context.getString(R.string.xoa_file_that_bai),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }

                            // The detailed result is not used; this adapter reacts only to
                            // onComplete.
                            @Override
                            public void onCompleteWithDetails(boolean success, int statusCode, ArrayList<String> messages) {

                            }
                        }, context, item.getPath());
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                false
        );
    }

    /**
     * The cut screen opens from the interstitial's callback, so it waits until AdManager invokes
     * that callback.
     */
    private void requestCut(int index) {
        AdManager.showInterstitial(
                (result, requestCode) ->
                        openCutScreen(index, result, requestCode));
    }

    /**
     * The result and request code from the ad callback are not used.
     */
    private void openCutScreen(int index, Object result, int resultCode) {
        // The chosen song is posted as a sticky SongHolder before CutActivity starts, so it is
        // already available when the activity starts.
        EventBusHelper.postStickyEvent(new SongHolder(songs.get(index)));
        Intent intent = new Intent(context, CutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // No null check is made here, so the list passed to the constructor must not be null.
        return songs.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView details;
        public AppCompatImageView optionMenu;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_name);
            details = itemView.findViewById(R.id.songDetails);
            optionMenu = itemView.findViewById(R.id.ivOptionMenu);
        }
    }

    public void setSongSelectedListener(SongSelectedListener listener) {
        this.songSelectedListener = listener;
    }
}
