/*
 * Holds the five text fields of one peer in the tunnel editor and the peer and fragment they are
 * bound to. TunnelEditorPeerBindingImpl passes the views to the constructor and implements setItem
 * and setFragment, each of which stores its value and schedules a rebind.
 */
package org.amnezia.awg.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;

import org.amnezia.awg.fragment.TunnelEditorFragment;
import org.amnezia.awg.viewmodel.PeerProxy;

public abstract class TunnelEditorPeerBinding extends ViewDataBinding {
  public final TextInputEditText allowedIpsText;
  public final TextInputEditText endpointText;
  public final TextInputEditText persistentKeepaliveText;
  public final TextInputEditText preSharedKeyText;
  public final TextInputEditText publicKeyText;
  public TunnelEditorFragment mFragment;
  /**
   * The text watchers read this when an edit arrives, and while it is null an edit is written
   * nowhere.
   */
  public PeerProxy mItem;

  public TunnelEditorPeerBinding(View _root,
      TextInputEditText allowedIpsText, TextInputEditText endpointText,
      TextInputEditText persistentKeepaliveText, TextInputEditText preSharedKeyText,
      TextInputEditText publicKeyText) {
    // Edits go back to the peer through text watchers, so no local field is observed.
    super(null, _root, 0);
    this.allowedIpsText = allowedIpsText;
    this.endpointText = endpointText;
    this.persistentKeepaliveText = persistentKeepaliveText;
    this.preSharedKeyText = preSharedKeyText;
    this.publicKeyText = publicKeyText;
  }

  public abstract void setFragment(TunnelEditorFragment fragment);

  public abstract void setItem(PeerProxy item);
}
