/*
 * Holds the views of the tunnel editor layout and the three values it is bound to: the
 * configuration proxy, the editing fragment and the tunnel name. A concrete subclass finds the
 * views and passes them to the constructor, which stores each in a final field, and it implements
 * the three abstract setters. TunnelEditorFragment calls setFragment right after inflating, then
 * setName and setConfig from a coroutine once the tunnel lookup finishes. So mConfig and mName can
 * still be null while the view is already on screen.
 */
package org.amnezia.awg.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.amnezia.awg.fragment.TunnelEditorFragment;
import org.amnezia.awg.viewmodel.ConfigProxy;

/**
 * The fields are public so the fragment can reach views and bound values directly, and the view
 * fields never change after construction because they are final.
 */
public abstract class TunnelEditorFragmentBinding extends ViewDataBinding {
  public final MaterialButton addPeerButton;
  public final TextInputEditText addressesLabelText;
  public final TextInputEditText contentPaddingAdditionText;
  public final TextInputEditText cookieReplyPacketJunkSizeText;
  public final TextInputEditText disableCookiesText;
  public final TextInputEditText dnsServersText;
  public final TextInputEditText headerProtectionKeyText;
  public final TextInputEditText initPacketJunkSizeText;
  public final TextInputEditText initPacketMagicHeaderText;
  public final TextInputEditText interfaceNameText;
  public final TextInputEditText junkPacketCountText;
  public final TextInputEditText junkPacketMaxSizeText;
  public final TextInputEditText junkPacketMinSizeText;
  public final TextInputEditText keepaliveTimeoutText;
  public final TextInputEditText listenPortText;
  public final CoordinatorLayout mainContainer;
  public final TextInputEditText maxHandshakeAttemptsText;
  public final TextInputEditText mtuText;
  public final LinearLayout peersLayout;
  public final TextInputEditText privateKeyText;
  public final TextInputLayout privateKeyTextLayout;
  public final TextInputEditText publicKeyText;
  public final TextInputEditText randomTrailersText;
  public final TextInputEditText rejectAfterTimeText;
  public final TextInputEditText rekeyAfterTimeText;
  public final TextInputEditText rekeyTimeoutText;
  public final TextInputEditText responsePacketJunkSizeText;
  public final TextInputEditText responsePacketMagicHeaderText;
  public final MaterialButton setExcludedApplications;
  public final TextInputEditText specialJunkI1Text;
  public final TextInputEditText specialJunkI2Text;
  public final TextInputEditText specialJunkI3Text;
  public final TextInputEditText specialJunkI4Text;
  public final TextInputEditText specialJunkI5Text;
  public final TextInputEditText transportPacketJunkSizeText;
  public final TextInputEditText transportPacketMagicHeaderText;
  public final TextInputEditText underloadPacketMagicHeaderText;
  /**
   * TunnelEditorFragment reads this for the interface's application lists, and while it is null
   * both of the fragment's application handlers return without doing anything.
   */
  public ConfigProxy mConfig;
  /**
   * TunnelEditorFragment passes itself to setFragment straight after inflation, before the tunnel
   * is looked up.
   */
  public TunnelEditorFragment mFragment;
  /**
   * Holds the fragment's "tunnel_name" argument, so it is null when that argument is missing.
   */
  public String mName;

