/*
 * Enables drag-to-reorder, started by a long press, in a RecyclerView; swiping is turned off.
 * While a dragged item passes over another row, ItemTouchHelper calls onMove. onMove forwards the
 * two adapter positions to the listener. The listener must move the item in its data and notify
 * the adapter itself.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Receives every move step; it must not be null, because onMove calls it without a check.
     */
    private final ItemMoveListener listener;

    public ItemTouchHelperCallback(ItemMoveListener listener) {
        super();
        this.listener = listener;

    }

    // An item was dragged from one adapter position onto another
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions are read at move time and passed as they are; getAdapterPosition can return
        // NO_POSITION (-1) while a layout update is pending.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so dragging continues from
        // the new position.
        return true;
    }

    // Movement flags: drag up and down, no swipe
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Never reached in practice, because isItemViewSwipeEnabled returns false and the swipe flags
     * are 0.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }
}
