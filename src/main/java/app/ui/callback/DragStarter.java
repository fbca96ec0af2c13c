/*
 * Called to begin dragging the given RecyclerView row.
 */
package app.ui.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStarter {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