  /**
   * Receives every view already located by the subclass, and the parameter order must match how
   * the subclass passes them, since most share the type TextInputEditText and a swap would compile
   * yet bind the wrong field.
   */
  public TunnelEditorFragmentBinding(View _root,
      MaterialButton addPeerButton,
      TextInputEditText addressesLabelText,
      TextInputEditText contentPaddingAdditionText,
      TextInputEditText cookieReplyPacketJunkSizeText,
      TextInputEditText disableCookiesText,
      TextInputEditText dnsServersText,
      TextInputEditText headerProtectionKeyText,
      TextInputEditText initPacketJunkSizeText,
      TextInputEditText initPacketMagicHeaderText,
      TextInputEditText interfaceNameText,
      TextInputEditText junkPacketCountText,
      TextInputEditText junkPacketMaxSizeText,
      TextInputEditText junkPacketMinSizeText,
      TextInputEditText keepaliveTimeoutText,
      TextInputEditText listenPortText,
      CoordinatorLayout mainContainer,
      TextInputEditText maxHandshakeAttemptsText,
      TextInputEditText mtuText,
      LinearLayout peersLayout,
      TextInputEditText privateKeyText,
      TextInputLayout privateKeyTextLayout,
      TextInputEditText publicKeyText,
      TextInputEditText randomTrailersText,
      TextInputEditText rejectAfterTimeText,
      TextInputEditText rekeyAfterTimeText,
      TextInputEditText rekeyTimeoutText,
      TextInputEditText responsePacketJunkSizeText,
      TextInputEditText responsePacketMagicHeaderText,
      MaterialButton setExcludedApplications,
      TextInputEditText specialJunkI1Text,
      TextInputEditText specialJunkI2Text,
      TextInputEditText specialJunkI3Text,
      TextInputEditText specialJunkI4Text,
      TextInputEditText specialJunkI5Text,
      TextInputEditText transportPacketJunkSizeText,
      TextInputEditText transportPacketMagicHeaderText,
      TextInputEditText underloadPacketMagicHeaderText) {
    // Four local field slots are observed: the excluded and included application lists, the
    // interface and the peer list.
    super(null, _root, 4);
    // Each view is stored exactly as passed, with no check for null, so a view the subclass failed
    // to find stays null here.
    this.addPeerButton = addPeerButton;
    this.addressesLabelText = addressesLabelText;
    this.contentPaddingAdditionText = contentPaddingAdditionText;
    this.cookieReplyPacketJunkSizeText = cookieReplyPacketJunkSizeText;
    this.disableCookiesText = disableCookiesText;
    this.dnsServersText = dnsServersText;
    this.headerProtectionKeyText = headerProtectionKeyText;
    this.initPacketJunkSizeText = initPacketJunkSizeText;
    this.initPacketMagicHeaderText = initPacketMagicHeaderText;
    this.interfaceNameText = interfaceNameText;
    this.junkPacketCountText = junkPacketCountText;
    this.junkPacketMaxSizeText = junkPacketMaxSizeText;
    this.junkPacketMinSizeText = junkPacketMinSizeText;
    this.keepaliveTimeoutText = keepaliveTimeoutText;
    this.listenPortText = listenPortText;
    this.mainContainer = mainContainer;
    this.maxHandshakeAttemptsText = maxHandshakeAttemptsText;
    this.mtuText = mtuText;
    this.peersLayout = peersLayout;
    this.privateKeyText = privateKeyText;
    // This is the only TextInputLayout kept, held as the wrapper of the private key field apart
    // from the edit text itself.
    this.privateKeyTextLayout = privateKeyTextLayout;
    this.publicKeyText = publicKeyText;
    this.randomTrailersText = randomTrailersText;
    this.rejectAfterTimeText = rejectAfterTimeText;
    this.rekeyAfterTimeText = rekeyAfterTimeText;
    this.rekeyTimeoutText = rekeyTimeoutText;
    this.responsePacketJunkSizeText = responsePacketJunkSizeText;
    this.responsePacketMagicHeaderText = responsePacketMagicHeaderText;
    this.setExcludedApplications = setExcludedApplications;
    this.specialJunkI1Text = specialJunkI1Text;
    this.specialJunkI2Text = specialJunkI2Text;
    this.specialJunkI3Text = specialJunkI3Text;
    this.specialJunkI4Text = specialJunkI4Text;
    this.specialJunkI5Text = specialJunkI5Text;
    this.transportPacketJunkSizeText = transportPacketJunkSizeText;
    this.transportPacketMagicHeaderText = transportPacketMagicHeaderText;
    this.underloadPacketMagicHeaderText = underloadPacketMagicHeaderText;
  }

  /**
   * TunnelEditorFragment passes ConfigProxy(tunnel?.config), so the proxy may wrap a null
   * configuration when no tunnel has the requested name.
   */
  public abstract void setConfig(ConfigProxy config);

  /**
   * Called with the fragment itself in onCreateView, before the coroutine that loads the tunnel is
   * launched.
   */
  public abstract void setFragment(TunnelEditorFragment fragment);

  /**
   * Receives the "tunnel_name" argument after the tunnel lookup and just before setConfig, and it
   * may be null.
   */
  public abstract void setName(String name);
}
