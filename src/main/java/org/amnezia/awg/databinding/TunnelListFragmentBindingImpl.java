/*
 * Binds the tunnel list by building a fresh adapter over the bound tunnels on each pass and
 * handing it to the RecyclerView. The setters mark what changed and request a rebind, but
 * executeBindings does the same work whichever flag was set.
 */
package org.amnezia.awg.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.amnezia.awg.fragment.TunnelListFragment;
import org.amnezia.awg.model.ObservableTunnel;

import ru.vlcty.vpn.R;

/**
 * The tunnel list: one tunnel_list_item row per tunnel, each row switching through the fragment.
 */
public final class TunnelListFragmentBindingImpl extends TunnelListFragmentBinding {
    // 0x1: another fragment was set, 0x2: another tunnel list was set, 0x4: the first pass.
    private long mDirtyFlags;

    public TunnelListFragmentBindingImpl(View view) {
        // Two slots are mapped, and the private constructor reads index 1 as the RecyclerView.
        this(view, mapBindings(view, 2, null));
    }

    private TunnelListFragmentBindingImpl(View root, Object[] bindings) {
        super(root, (RecyclerView) bindings[1]);
        root.setTag(null);
        tunnelList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setFragment(TunnelListFragment fragment) {
        mFragment = fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setTunnels(ObservableKeyedArrayList<ObservableTunnel> tunnels) {
        mTunnels = tunnels;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // The flags are cleared without being read, because every pass does the same work.
            mDirtyFlags = 0L;
        }
        // The fragment is captured here, so rows made by this adapter call the fragment bound at
        // this pass, and a later setFragment takes effect through the new adapter its rebind
        // builds.
        TunnelListFragment fragment = mFragment;
        ObservableKeyedArrayList<ObservableTunnel> tunnels = mTunnels;
        // A null list sets no adapter, so the RecyclerView shows nothing. For each row, the
        // callback hands over the tunnel, its key and the fragment that the row's switch calls.
        tunnelList.setAdapter(tunnels == null ? null : new ObservableKeyedRecyclerViewAdapter<ObservableTunnel, TunnelListItemBindingImpl>(
                R.layout.tunnel_list_item, tunnels, (row, tunnel) -> {
                    row.setItem(tunnel);
                    row.setKey(tunnel.getKey());
                    row.setFragment(fragment);
                }));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    /** No variable ids are defined: the fragment and the tunnels are set through their setters. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
