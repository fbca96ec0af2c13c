package app.util;

import a.b.h0;
import a.x.b.m;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets list items be reordered by dragging and reports each move to the listener. Swiping is not
 * enabled.
 */
public class ItemTouchHelperCallback extends m.f {
    private final ItemMoveListener listener;

    public ItemTouchHelperCallback(ItemMoveListener listener) {
        super();
        this.listener = listener;

    }

    // An item was dragged from one adapter position onto another
    @Override
    public boolean A(@h0 RecyclerView recyclerView, RecyclerView.f0 viewHolder, RecyclerView.f0 target) {
        // Both adapter positions go to the listener unchanged. The listener has to move the item
        // and notify the adapter itself.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    // Movement flags: drag up and down, no swipe
    @Override
    public int l(@h0 RecyclerView recyclerView, @h0 RecyclerView.f0 viewHolder) {
        final int dragFlags = 3;
        final int swipeFlags = 0;
        return m.f.v(dragFlags, swipeFlags);
    }

    /**
     * Left empty because the swipe flags are 0.
     */
    @Override
    public void D(@h0 RecyclerView.f0 viewHolder, int direction) {

    }

    @Override
    public boolean s() {
        return false;
    }

    @Override
    public boolean t() {
        return true;
    }

    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }
}
