package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * A pass-through wrapper like RecyclerViewAdapterWrapper, under the name the lists use for the
 * inner layer.
 */
public class AdapterDecorator extends RecyclerViewAdapterWrapper {

    public AdapterDecorator(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
