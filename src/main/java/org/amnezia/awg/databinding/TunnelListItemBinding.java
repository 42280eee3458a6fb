/*
 * Holds the views and bound variables for one tunnel list row: the row layout, the name and status
 * text, and the toggle switch, plus the key, the tunnel and the owning fragment. A concrete
 * subclass supplies setFragment.
 */
package org.amnezia.awg.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import org.amnezia.awg.fragment.TunnelListFragment;
import org.amnezia.awg.model.ObservableTunnel;
import org.amnezia.awg.widget.MultiselectableRelativeLayout;
import org.amnezia.awg.widget.ToggleSwitch;

public abstract class TunnelListItemBinding extends ViewDataBinding {

    public final MultiselectableRelativeLayout tunnelListItem;

    public final TextView tunnelName;

    public final TextView tunnelStatus;

    public final ToggleSwitch tunnelSwitch;

    public String mKey;

    public ObservableTunnel mItem;

    public TunnelListFragment mFragment;

    public TunnelListItemBinding(View root, MultiselectableRelativeLayout tunnelListItem, TextView tunnelName, TextView tunnelStatus, ToggleSwitch tunnelSwitch) {
        // Passes no binding component, the row's root view, and 2 as the count of locally observed
        // fields to the data binding base.
        super(null, root, 2);
        this.tunnelListItem = tunnelListItem;
        this.tunnelName = tunnelName;
        this.tunnelStatus = tunnelStatus;
        this.tunnelSwitch = tunnelSwitch;
    }

    public abstract void setFragment(TunnelListFragment fragment);
}
