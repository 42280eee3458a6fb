/*
 * Mirrors an observable list of peer proxies as rows inside a view group, one inflated
 * tunnel_editor_peer binding per peer. setList moves the shared callback from the old list to the
 * new one and builds a row for every item. After that, the callback edits the layout by position
 * so that child i stays the row of list item i. Each row gets its peer and the fragment and is
 * bound at once, before it is added.
 */
package org.amnezia.awg.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ObservableList;

import org.amnezia.awg.fragment.TunnelEditorFragment;
import org.amnezia.awg.viewmodel.PeerProxy;

import ru.vlcty.vpn.R;

/**
 * Keeps one tunnel_editor_peer row per peer in a layout, in the list's order, following the list's
 * changes.
 */
public class ItemChangeListener {
    private final ViewGroup layout;
    private final TunnelEditorFragment fragment;
    private final LayoutInflater inflater;
    /**
     * Null until setList is called, and null again after setList(null).
     */
    private ObservableList<PeerProxy> list;

    /**
     * Works by child index, so it relies on the layout holding exactly the list's rows in list
     * order; any other child in the layout would shift every index.
     */
    private final ObservableList.OnListChangedCallback<ObservableList<PeerProxy>> callback =
            new ObservableList.OnListChangedCallback<ObservableList<PeerProxy>>() {
                @Override
                public void onChanged(ObservableList<PeerProxy> sender) {
                    layout.removeAllViews();
                    // Reads the field rather than sender; the two are the same list, because
                    // setList registers the callback only on the list it stores.
                    addRows(0, list.size());
                }

                @Override
                public void onItemRangeChanged(ObservableList<PeerProxy> sender, int positionStart, int itemCount) {
                    // A changed range is rebuilt rather than rebound: for start 2 and count 1,
                    // child 2 is dropped and a fresh row for item 2 is inserted at index 2.
                    layout.removeViews(positionStart, itemCount);
                    addRows(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(ObservableList<PeerProxy> sender, int positionStart, int itemCount) {
                    // New rows go in at their list indexes, which pushes later rows down in step
                    // with the shifted items.
                    addRows(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(ObservableList<PeerProxy> sender, int fromPosition, int toPosition, int itemCount) {
                    // Moves are not applied view by view; every row is rebuilt from the list's new
                    // order.
                    onChanged(sender);
                }

                @Override
                public void onItemRangeRemoved(ObservableList<PeerProxy> sender, int positionStart, int itemCount) {
                    // Drops exactly the rows at the removed positions, so later rows line up again
                    // with the items that moved up.
                    layout.removeViews(positionStart, itemCount);
                }
            };

    public ItemChangeListener(ViewGroup layout, TunnelEditorFragment fragment) {
        this.layout = layout;
        this.fragment = fragment;
        inflater = LayoutInflater.from(layout.getContext());
    }

    /** Shows the rows of another list; null leaves the list and removes its rows. */
    public void setList(ObservableList<PeerProxy> list) {
        // Detaching first keeps the old list from editing this layout once it is no longer shown.
        if (this.list != null) this.list.removeOnListChangedCallback(callback);
        this.list = list;
        layout.removeAllViews();
        if (list == null) return;
        list.addOnListChangedCallback(callback);
        addRows(0, list.size());
    }

    /**
     * Adds one row per index from start to start + count - 1, each at its own index. For start 1
     * and count 2 over rows [A, B], the result is [A, new1, new2, B].
     */
    private void addRows(int start, int count) {
        for (int i = start; i < start + count; i++) {
            TunnelEditorPeerBinding binding = BindingAdaptersKt.inflateBinding(inflater, R.layout.tunnel_editor_peer, layout);
            binding.setItem(list.get(i));
            binding.setFragment(fragment);
            // Runs the pending bindings now, so the row already shows its peer when it enters the
            // layout.
            binding.executePendingBindings();
            layout.addView(binding.getRoot(), i);
        }
    }
}
