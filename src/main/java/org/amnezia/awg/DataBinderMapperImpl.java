/*
 * Turns the root view of one of twelve inflated app layouts into its data binding object, and
 * answers the reverse lookups the data binding runtime asks for. getDataBinder converts the
 * resource layout id to a local code through INTERNAL_LAYOUT_ID_LOOKUP and checks the root view's
 * tag string. It then either hands the view to a binding class or, for four layouts, gathers the
 * child views here, clears their tags, attaches the binding to the root and schedules a first
 * rebind. getLayoutId and convertBrIdToString read the static tag and name tables, and
 * collectDependencies adds the base adapters mapper from the AndroidX data binding library. All
 * tables are filled in static initializers and no method here changes them.
 */
package org.amnezia.awg;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.amnezia.awg.databinding.AppListDialogFragmentBindingImpl;
import org.amnezia.awg.databinding.AppListItemBindingImpl;
import org.amnezia.awg.databinding.ConfigNamingDialogFragmentBindingImpl;
import org.amnezia.awg.databinding.TunnelDetailFragmentBindingImpl;
import org.amnezia.awg.databinding.TunnelDetailPeerBindingImpl;
import org.amnezia.awg.databinding.TunnelEditorFragmentBindingImpl;
import org.amnezia.awg.databinding.TunnelEditorPeerBindingImpl;
import org.amnezia.awg.databinding.TunnelListFragmentBindingImpl;
import org.amnezia.awg.databinding.TunnelListItemBindingImpl;
import org.amnezia.awg.databinding.TvActivityBindingImpl;
import org.amnezia.awg.databinding.TvFileListItemBindingImpl;
import org.amnezia.awg.databinding.TvTunnelListItemBindingImpl;
import org.amnezia.awg.widget.MultiselectableRelativeLayout;
import org.amnezia.awg.widget.ToggleSwitch;

import ru.vlcty.vpn.R;

