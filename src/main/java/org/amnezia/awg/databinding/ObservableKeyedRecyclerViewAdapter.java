/*
 * Adapts an ObservableList to a RecyclerView. Each holder inflates the given layout into a
 * binding, and the caller's RowBinder fills that binding with the item at the holder's position.
 * At construction, the adapter registers a callback on the list that turns list events into the
 * matching RecyclerView notifications. The callback holds the adapter only weakly and unregisters
 * itself on the first event it gets after the adapter has been collected.
 */
package org.amnezia.awg.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Shows an observable list in a RecyclerView: one bound row layout per item, following the list's
 * changes. The binder puts an item into its row's binding.
 */
public class ObservableKeyedRecyclerViewAdapter<T, B extends ViewDataBinding>
        extends RecyclerView.Adapter<ObservableKeyedRecyclerViewAdapter.ViewHolder<B>> {
    private final int layoutId;
    private final ObservableList<T> list;
    private final RowBinder<T, B> binder;

    public ObservableKeyedRecyclerViewAdapter(int layoutId, ObservableList<T> list, RowBinder<T, B> binder) {
        this.layoutId = layoutId;
        this.list = list;
        this.binder = binder;
        // The list holds this callback strongly, but the callback holds the adapter only weakly,
        // so the list alone does not keep the adapter alive.
        list.addOnListChangedCallback(new ListChangedCallback<>(this));
    }

    @Override
    public ViewHolder<B> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent only supplies layout parameters; RecyclerView attaches the view itself.
        // viewType is ignored because all rows share one layout.
        return new ViewHolder<>(BindingAdaptersKt.<B>inflateBinding(LayoutInflater.from(parent.getContext()), layoutId, parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder<B> holder, int position) {
        // Called for new and for recycled holders alike, so the binder must set every part of the
        // binding that depends on the item.
        binder.bind(holder.binding, list.get(position));
        // Binding now, rather than on the next frame, keeps a recycled row from being drawn with
        // its previous item.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so the count follows every change the callback reports.
        return list.size();
    }

    public interface RowBinder<T, B> {
        void bind(B binding, T item);
    }

    /**
     * Keeps the binding beside its root view so onBindViewHolder can reach it directly.
     */
    static final class ViewHolder<B extends ViewDataBinding> extends RecyclerView.ViewHolder {
        final B binding;

        ViewHolder(B binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holds the adapter weakly, since the list may outlive the screen that shows it, and leaves
     * the list once the adapter is gone.
     */
    private static final class ListChangedCallback<T> extends ObservableList.OnListChangedCallback<ObservableList<T>> {
        private final WeakReference<RecyclerView.Adapter<?>> adapterReference;

        ListChangedCallback(RecyclerView.Adapter<?> adapter) {
            adapterReference = new WeakReference<>(adapter);
        }

        /**
         * Returns the live adapter, or null once it has been garbage collected. In that case it
         * also removes this callback from sender, so a dead callback drops out on the first event
         * after collection.
         */
        private RecyclerView.Adapter<?> adapter(ObservableList<T> sender) {
            RecyclerView.Adapter<?> adapter = adapterReference.get();
            if (adapter == null) sender.removeOnListChangedCallback(this);
            return adapter;
        }

        @Override
        public void onChanged(ObservableList<T> sender) {
            RecyclerView.Adapter<?> adapter = adapter(sender);
            // A whole-list change carries no positions, so every row is rebound.
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(ObservableList<T> sender, int positionStart, int itemCount) {
            RecyclerView.Adapter<?> adapter = adapter(sender);
            // Positions and counts pass through unchanged, since row i shows list item i.
            if (adapter != null) adapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(ObservableList<T> sender, int positionStart, int itemCount) {
            RecyclerView.Adapter<?> adapter = adapter(sender);
            if (adapter != null) adapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(ObservableList<T> sender, int fromPosition, int toPosition, int itemCount) {
            RecyclerView.Adapter<?> adapter = adapter(sender);
            // Moves are reported as a full change, so moving 2 items from 0 to 5 rebinds every row
            // rather than animating the move.
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(ObservableList<T> sender, int positionStart, int itemCount) {
            RecyclerView.Adapter<?> adapter = adapter(sender);
            // Removal counts pass through as they are; RecyclerView then reads getItemCount, which
            // already reflects the shorter list.
            if (adapter != null) adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }
}
