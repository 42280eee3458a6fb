/*
 * Holds typed references to the views of the tunnel details layout, for a subclass to bind. The
 * constructor receives every view and stores it in a final field. It tells super that the binding
 * observes nothing. Nothing here sets text or state; the class only lets callers reach each view
 * directly instead of looking it up by id.
 */
package org.amnezia.awg.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import org.amnezia.awg.widget.ToggleSwitch;

/**
 * Abstract so that the concrete binding supplies executeBindings and the other binding hooks,
 * while callers hold this type to reach the views.
 */
public abstract class TunnelDetailFragmentBinding extends ViewDataBinding {
  /**
   * Most settings have a label view and a text view, declared side by side in alphabetical order.
   * The constructor takes them in the same order, so adding a view means adding it to the fields,
   * the parameters and the assignments in step.
   */
  public final TextView addressesLabel;
  public final TextView addressesText;
  /**
   * Like interfaceNameText and publicKeyText, this value has no label field beside it.
   */
  public final TextView applicationsText;
  public final TextView contentPaddingAdditionLabel;
  public final TextView contentPaddingAdditionText;
  public final TextView cookieReplyPacketJunkSizeLabel;
  public final TextView cookieReplyPacketJunkSizeText;
  public final TextView disableCookiesLabel;
  public final TextView disableCookiesText;
  /**
   * The DNS settings have two pairs, search domains and servers, each with its own label and text.
   */
  public final TextView dnsSearchDomainsLabel;
  public final TextView dnsSearchDomainsText;
  public final TextView dnsServersLabel;
  public final TextView dnsServersText;
  public final TextView headerProtectionKeyLabel;
  public final TextView headerProtectionKeyText;
  public final TextView initPacketJunkSizeLabel;
  public final TextView initPacketJunkSizeText;
  public final TextView initPacketMagicHeaderLabel;
  public final TextView initPacketMagicHeaderText;
  /**
   * Has no label field; the concrete binding's id table lists interface_label among the views kept
   * without a field.
   */
  public final TextView interfaceNameText;
  public final TextView junkPacketCountLabel;
  public final TextView junkPacketCountText;
  public final TextView junkPacketMaxSizeLabel;
  public final TextView junkPacketMaxSizeText;
  public final TextView junkPacketMinSizeLabel;
  public final TextView junkPacketMinSizeText;
  public final TextView keepaliveTimeoutLabel;
  public final TextView keepaliveTimeoutText;
  public final TextView listenPortLabel;
  public final TextView listenPortText;
  public final TextView maxHandshakeAttemptsLabel;
  public final TextView maxHandshakeAttemptsText;
  public final TextView mtuLabel;
  public final TextView mtuText;
  /**
   * The only LinearLayout among the views; every other field except tunnelSwitch is a TextView.
   */
  public final LinearLayout peersLayout;
  /**
   * Has no label field; public_key_label appears in the concrete binding's id table instead.
   */
  public final TextView publicKeyText;
  public final TextView randomTrailersLabel;
  public final TextView randomTrailersText;
  public final TextView rejectAfterTimeLabel;
  public final TextView rejectAfterTimeText;
  public final TextView rekeyAfterTimeLabel;
  public final TextView rekeyAfterTimeText;
  public final TextView rekeyTimeoutLabel;
  public final TextView rekeyTimeoutText;
  public final TextView responsePacketJunkSizeLabel;
  public final TextView responsePacketJunkSizeText;
  public final TextView responsePacketMagicHeaderLabel;
  public final TextView responsePacketMagicHeaderText;
  /**
   * specialJunkI1 through specialJunkI5 are five separate pairs, each with its own label and text
   * field, declared in number order.
   */
  public final TextView specialJunkI1Label;
  public final TextView specialJunkI1Text;
  public final TextView specialJunkI2Label;
  public final TextView specialJunkI2Text;
  public final TextView specialJunkI3Label;
  public final TextView specialJunkI3Text;
  public final TextView specialJunkI4Label;
  public final TextView specialJunkI4Text;
  public final TextView specialJunkI5Label;
  public final TextView specialJunkI5Text;
  public final TextView transportPacketJunkSizeLabel;
  public final TextView transportPacketJunkSizeText;
  public final TextView transportPacketMagicHeaderLabel;
  public final TextView transportPacketMagicHeaderText;
  /**
   * A ToggleSwitch from the app's widget package, not a framework view; it is the only field that
   * is neither a TextView nor the layout.
   */
  public final ToggleSwitch tunnelSwitch;
  public final TextView underloadPacketMagicHeaderLabel;
  public final TextView underloadPacketMagicHeaderText;