/**
 * The mapper has no instance fields; every call reads the static tables below, so any instance
 * behaves the same and needs no setup before use.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes for the twelve layouts are numbered 1 to 12 so that none is 0: the lookup table
   * returns 0 for a layout id it lacks, and getDataBinder treats only codes above 0 as its own. A
   * new layout needs an unused code here, an entry in both tables below and a case in the switch.
   */
  private static final int LAYOUT_APPLISTDIALOGFRAGMENT = 1;
  private static final int LAYOUT_APPLISTITEM = 2;
  private static final int LAYOUT_CONFIGNAMINGDIALOGFRAGMENT = 3;
  private static final int LAYOUT_TUNNELDETAILFRAGMENT = 4;
  private static final int LAYOUT_TUNNELDETAILPEER = 5;
  private static final int LAYOUT_TUNNELEDITORFRAGMENT = 6;
  private static final int LAYOUT_TUNNELEDITORPEER = 7;
  private static final int LAYOUT_TUNNELLISTFRAGMENT = 8;
  private static final int LAYOUT_TUNNELLISTITEM = 9;
  private static final int LAYOUT_TVACTIVITY = 10;
  private static final int LAYOUT_TVFILELISTITEM = 11;
  private static final int LAYOUT_TVTUNNELLISTITEM = 12;

  /**
   * Keyed by R.layout id and valued by local code; the initial capacity of 12 matches the twelve
   * entries put below. Example: R.layout.tv_activity maps to 10.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    // Filled once when the class loads, which Java does before the first method call on the class,
    // so getDataBinder never sees a partly filled table.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_list_dialog_fragment, LAYOUT_APPLISTDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_list_item, LAYOUT_APPLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.config_naming_dialog_fragment, LAYOUT_CONFIGNAMINGDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tunnel_detail_fragment, LAYOUT_TUNNELDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tunnel_detail_peer, LAYOUT_TUNNELDETAILPEER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tunnel_editor_fragment, LAYOUT_TUNNELEDITORFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tunnel_editor_peer, LAYOUT_TUNNELEDITORPEER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tunnel_list_fragment, LAYOUT_TUNNELLISTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tunnel_list_item, LAYOUT_TUNNELLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tv_activity, LAYOUT_TVACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tv_file_list_item, LAYOUT_TVFILELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tv_tunnel_list_item, LAYOUT_TVTUNNELLISTITEM);
  }

  /** Maps each root tag of the twelve layouts to its R.layout id. */
  private static final HashMap<String, Integer> LAYOUT_ID_BY_TAG = new HashMap<String, Integer>(12);

  static {
    // Each key is the exact string that the matching switch case in getDataBinder compares the
    // root tag against, so renaming a layout means changing both strings together.
    LAYOUT_ID_BY_TAG.put("layout/app_list_dialog_fragment_0", R.layout.app_list_dialog_fragment);
    LAYOUT_ID_BY_TAG.put("layout/app_list_item_0", R.layout.app_list_item);
    LAYOUT_ID_BY_TAG.put("layout/config_naming_dialog_fragment_0", R.layout.config_naming_dialog_fragment);
    LAYOUT_ID_BY_TAG.put("layout/tunnel_detail_fragment_0", R.layout.tunnel_detail_fragment);
    LAYOUT_ID_BY_TAG.put("layout/tunnel_detail_peer_0", R.layout.tunnel_detail_peer);
    LAYOUT_ID_BY_TAG.put("layout/tunnel_editor_fragment_0", R.layout.tunnel_editor_fragment);
    LAYOUT_ID_BY_TAG.put("layout/tunnel_editor_peer_0", R.layout.tunnel_editor_peer);
    LAYOUT_ID_BY_TAG.put("layout/tunnel_list_fragment_0", R.layout.tunnel_list_fragment);
    LAYOUT_ID_BY_TAG.put("layout/tunnel_list_item_0", R.layout.tunnel_list_item);
    LAYOUT_ID_BY_TAG.put("layout/tv_activity_0", R.layout.tv_activity);
    LAYOUT_ID_BY_TAG.put("layout/tv_file_list_item_0", R.layout.tv_file_list_item);
    LAYOUT_ID_BY_TAG.put("layout/tv_tunnel_list_item_0", R.layout.tv_tunnel_list_item);
  }

  /** Names of the property and variable ids that this module's bindings and view models use. */
  private static final SparseArray<String> BR_NAMES = new SparseArray<String>();

  static {
    // Id 0 is paired with the name _all; the other ids skip numbers, so each entry must be added
    // under its exact id rather than read as a contiguous list.
    BR_NAMES.put(0, "_all");
    BR_NAMES.put(2, "addresses");
    BR_NAMES.put(6, "config");
    BR_NAMES.put(8, "contentPaddingAddition");
    BR_NAMES.put(9, "cookieReplyPacketJunkSize");
    BR_NAMES.put(10, "disableCookies");
    BR_NAMES.put(11, "dnsServers");
    BR_NAMES.put(13, "excludedApplications");
    BR_NAMES.put(18, "fragment");
    BR_NAMES.put(19, "headerProtectionKey");
    BR_NAMES.put(20, "includedApplications");
    BR_NAMES.put(21, "initPacketJunkSize");
    BR_NAMES.put(22, "initPacketMagicHeader");
    BR_NAMES.put(26, "junkPacketCount");
    BR_NAMES.put(27, "junkPacketMaxSize");
    BR_NAMES.put(28, "junkPacketMinSize");
    BR_NAMES.put(29, "keepaliveTimeout");
    BR_NAMES.put(32, "listenPort");
    BR_NAMES.put(33, "maxHandshakeAttempts");
    BR_NAMES.put(34, "mtu");
    BR_NAMES.put(35, "name");
    BR_NAMES.put(38, "privateKey");
    BR_NAMES.put(39, "publicKey");
    BR_NAMES.put(40, "randomTrailers");
    BR_NAMES.put(41, "rejectAfterTime");
    BR_NAMES.put(42, "rekeyAfterTime");
    BR_NAMES.put(43, "rekeyTimeout");
    BR_NAMES.put(44, "responsePacketJunkSize");
    BR_NAMES.put(45, "responsePacketMagicHeader");
    BR_NAMES.put(48, "specialJunkI1");
    BR_NAMES.put(49, "specialJunkI2");
    BR_NAMES.put(50, "specialJunkI3");
    BR_NAMES.put(51, "specialJunkI4");
    BR_NAMES.put(52, "specialJunkI5");
    BR_NAMES.put(55, "transportPacketJunkSize");
    BR_NAMES.put(56, "transportPacketMagicHeader");
    BR_NAMES.put(60, "underloadPacketMagicHeader");
  }

  /**
   * Builds a new one-element list on each call, holding the base adapters mapper from the AndroidX
   * data binding library, so ids and layouts this class returns nothing for can be answered by
   * that mapper.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, which is why no local code is 0. Example:
    // R.layout.tunnel_list_item yields 9 and reaches that case; a layout id from another module
    // yields 0, skips the whole block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's plain tag names which layout was inflated; it is read once here and
      // compared by each case.
      final Object tag = view.getTag();
      // The layout id has already been recognised as one of this module's, so a view with no tag
      // is treated as a caller error and throws rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact string "layout/<name>_0"; equals is called on the
      // literal, so a tag of another type, such as an Integer, simply fails the test, and the
      // thrown message shows it through string concatenation.
      switch(localizedLayoutId) {
        case  LAYOUT_APPLISTDIALOGFRAGMENT: {
          if ("layout/app_list_dialog_fragment_0".equals(tag)) {
            // Eight of the twelve layouts, this one included, are built by passing the root view
            // to the binding class's one-argument constructor; the other four (config naming,
            // tunnel detail, tunnel detail peer and tunnel list item) are assembled step by step
            // in their cases.
            return new AppListDialogFragmentBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for app_list_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_APPLISTITEM: {
          if ("layout/app_list_item_0".equals(tag)) {
            return new AppListItemBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for app_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONFIGNAMINGDIALOGFRAGMENT: {
          if ("layout/config_naming_dialog_fragment_0".equals(tag)) {
            // mapBindings walks the view tree and returns an array of 3 slots, filling each with
            // the view whose binding tag or id (through sViewsWithIds) names that index; slot 0
            // holds the root, whose tag ends in _0. The size must exceed the highest index read
            // below, here 2.
            Object[] bindings = ViewDataBinding.mapBindings(view, 3,
                ConfigNamingDialogFragmentBindingImpl.sViewsWithIds);
            // Each cast must match the view type at that index in the layout; a mismatch throws
            // ClassCastException here, before the binding is created.
            TextInputEditText tunnelNameText = (TextInputEditText) bindings[1];
            TextInputLayout tunnelNameTextLayout = (TextInputLayout) bindings[2];
            ConfigNamingDialogFragmentBindingImpl binding = new ConfigNamingDialogFragmentBindingImpl(view,
                tunnelNameText, tunnelNameTextLayout);
            // Every dirty bit is set while the binding's views are detached from their tags; the
            // value is narrowed below once the root tag is in place.
            binding.mDirtyFlags = -1L;
            ((FrameLayout) bindings[0]).setTag(null);
            // The tags that let mapBindings find these views are cleared once the views are held
            // as fields; the root's plain tag was cleared on the line above, so passing this same
            // view to getDataBinder again would find a null tag and throw.
            binding.tunnelNameText.setTag(null);
            // setRootTag stores the binding under the R.id.dataBinding key on the root; that keyed
            // tag is separate from the plain tag, so clearing the plain tag above leaves it
            // intact.
            binding.setRootTag(view);
            // The write happens under the binding's own lock so that code synchronizing on the
            // binding sees one settled value; 1L leaves only bit 0 set.
            synchronized (binding) {
              binding.mDirtyFlags = 1L;
            }
            // Called last, after views, root tag and flags are all in place, so the first
            // evaluation of the binding's expressions starts from the single flag just set.
            binding.requestRebind();
            return binding;
          }
          // Reached when a recognised layout id comes with the wrong tag. Example: tag
          // "layout/tunnel_list_item_0" with R.layout.config_naming_dialog_fragment ends here, and
          // the message names both.
          throw new IllegalArgumentException("The tag for config_naming_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TUNNELDETAILFRAGMENT: {
          if ("layout/tunnel_detail_fragment_0".equals(tag)) {
            // The array has 73 slots for indexes 0 to 72; the highest index read below is 72, and
            // slot 0 is the ScrollView root whose tag is cleared further down.
            Object[] bindings = ViewDataBinding.mapBindings(view, 73,
                TunnelDetailFragmentBindingImpl.sViewsWithIds);
            // Most label and text pairs occupy adjacent slots, label at an even index and its text
            // at the next odd one (20 and 21 for the init packet junk size); the applications,
            // public key and interface pairs don't follow this.
            TextView addressesLabel = (TextView) bindings[4];
            TextView addressesText = (TextView) bindings[5];
            Barrier labelsBarrier = (Barrier) bindings[71];
            TextView applicationsLabel = (TextView) bindings[72];
            TextView applicationsText = (TextView) bindings[64];
            TextView contentPaddingAdditionLabel = (TextView) bindings[48];
            TextView contentPaddingAdditionText = (TextView) bindings[49];
            TextView cookieReplyPacketJunkSizeLabel = (TextView) bindings[24];
            TextView cookieReplyPacketJunkSizeText = (TextView) bindings[25];
            TextView disableCookiesLabel = (TextView) bindings[62];
            TextView disableCookiesText = (TextView) bindings[63];
            TextView dnsSearchDomainsLabel = (TextView) bindings[8];
            TextView dnsSearchDomainsText = (TextView) bindings[9];
            TextView dnsServersLabel = (TextView) bindings[6];
            TextView dnsServersText = (TextView) bindings[7];
            TextView headerProtectionKeyLabel = (TextView) bindings[46];
            TextView headerProtectionKeyText = (TextView) bindings[47];
            TextView initPacketJunkSizeLabel = (TextView) bindings[20];
            TextView initPacketJunkSizeText = (TextView) bindings[21];
            TextView initPacketMagicHeaderLabel = (TextView) bindings[28];
            TextView initPacketMagicHeaderText = (TextView) bindings[29];
            TextView interfaceLabel = (TextView) bindings[68];
            TextView interfaceNameText = (TextView) bindings[2];
            MaterialTextView interfaceTitle = (MaterialTextView) bindings[67];
            TextView junkPacketCountLabel = (TextView) bindings[14];
            TextView junkPacketCountText = (TextView) bindings[15];
            TextView junkPacketMaxSizeLabel = (TextView) bindings[18];
            TextView junkPacketMaxSizeText = (TextView) bindings[19];
            TextView junkPacketMinSizeLabel = (TextView) bindings[16];
            TextView junkPacketMinSizeText = (TextView) bindings[17];
            TextView keepaliveTimeoutLabel = (TextView) bindings[56];
            TextView keepaliveTimeoutText = (TextView) bindings[57];
            TextView listenPortLabel = (TextView) bindings[10];
            Barrier secondLabelsBarrier = (Barrier) bindings[70];
            TextView listenPortText = (TextView) bindings[11];
            TextView maxHandshakeAttemptsLabel = (TextView) bindings[58];
            TextView maxHandshakeAttemptsText = (TextView) bindings[59];
            TextView mtuLabel = (TextView) bindings[12];
            TextView mtuText = (TextView) bindings[13];
            LinearLayout peersLayout = (LinearLayout) bindings[65];
            TextView publicKeyLabel = (TextView) bindings[69];
            TextView publicKeyText = (TextView) bindings[3];
            TextView randomTrailersLabel = (TextView) bindings[60];
            TextView randomTrailersText = (TextView) bindings[61];
            TextView rejectAfterTimeLabel = (TextView) bindings[54];
            TextView rejectAfterTimeText = (TextView) bindings[55];
            TextView rekeyAfterTimeLabel = (TextView) bindings[50];
            TextView rekeyAfterTimeText = (TextView) bindings[51];
            TextView rekeyTimeoutLabel = (TextView) bindings[52];
            TextView rekeyTimeoutText = (TextView) bindings[53];
            TextView responsePacketJunkSizeLabel = (TextView) bindings[22];
            TextView responsePacketJunkSizeText = (TextView) bindings[23];
            TextView responsePacketMagicHeaderLabel = (TextView) bindings[30];
            TextView responsePacketMagicHeaderText = (TextView) bindings[31];
            TextView specialJunkI1Label = (TextView) bindings[36];
            TextView specialJunkI1Text = (TextView) bindings[37];
            TextView specialJunkI2Label = (TextView) bindings[38];
            TextView specialJunkI2Text = (TextView) bindings[39];
            TextView specialJunkI3Label = (TextView) bindings[40];
            TextView specialJunkI3Text = (TextView) bindings[41];
            TextView specialJunkI4Label = (TextView) bindings[42];
            TextView specialJunkI4Text = (TextView) bindings[43];
            TextView specialJunkI5Label = (TextView) bindings[44];
            TextView specialJunkI5Text = (TextView) bindings[45];
            TextView transportPacketJunkSizeLabel = (TextView) bindings[26];
            TextView transportPacketJunkSizeText = (TextView) bindings[27];
            TextView transportPacketMagicHeaderLabel = (TextView) bindings[34];
            TextView transportPacketMagicHeaderText = (TextView) bindings[35];
            MaterialCardView tunnelCard = (MaterialCardView) bindings[66];
            ToggleSwitch tunnelSwitch = (ToggleSwitch) bindings[1];
            TextView underloadPacketMagicHeaderLabel = (TextView) bindings[32];
            TextView underloadPacketMagicHeaderText = (TextView) bindings[33];
            // Arguments are positional and nearly all share the type TextView, so two swapped
            // arguments still compile yet tie each field to the other's view; the order must track
            // the constructor's parameter list exactly.
            TunnelDetailFragmentBindingImpl binding = new TunnelDetailFragmentBindingImpl(view, addressesLabel,
                addressesText, applicationsText, contentPaddingAdditionLabel, contentPaddingAdditionText,
                cookieReplyPacketJunkSizeLabel, cookieReplyPacketJunkSizeText, disableCookiesLabel,
                disableCookiesText, dnsSearchDomainsLabel, dnsSearchDomainsText, dnsServersLabel, dnsServersText,
                headerProtectionKeyLabel, headerProtectionKeyText, initPacketJunkSizeLabel, initPacketJunkSizeText,
                initPacketMagicHeaderLabel, initPacketMagicHeaderText, interfaceNameText, junkPacketCountLabel,
                junkPacketCountText, junkPacketMaxSizeLabel, junkPacketMaxSizeText, junkPacketMinSizeLabel,
                junkPacketMinSizeText, keepaliveTimeoutLabel, keepaliveTimeoutText, listenPortLabel,
                listenPortText, maxHandshakeAttemptsLabel, maxHandshakeAttemptsText, mtuLabel, mtuText,
                peersLayout, publicKeyText, randomTrailersLabel, randomTrailersText, rejectAfterTimeLabel,
                rejectAfterTimeText, rekeyAfterTimeLabel, rekeyAfterTimeText, rekeyTimeoutLabel, rekeyTimeoutText,
                responsePacketJunkSizeLabel, responsePacketJunkSizeText, responsePacketMagicHeaderLabel,
                responsePacketMagicHeaderText, specialJunkI1Label, specialJunkI1Text, specialJunkI2Label,
                specialJunkI2Text, specialJunkI3Label, specialJunkI3Text, specialJunkI4Label, specialJunkI4Text,
                specialJunkI5Label, specialJunkI5Text, transportPacketJunkSizeLabel, transportPacketJunkSizeText,
                transportPacketMagicHeaderLabel, transportPacketMagicHeaderText, tunnelSwitch,
                underloadPacketMagicHeaderLabel, underloadPacketMagicHeaderText);
            // This binding keeps its dirty bits in two longs; both start with every bit set.
            binding.mDirtyFlags = -1L;
            binding.mDirtyFlags_1 = -1L;
            // Each setTag call is independent of the others, so their order doesn't matter; all of
            // them, including the root ScrollView's, run before setRootTag and the flag reset
            // below.
            binding.addressesLabel.setTag(null);
            binding.addressesText.setTag(null);
            binding.applicationsText.setTag(null);
            binding.contentPaddingAdditionLabel.setTag(null);
            binding.contentPaddingAdditionText.setTag(null);
            binding.cookieReplyPacketJunkSizeLabel.setTag(null);
            binding.cookieReplyPacketJunkSizeText.setTag(null);
            binding.disableCookiesLabel.setTag(null);
            binding.disableCookiesText.setTag(null);
            binding.dnsSearchDomainsLabel.setTag(null);
            binding.dnsSearchDomainsText.setTag(null);
            binding.dnsServersLabel.setTag(null);
            binding.dnsServersText.setTag(null);
            binding.headerProtectionKeyLabel.setTag(null);
            binding.headerProtectionKeyText.setTag(null);
            binding.initPacketJunkSizeLabel.setTag(null);
            binding.initPacketJunkSizeText.setTag(null);
            binding.initPacketMagicHeaderLabel.setTag(null);
            binding.initPacketMagicHeaderText.setTag(null);
            binding.interfaceNameText.setTag(null);
            binding.junkPacketCountLabel.setTag(null);
            binding.junkPacketCountText.setTag(null);
            binding.junkPacketMaxSizeLabel.setTag(null);
            binding.junkPacketMaxSizeText.setTag(null);
            binding.junkPacketMinSizeLabel.setTag(null);
            binding.junkPacketMinSizeText.setTag(null);
            binding.keepaliveTimeoutLabel.setTag(null);
            binding.keepaliveTimeoutText.setTag(null);
            binding.listenPortLabel.setTag(null);
            binding.listenPortText.setTag(null);
            binding.maxHandshakeAttemptsLabel.setTag(null);
            binding.maxHandshakeAttemptsText.setTag(null);
            ((ScrollView) bindings[0]).setTag(null);
            binding.mtuLabel.setTag(null);
            binding.mtuText.setTag(null);
            binding.peersLayout.setTag(null);
            binding.publicKeyText.setTag(null);
            binding.randomTrailersLabel.setTag(null);
            binding.randomTrailersText.setTag(null);
            binding.rejectAfterTimeLabel.setTag(null);
            binding.rejectAfterTimeText.setTag(null);
            binding.rekeyAfterTimeLabel.setTag(null);
            binding.rekeyAfterTimeText.setTag(null);
            binding.rekeyTimeoutLabel.setTag(null);
            binding.rekeyTimeoutText.setTag(null);
            binding.responsePacketJunkSizeLabel.setTag(null);
            binding.responsePacketJunkSizeText.setTag(null);
            binding.responsePacketMagicHeaderLabel.setTag(null);
            binding.responsePacketMagicHeaderText.setTag(null);
            binding.specialJunkI1Label.setTag(null);
            binding.specialJunkI1Text.setTag(null);
            binding.specialJunkI2Label.setTag(null);
            binding.specialJunkI2Text.setTag(null);
            binding.specialJunkI3Label.setTag(null);
            binding.specialJunkI3Text.setTag(null);
            binding.specialJunkI4Label.setTag(null);
            binding.specialJunkI4Text.setTag(null);
            binding.specialJunkI5Label.setTag(null);
            binding.specialJunkI5Text.setTag(null);
            binding.transportPacketJunkSizeLabel.setTag(null);
            binding.transportPacketJunkSizeText.setTag(null);
            binding.transportPacketMagicHeaderLabel.setTag(null);
            binding.transportPacketMagicHeaderText.setTag(null);
            binding.tunnelSwitch.setTag(null);
            binding.underloadPacketMagicHeaderLabel.setTag(null);
            binding.underloadPacketMagicHeaderText.setTag(null);
            binding.setRootTag(view);
            synchronized (binding) {
              // Only bit 5 of the first long stays set (32 = 1 << 5) and the second long is
              // emptied, both under the binding's lock, before the first rebind is requested.
              binding.mDirtyFlags = 32L;
              binding.mDirtyFlags_1 = 0L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException("The tag for tunnel_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TUNNELDETAILPEER: {
          if ("layout/tunnel_detail_peer_0".equals(tag)) {
            // 16 slots for indexes 0 to 15; slot 0 is the MaterialCardView root and the highest
            // index read is 15.
            Object[] bindings = ViewDataBinding.mapBindings(view, 16, TunnelDetailPeerBindingImpl.sViewsWithIds);
            TextView allowedIpsLabel = (TextView) bindings[4];
            TextView allowedIpsText = (TextView) bindings[5];
            TextView endpointLabel = (TextView) bindings[6];
            TextView endpointText = (TextView) bindings[7];
            TextView latestHandshakeLabel = (TextView) bindings[15];
            TextView latestHandshakeText = (TextView) bindings[11];
            MaterialTextView peerTitle = (MaterialTextView) bindings[12];
            TextView persistentKeepaliveLabel = (TextView) bindings[8];
            TextView persistentKeepaliveText = (TextView) bindings[9];
            TextView preSharedKeyLabel = (TextView) bindings[2];
            TextView preSharedKeyText = (TextView) bindings[3];
            TextView publicKeyLabel = (TextView) bindings[13];
            TextView publicKeyText = (TextView) bindings[1];
            TextView transferLabel = (TextView) bindings[14];
            TextView transferText = (TextView) bindings[10];
            // As in the detail case, the thirteen view arguments are positional and all TextViews,
            // so their order must follow the constructor's parameters.
            TunnelDetailPeerBindingImpl binding = new TunnelDetailPeerBindingImpl(view, allowedIpsLabel,
                allowedIpsText, endpointLabel, endpointText, latestHandshakeLabel, latestHandshakeText,
                persistentKeepaliveLabel, persistentKeepaliveText, preSharedKeyLabel, preSharedKeyText,
                publicKeyText, transferLabel, transferText);
            binding.mDirtyFlags = -1L;
            binding.allowedIpsLabel.setTag(null);
            binding.allowedIpsText.setTag(null);
            binding.endpointLabel.setTag(null);
            binding.endpointText.setTag(null);
            binding.latestHandshakeText.setTag(null);
            ((MaterialCardView) bindings[0]).setTag(null);
            binding.persistentKeepaliveLabel.setTag(null);
            binding.persistentKeepaliveText.setTag(null);
            binding.preSharedKeyLabel.setTag(null);
            binding.preSharedKeyText.setTag(null);
            binding.publicKeyText.setTag(null);
            binding.transferText.setTag(null);
            binding.setRootTag(view);
            synchronized (binding) {
              // 2L leaves only bit 1 set for the first rebind, written under the binding's lock
              // once the views are detached.
              binding.mDirtyFlags = 2L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException("The tag for tunnel_detail_peer is invalid. Received: " + tag);
        }
        case  LAYOUT_TUNNELEDITORFRAGMENT: {
          if ("layout/tunnel_editor_fragment_0".equals(tag)) {
            return new TunnelEditorFragmentBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for tunnel_editor_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TUNNELEDITORPEER: {
          if ("layout/tunnel_editor_peer_0".equals(tag)) {
            return new TunnelEditorPeerBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for tunnel_editor_peer is invalid. Received: " + tag);
        }
        case  LAYOUT_TUNNELLISTFRAGMENT: {
          if ("layout/tunnel_list_fragment_0".equals(tag)) {
            return new TunnelListFragmentBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for tunnel_list_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TUNNELLISTITEM: {
          if ("layout/tunnel_list_item_0".equals(tag)) {
            // 5 slots for indexes 0 to 4; here slot 0 is the MultiselectableRelativeLayout root,
            // which the binding also receives as its tunnelListItem field.
            Object[] bindings = ViewDataBinding.mapBindings(view, 5, TunnelListItemBindingImpl.sViewsWithIds);
            LinearLayout textContainer = (LinearLayout) bindings[4];
            MultiselectableRelativeLayout tunnelListItem = (MultiselectableRelativeLayout) bindings[0];
            TextView tunnelName = (TextView) bindings[1];
            TextView tunnelStatus = (TextView) bindings[2];
            ToggleSwitch tunnelSwitch = (ToggleSwitch) bindings[3];
            TunnelListItemBindingImpl binding = new TunnelListItemBindingImpl(view, tunnelListItem, tunnelName,
                tunnelStatus, tunnelSwitch);
            binding.mDirtyFlags = -1L;
            // The root's plain tag is cleared through that field, so as in the other assembled
            // cases a second call with this view would throw for a null tag.
            binding.tunnelListItem.setTag(null);
            binding.tunnelName.setTag(null);
            binding.tunnelStatus.setTag(null);
            binding.tunnelSwitch.setTag(null);
            // Unlike the other assembled cases, the binding is stored under the R.id.dataBinding
            // key directly instead of through setRootTag.
            view.setTag(R.id.dataBinding, binding);
            synchronized (binding) {
              // 64L = 1 << 6 leaves only bit 6 set for the first rebind.
              binding.mDirtyFlags = 64L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException("The tag for tunnel_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TVACTIVITY: {
          if ("layout/tv_activity_0".equals(tag)) {
            return new TvActivityBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for tv_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_TVFILELISTITEM: {
          if ("layout/tv_file_list_item_0".equals(tag)) {
            return new TvFileListItemBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for tv_file_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TVTUNNELLISTITEM: {
          if ("layout/tv_tunnel_list_item_0".equals(tag)) {
            return new TvTunnelListItemBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for tv_tunnel_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached when the layout id has no local code here; null tells the caller this mapper doesn't
    // bind that layout.
    return null;
  }

  /** None of the twelve layouts has a merge root, so none binds several root views. */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Every layout id, known here or not, gives null.
    return null;
  }

  /** Returns the R.layout id that a root tag names, or 0 for a tag of no layout here. */
  @Override
  public final int getLayoutId(String tag) {
    // Example: "layout/tv_activity_0" returns R.layout.tv_activity, while "layout/tv_activity_1"
    // isn't a key, so get returns null and the method returns 0.
    Integer layoutId = LAYOUT_ID_BY_TAG.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  /** Returns the name of a property or variable id, or null for an id this module doesn't use. */
  @Override
  public final String convertBrIdToString(int id) {
    // Example: 34 returns "mtu" and 0 returns "_all"; 1 falls in a gap and returns null.
    return BR_NAMES.get(id);
  }
}
