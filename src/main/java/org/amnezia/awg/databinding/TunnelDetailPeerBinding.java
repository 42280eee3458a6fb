/*
 * Holds typed views of one peer in the tunnel details layout, for a subclass to bind. The
 * constructor stores each view it receives in a final field and tells super that nothing is
 * observed. Most settings come as label and text pairs, while publicKeyText stands alone.
 */
package org.amnezia.awg.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TunnelDetailPeerBinding extends ViewDataBinding {
  public final TextView allowedIpsLabel;
  public final TextView allowedIpsText;
  public final TextView endpointLabel;
  public final TextView endpointText;
  public final TextView latestHandshakeLabel;
  public final TextView latestHandshakeText;
  public final TextView persistentKeepaliveLabel;
  public final TextView persistentKeepaliveText;
  public final TextView preSharedKeyLabel;
  public final TextView preSharedKeyText;
  /**
   * The only value without a label field; public_key_label is listed in the concrete binding's id
   * table instead.
   */
  public final TextView publicKeyText;
  public final TextView transferLabel;
  public final TextView transferText;

  /**
   * The parameter order matches the fields, and the concrete subclass forwards by position, so two
   * TextViews swapped here would compile but land in the wrong fields.
   */
  public TunnelDetailPeerBinding(View _root,
      TextView allowedIpsLabel,
      TextView allowedIpsText,
      TextView endpointLabel,
      TextView endpointText,
      TextView latestHandshakeLabel,
      TextView latestHandshakeText,
      TextView persistentKeepaliveLabel,
      TextView persistentKeepaliveText,
      TextView preSharedKeyLabel,
      TextView preSharedKeyText,
      TextView publicKeyText,
      TextView transferLabel,
      TextView transferText) {
    // No variables: nothing on this binding is observed.
    super(null, _root, 0);
    // Each view is stored once in its final field and stays there for the binding's lifetime.
    this.allowedIpsLabel = allowedIpsLabel;
    this.allowedIpsText = allowedIpsText;
    this.endpointLabel = endpointLabel;
    this.endpointText = endpointText;
    this.latestHandshakeLabel = latestHandshakeLabel;
    this.latestHandshakeText = latestHandshakeText;
    this.persistentKeepaliveLabel = persistentKeepaliveLabel;
    this.persistentKeepaliveText = persistentKeepaliveText;
    this.preSharedKeyLabel = preSharedKeyLabel;
    this.preSharedKeyText = preSharedKeyText;
    this.publicKeyText = publicKeyText;
    this.transferLabel = transferLabel;
    this.transferText = transferText;
  }
}
