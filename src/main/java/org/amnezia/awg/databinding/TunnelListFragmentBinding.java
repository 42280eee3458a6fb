/*
 * Holds the tunnel list's RecyclerView and the fragment and tunnel list it is bound to.
 * TunnelListFragmentBindingImpl implements both setters, each storing its value and scheduling a
 * rebind that rebuilds the adapter.
 */
package org.amnezia.awg.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.amnezia.awg.fragment.TunnelListFragment;
import org.amnezia.awg.model.ObservableTunnel;

public abstract class TunnelListFragmentBinding extends ViewDataBinding {
  public final RecyclerView tunnelList;
  public TunnelListFragment mFragment;
  public ObservableKeyedArrayList<ObservableTunnel> mTunnels;

  public TunnelListFragmentBinding(View _root, RecyclerView tunnelList) {
    // The list's adapter follows the tunnels, so the binding observes no local field.
    super(null, _root, 0);
    this.tunnelList = tunnelList;
  }

  public abstract void setFragment(TunnelListFragment fragment);

  public abstract void setTunnels(ObservableKeyedArrayList<ObservableTunnel> tunnels);
}