  /**
   * The parameters follow the field order exactly, and the concrete subclass forwards them by
   * position. Swapping two TextView parameters would still compile but would put views into the
   * wrong fields.
   */
  public TunnelDetailFragmentBinding(View _root,
      TextView addressesLabel,
      TextView addressesText,
      TextView applicationsText,
      TextView contentPaddingAdditionLabel,
      TextView contentPaddingAdditionText,
      TextView cookieReplyPacketJunkSizeLabel,
      TextView cookieReplyPacketJunkSizeText,
      TextView disableCookiesLabel,
      TextView disableCookiesText,
      TextView dnsSearchDomainsLabel,
      TextView dnsSearchDomainsText,
      TextView dnsServersLabel,
      TextView dnsServersText,
      TextView headerProtectionKeyLabel,
      TextView headerProtectionKeyText,
      TextView initPacketJunkSizeLabel,
      TextView initPacketJunkSizeText,
      TextView initPacketMagicHeaderLabel,
      TextView initPacketMagicHeaderText,
      TextView interfaceNameText,
      TextView junkPacketCountLabel,
      TextView junkPacketCountText,
      TextView junkPacketMaxSizeLabel,
      TextView junkPacketMaxSizeText,
      TextView junkPacketMinSizeLabel,
      TextView junkPacketMinSizeText,
      TextView keepaliveTimeoutLabel,
      TextView keepaliveTimeoutText,
      TextView listenPortLabel,
      TextView listenPortText,
      TextView maxHandshakeAttemptsLabel,
      TextView maxHandshakeAttemptsText,
      TextView mtuLabel,
      TextView mtuText,
      LinearLayout peersLayout,
      TextView publicKeyText,
      TextView randomTrailersLabel,
      TextView randomTrailersText,
      TextView rejectAfterTimeLabel,
      TextView rejectAfterTimeText,
      TextView rekeyAfterTimeLabel,
      TextView rekeyAfterTimeText,
      TextView rekeyTimeoutLabel,
      TextView rekeyTimeoutText,
      TextView responsePacketJunkSizeLabel,
      TextView responsePacketJunkSizeText,
      TextView responsePacketMagicHeaderLabel,
      TextView responsePacketMagicHeaderText,
      TextView specialJunkI1Label,
      TextView specialJunkI1Text,
      TextView specialJunkI2Label,
      TextView specialJunkI2Text,
      TextView specialJunkI3Label,
      TextView specialJunkI3Text,
      TextView specialJunkI4Label,
      TextView specialJunkI4Text,
      TextView specialJunkI5Label,
      TextView specialJunkI5Text,
      TextView transportPacketJunkSizeLabel,
      TextView transportPacketJunkSizeText,
      TextView transportPacketMagicHeaderLabel,
      TextView transportPacketMagicHeaderText,
      ToggleSwitch tunnelSwitch,
      TextView underloadPacketMagicHeaderLabel,
      TextView underloadPacketMagicHeaderText) {
    // No variables: nothing on this binding is observed.
    super(null, _root, 0);
    // Each view is stored once; because the fields are final, they keep these views for the
    // binding's whole lifetime.
    this.addressesLabel = addressesLabel;
    this.addressesText = addressesText;
    this.applicationsText = applicationsText;
    this.contentPaddingAdditionLabel = contentPaddingAdditionLabel;
    this.contentPaddingAdditionText = contentPaddingAdditionText;
    this.cookieReplyPacketJunkSizeLabel = cookieReplyPacketJunkSizeLabel;
    this.cookieReplyPacketJunkSizeText = cookieReplyPacketJunkSizeText;
    this.disableCookiesLabel = disableCookiesLabel;
    this.disableCookiesText = disableCookiesText;
    this.dnsSearchDomainsLabel = dnsSearchDomainsLabel;
    this.dnsSearchDomainsText = dnsSearchDomainsText;
    this.dnsServersLabel = dnsServersLabel;
    this.dnsServersText = dnsServersText;
    this.headerProtectionKeyLabel = headerProtectionKeyLabel;
    this.headerProtectionKeyText = headerProtectionKeyText;
    this.initPacketJunkSizeLabel = initPacketJunkSizeLabel;
    this.initPacketJunkSizeText = initPacketJunkSizeText;
    this.initPacketMagicHeaderLabel = initPacketMagicHeaderLabel;
    this.initPacketMagicHeaderText = initPacketMagicHeaderText;
    this.interfaceNameText = interfaceNameText;
    this.junkPacketCountLabel = junkPacketCountLabel;
    this.junkPacketCountText = junkPacketCountText;
    this.junkPacketMaxSizeLabel = junkPacketMaxSizeLabel;
    this.junkPacketMaxSizeText = junkPacketMaxSizeText;
    this.junkPacketMinSizeLabel = junkPacketMinSizeLabel;
    this.junkPacketMinSizeText = junkPacketMinSizeText;
    this.keepaliveTimeoutLabel = keepaliveTimeoutLabel;
    this.keepaliveTimeoutText = keepaliveTimeoutText;
    // The listen port and MTU pairs are plain label and text views like the others; any formatting
    // of their values happens outside this class.
    this.listenPortLabel = listenPortLabel;
    this.listenPortText = listenPortText;
    this.maxHandshakeAttemptsLabel = maxHandshakeAttemptsLabel;
    this.maxHandshakeAttemptsText = maxHandshakeAttemptsText;
    this.mtuLabel = mtuLabel;
    this.mtuText = mtuText;
    this.peersLayout = peersLayout;
    this.publicKeyText = publicKeyText;
    this.randomTrailersLabel = randomTrailersLabel;
    this.randomTrailersText = randomTrailersText;
    this.rejectAfterTimeLabel = rejectAfterTimeLabel;
    this.rejectAfterTimeText = rejectAfterTimeText;
    this.rekeyAfterTimeLabel = rekeyAfterTimeLabel;
    this.rekeyAfterTimeText = rekeyAfterTimeText;
    this.rekeyTimeoutLabel = rekeyTimeoutLabel;
    this.rekeyTimeoutText = rekeyTimeoutText;
    this.responsePacketJunkSizeLabel = responsePacketJunkSizeLabel;
    this.responsePacketJunkSizeText = responsePacketJunkSizeText;
    this.responsePacketMagicHeaderLabel = responsePacketMagicHeaderLabel;
    this.responsePacketMagicHeaderText = responsePacketMagicHeaderText;
    this.specialJunkI1Label = specialJunkI1Label;
    this.specialJunkI1Text = specialJunkI1Text;
    this.specialJunkI2Label = specialJunkI2Label;
    this.specialJunkI2Text = specialJunkI2Text;
    this.specialJunkI3Label = specialJunkI3Label;
    this.specialJunkI3Text = specialJunkI3Text;
    this.specialJunkI4Label = specialJunkI4Label;
    this.specialJunkI4Text = specialJunkI4Text;
    this.specialJunkI5Label = specialJunkI5Label;
    this.specialJunkI5Text = specialJunkI5Text;
    this.transportPacketJunkSizeLabel = transportPacketJunkSizeLabel;
    this.transportPacketJunkSizeText = transportPacketJunkSizeText;
    this.transportPacketMagicHeaderLabel = transportPacketMagicHeaderLabel;
    this.transportPacketMagicHeaderText = transportPacketMagicHeaderText;
    // Assigned like the text views; the parameter already has the switch type, so no cast is
    // needed.
    this.tunnelSwitch = tunnelSwitch;
    this.underloadPacketMagicHeaderLabel = underloadPacketMagicHeaderLabel;
    this.underloadPacketMagicHeaderText = underloadPacketMagicHeaderText;
  }
}
