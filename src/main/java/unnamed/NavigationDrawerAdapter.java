/*
 * Binds NavigationItem entries to drawer rows, each a TextView showing the item's label with its
 * icon to the left of the text. The row at the position last passed to selectPosition gets a
 * translucent white background, and every other row is transparent. A tap reports the row's
 * adapter position, read at click time, to the FragmentCallbacks given to
 * setNavigationDrawerCallbacks. The click handler calls those callbacks without a null check, so
 * they must be set before the first tap.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import national.communication.musicplayer.MusicPlayerRadio.R;

/**
 * The drawer's rows. A tap goes to the callbacks' onNavigationDrawerItemSelected; the row given
 * to selectPosition is highlighted.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * ARGB with alpha 0x33 (51 of 255, about 20%) over white, so the highlight only lightens
     * whatever is drawn beneath the row.
     */
    private static final int SELECTED_COLOR = 0x33FFFFFF;

    private final List<NavigationItem> items;
    private FragmentCallbacks callbacks;
    /**
     * Starts at 0, so the first row is highlighted until selectPosition is first called.
     */
    private int selectedPosition;

    public NavigationDrawerAdapter(List<NavigationItem> items) {
        this.items = items;
    }

    public void setNavigationDrawerCallbacks(FragmentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, not just the old and new ones, so the previous row also loses its
        // highlight.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, because onBindViewHolder casts itemView to one.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_drawer_row, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; nothing is
        // cached because the row itself is the TextView.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        row.setText(items.get(position).getText());
        // Zeros mean no drawable on the top, right and bottom sides.
        row.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getDrawable(), 0, 0, 0);
        row.setBackgroundColor(position == selectedPosition ? SELECTED_COLOR : Color.TRANSPARENT);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it stays
                // correct if rows have shifted since.
                callbacks.onNavigationDrawerItemSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
