/*
 * Delegates view creation, binding, view types and item count to another adapter, with positions
 * passed through one to one. The constructor registers an observer on the wrapped adapter, and
 * each of its callbacks re-issues the matching notification on this adapter. A RecyclerView
 * attached to the wrapper therefore refreshes whenever the wrapped data changes.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Shows a wrapped adapter's items unchanged and passes its change notifications on. A null
 * adapter gives an empty list.
 */
public class RecyclerViewAdapterWrapper extends RecyclerView.Adapter {

    private final RecyclerView.Adapter wrapped;

    public RecyclerViewAdapterWrapper(RecyclerView.Adapter wrapped) {
        this.wrapped = wrapped;
        if (wrapped != null) {
            // Registered once, in the constructor; nothing here unregisters it.
            wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Only from and to are forwarded, as a one-item move; itemCount is dropped. A
                    // wrapped adapter's own notifyItemMoved reports moves with itemCount 1.
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unlike getItemCount, this method, bind and getItemViewType have no null check.
        // RecyclerView only calls them for positions below getItemCount, which is 0 for a null
        // adapter.
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    /**
     * The raw Adapter type makes this an unchecked call; the holder was created by the same
     * wrapped adapter, so its type matches.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return wrapped != null ? wrapped.getItemCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }
}
