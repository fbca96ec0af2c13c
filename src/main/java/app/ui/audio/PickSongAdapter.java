/*
 * Lists audio items for picking. The row controls depend on the mode string given at construction:
 * a popup menu for cutting, a selection checkbox for merging, or remove and drag-handle icons for
 * ordering the merge list. Taps go to an optional PickActionListener, whose onSelect serves both
 * row and checkbox taps. In the reorder mode, a press on the handle asks the DragStarter to start
 * a drag, and the moves come back through onItemMove, which reorders songs in place. The popup
 * menu sets system sounds or deletes files, and falls back to the hosting AudioSelectActivity when
 * write-settings access is missing.
 */
package app.ui.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AudioItem;
import app.audio.model.PendingSongRequest;
import app.ui.callback.DragStarter;
import app.ui.callback.FileOperationCallback;
import app.audio.AudioFormatter;
import app.ui.dialog.DialogUtils;
import app.util.Constants;
import app.util.FileUtils;
import app.util.ItemTouchHelperCallback;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.AudioSelectActivity;

import java.util.ArrayList;
import java.util.Collections;

public class PickSongAdapter extends RecyclerView.Adapter<PickSongAdapter.PickViewHolder> implements ItemTouchHelperCallback.ItemMoveListener {

    /**
     * The moved item is carried one step at a time by swapping neighbours, so every item in
     * between shifts by one. For example, moving 0 to 3 in [A,B,C,D] gives [B,C,D,A], and moving 3
     * to 0 gives [D,A,B,C].
     */
    @Override
    public void onItemMove(int firstPosition, int secondPosition) {
        // Ensure positions are within bounds
        if (firstPosition >= songs.size() || secondPosition >= songs.size()) {
            // Only the upper bound is checked. A target at or past the end leaves the list
            // unchanged.
            return;
        }

        if (firstPosition < secondPosition) {
            for (int i = firstPosition; i < secondPosition; i++) {
                Collections.swap(songs, i, i + 1);
            }
        } else {
            for (int i = firstPosition; i > secondPosition; i--) {
                Collections.swap(songs, i, i - 1);
            }
        }

        // A single move notification lets RecyclerView animate the row without rebinding the
        // others. Rows keep the index they were bound with until they are rebound.
        notifyItemMoved(firstPosition, secondPosition);
    }

    /**
     * onSelect is used for both row taps and checkbox taps. onRemove is used only by the remove
     * icon in the reorder mode.
     */
    public interface PickActionListener {
        void onSelect(int position, AudioItem item);

        void onRemove(int position, AudioItem item);
    }

    public class PickViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView details;
        public View root;
        private CheckBox checkBox;
        private AppCompatImageView removeIndex;
        private AppCompatImageView reorderHandle;
        private AppCompatImageView optionMenu;
        private ImageView playPause;
        private AppCompatImageView albumArt;

