package org.amnezia.awg.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import org.amnezia.awg.backend.Tunnel;
import org.amnezia.awg.fragment.TunnelListFragment;
import org.amnezia.awg.model.ObservableTunnel;
import org.amnezia.awg.widget.MultiselectableRelativeLayout;
import org.amnezia.awg.widget.ToggleSwitch;

import ru.vlcty.vpn.R;

/**
 * One tunnel of the list: its name, whether it is connected, and a switch that follows its state.
 * Only a flip by the user asks the fragment to change the state; when that fails, the tunnel's
 * state report sets the switch back.
 */
public final class TunnelListItemBindingImpl extends TunnelListItemBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // 0x1: the tunnel reported its state, 0x2: another tunnel was set, 0x40: the first pass.
    public long mDirtyFlags;
    // True while the binding itself sets the switch.
    private boolean mSettingSwitch;

    static {
        sViewsWithIds.put(R.id.text_container, 4);
    }

    public TunnelListItemBindingImpl(View root, MultiselectableRelativeLayout tunnelListItem, TextView tunnelName,
            TextView tunnelStatus, ToggleSwitch tunnelSwitch) {
        super(root, tunnelListItem, tunnelName, tunnelStatus, tunnelSwitch);
    }

    public void setItem(ObservableTunnel item) {
        updateRegistration(0, item);
        mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    public void setKey(String key) {
        mKey = key;
    }

    /** The switch asks the fragment current at the flip, so no rebind is needed. */
    @Override
    public void setFragment(TunnelListFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ObservableTunnel item = mItem;
        if ((dirtyFlags & 0x40L) != 0L) {
            tunnelSwitch.setOnCheckedChangeListener((button, checked) -> {
                TunnelListFragment fragment = mFragment;
                if (!mSettingSwitch && fragment != null) fragment.setTunnelState(button, checked);
            });
        }
        if ((dirtyFlags & 0x43L) != 0L) {
            boolean up = item != null && item.getState() == Tunnel.State.UP;
            tunnelName.setText(item != null ? item.getName() : null);
            tunnelStatus.setText(up ? "Подключено" : "Отключено");
            mSettingSwitch = true;
            tunnelSwitch.setChecked(up);
            mSettingSwitch = false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 64L;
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
        if (localFieldId != 0) return false;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    /** No variable ids are defined: the row is set through setItem, setKey and setFragment. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