        public PickViewHolder(View v) {
            super(v);
            root = v;
            title = v.findViewById(R.id.song_name);
            details = v.findViewById(R.id.songDetails);
            playPause = v.findViewById(R.id.imageViewPlayPauseMyAudioItem);
            checkBox = v.findViewById(R.id.cbMergeSelect);
            removeIndex = v.findViewById(R.id.ivRemoveMergeIndex);
            reorderHandle = v.findViewById(R.id.ivReorderMergeIndex);
            optionMenu = v.findViewById(R.id.ivOptionMenu);
            albumArt = v.findViewById(R.id.ivSongAlbumArt);
        }
    }

    private Context context;
    private ArrayList<AudioItem> songs;
    private PickActionListener actionListener;
    /**
     * Expected to be one of Constants.CUT_AUDIO, MERGE_AUDIO or MERGE_AUDIO_CHANGE_INDEX. Any
     * other value shows none of the optional controls, and a null value makes the switch in
     * onBindViewHolder throw.
     */
    private String mode;

    public void setActionListener(PickActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * This constructor is needed for the reorder mode, because onDragTouch calls dragHelper when
     * the handle is pressed.
     */
    public PickSongAdapter(Context context, ArrayList<AudioItem> songs, String mode, DragStarter dragStarter) {
        this.context = context;
        this.dragHelper = dragStarter;
        this.songs = songs;
        this.mode = mode;
    }

    private DragStarter dragHelper;

    /**
     * Leaves dragHelper null, so it suits only the modes that show no drag handle.
     */
    public PickSongAdapter(Context context, ArrayList<AudioItem> songs, String mode) {
        this.context = context;
        this.songs = songs;
        this.mode = mode;
    }

    /**
     * Replaces the list reference, signals a change on the external audio MediaStore URI, then
     * rebinds every row.
     */
    public void updateSongs(ArrayList<AudioItem> list) {
        this.songs = list;
        context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return songs == null ? 0 : songs.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final PickViewHolder holder, final int index) {
        String name = songs.get(index).getTitle();
        holder.title.setText(name);
        // Every optional control is hidden first, so a recycled holder shows only the controls of
        // the current mode.
        holder.checkBox.setVisibility(View.GONE);
        holder.removeIndex.setVisibility(View.GONE);
        holder.reorderHandle.setVisibility(View.GONE);
        holder.optionMenu.setVisibility(View.GONE);
        switch (mode) {
            case Constants.CUT_AUDIO:
                holder.optionMenu.setVisibility(View.VISIBLE);
                holder.optionMenu.setOnClickListener(v -> {
                    onOptionMenuClick(index, v);
                });

                break;
            case Constants.MERGE_AUDIO:
                // The checkbox only mirrors the item's isSelected flag. Clicking it does not
                // change the flag here; onCheckClick just reports the tap, so the listener must
                // update the item and the view.
                boolean isSelected = songs.get(index).isSelected();
                holder.checkBox.setVisibility(View.VISIBLE);
                if (isSelected) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setOnClickListener(v -> {
                    onCheckClick(index, v);
                });
                break;
            case Constants.MERGE_AUDIO_CHANGE_INDEX:
                holder.removeIndex.setVisibility(View.VISIBLE);
                holder.reorderHandle.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.removeIndex.setOnClickListener(v -> {
                    // The live adapter position is read at click time because drag moves do not
                    // rebind rows, so the bound index can be out of date.
                    onRemoveClick(holder.getAdapterPosition(), v);
                });
                holder.reorderHandle.setOnTouchListener((View v, MotionEvent ev) -> onDragTouch(holder, v, ev));
                break;
        }
        // Duration and size must be integer strings or parsing throws during binding. Here the
        // detail reads size first, then duration.
        int duration = Integer.parseInt(songs.get(index).getDuration());
        String size = AudioFormatter.formatFileSize(Integer.parseInt(songs.get(index).getSize()));
        String detail = size + " | " + AudioFormatter.formatDuration(duration);
        holder.details.setText(detail);
        // A row tap reports onSelect with the index captured at bind time, the same call as a
        // checkbox tap.
        holder.itemView.setOnClickListener(v -> onRowClick(index, v));
    }

    @NonNull
    @Override
    public PickViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_audio, parent, false);
        return new PickViewHolder(view);
    }


    private void onOptionMenuClick(int index, View v) {
        showPopupMenu(v, index);
    }

    private void onCheckClick(int index, View v) {
        if (this.actionListener != null) {
            actionListener.onSelect(index, songs.get(index));
        }
    }

    private void onRemoveClick(int position, View view) {
        if (this.actionListener != null) {
            this.actionListener.onRemove(position, songs.get(position));
        }
    }

    private boolean onDragTouch(final PickViewHolder holder, View v, MotionEvent ev) {
        // A drag starts on press; returning false leaves the event to other handlers.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragHelper.onStartDrag(holder);
        }
        return false;
    }

    private void onRowClick(int index, View v) {
        if (this.actionListener != null) {
            this.actionListener.onSelect(index, songs.get(index));
        }
    }

    /**
     * Shows the menu through a MenuPopupHelper over the PopupMenu's own menu, with no forced icons
     * or group dividers.
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenu(View anchor, int index) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(R.menu.popup_audio_select);

        popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItemClick(index, item));

        MenuBuilder menuBuilder = (MenuBuilder) popupMenu.getMenu();
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(context, menuBuilder, anchor);
        menuPopupHelper.show();
    }

    /**
     * Every case returns false, so the click is not reported as handled.
     */
    private boolean onPopupMenuItemClick(int index, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_pick_song_set_alarm:
                if (FileUtils.canWriteSettings(context)) {
                    FileUtils.setAsRingtone(songs.get(index), context, FileUtils.TYPE_ALARM_RINGTONE);
                } else {
                    // Without write-settings access, the adapter's context must be an
                    // AudioSelectActivity, because it is cast to one to show the permission dialog
                    // with the pending request.
                    AudioSelectActivity activity = (AudioSelectActivity) context;
                    activity.showWriteSettingsDialog(new PendingSongRequest(songs.get(index), FileUtils.TYPE_ALARM_RINGTONE));
                }
                break;
            case R.id.popup_pick_song_set_notification:
                if (FileUtils.canWriteSettings(context)) {
                    FileUtils.setAsRingtone(songs.get(index), context, FileUtils.TYPE_NOTIFICATION_RINGTONE);
                } else {
                    AudioSelectActivity activity = (AudioSelectActivity) context;
                    activity.showWriteSettingsDialog(new PendingSongRequest(songs.get(index), FileUtils.TYPE_NOTIFICATION_RINGTONE));
                }
                break;
            case R.id.popup_pick_song_set_ringtone:
                if (FileUtils.canWriteSettings(context)) {
                    FileUtils.setAsRingtone(songs.get(index), context, FileUtils.TYPE_RINGTONE_DEFAULT);
                } else {
                    AudioSelectActivity activity = (AudioSelectActivity) context;
                    activity.showWriteSettingsDialog(new PendingSongRequest(songs.get(index), FileUtils.TYPE_RINGTONE_DEFAULT));
                }
                break;
            case R.id.popup_pick_song_delete:
                confirmDelete(songs.get(index));

                break;
            default:
                break;
        }
        return false;
    }

    /**
     * On confirm, the file at the song's path is deleted. On success a toast is shown, the song is
     * removed from songs by object, every row is rebound, and FileUtils.scanFile is called with
     * the deleted path. On failure only a toast is shown.
     */
    private void confirmDelete(AudioItem song) {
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
                                    Toast.makeText(context,
                                            context.getString(R.string.xoa_file_thanh_cong),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    songs.remove(song);
                                    notifyDataSetChanged();
                                    FileUtils.scanFile(
                                            context,
                                            song.getPath()
                                    );
                                } else {
                                    Toast.makeText(context,
                                            context.getString(R.string.xoa_file_that_bai),
                                            Toast.LENGTH_SHORT
                                    ).show();

                                }
                            }

                            // The detailed result is ignored; only onComplete drives the list
                            // update.
                            @Override
                            public void onCompleteWithDetails(boolean success, int statusCode, ArrayList<String> messages) {

                            }
                        }, context, song.getPath());
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                false
        );
    }
}
