/*
 * Concrete binding for the tunnel details views. It has no variables and no observed fields, so
 * its hooks only track whether a pass is pending. invalidateAll raises a flag and asks for a
 * rebind, hasPendingBindings reports any raised flag, and executeBindings clears both flag words
 * without touching a view. onFieldChange and setVariable turn down every call. The static table
 * numbers layout view ids that have no field of their own.
 */
package org.amnezia.awg.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.amnezia.awg.widget.ToggleSwitch;

import ru.vlcty.vpn.R;

/**
 * The tunnel details layout. It has no variables, so a binding pass only clears the flags the
 * mapper sets.
 */
public final class TunnelDetailFragmentBindingImpl extends TunnelDetailFragmentBinding {
    /**
     * Filled once in the static block and shared by every instance. The seven ids here belong to
     * layout views that have no field on the binding.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Two flag words guarded by this object's lock. invalidateAll sets a flag only in the first
     * word, and hasPendingBindings checks both.
     */
    public long mDirtyFlags;
    public long mDirtyFlags_1;

    static {
        sViewsWithIds.put(R.id.tunnel_card, 66);
        sViewsWithIds.put(R.id.interface_title, 67);
        sViewsWithIds.put(R.id.interface_label, 68);
        sViewsWithIds.put(R.id.public_key_label, 69);
        sViewsWithIds.put(R.id.second_labels_barrier, 70);
        sViewsWithIds.put(R.id.labels_barrier, 71);
        sViewsWithIds.put(R.id.applications_label, 72);
    }

    /**
     * Takes views that have already been found, not a bare root, and only forwards them. Whoever
     * builds this binding must locate every view first.
     */
    public TunnelDetailFragmentBindingImpl(View root,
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
        // Forwards the views in the exact parameter order of the abstract class, so the two lists
        // must change together.
        super(root,
                addressesLabel, addressesText, applicationsText, contentPaddingAdditionLabel,
                contentPaddingAdditionText, cookieReplyPacketJunkSizeLabel,
                cookieReplyPacketJunkSizeText, disableCookiesLabel, disableCookiesText,
                dnsSearchDomainsLabel, dnsSearchDomainsText, dnsServersLabel, dnsServersText,
                headerProtectionKeyLabel, headerProtectionKeyText, initPacketJunkSizeLabel,
                initPacketJunkSizeText, initPacketMagicHeaderLabel, initPacketMagicHeaderText,
                interfaceNameText, junkPacketCountLabel, junkPacketCountText, junkPacketMaxSizeLabel,
                junkPacketMaxSizeText, junkPacketMinSizeLabel, junkPacketMinSizeText,
                keepaliveTimeoutLabel, keepaliveTimeoutText, listenPortLabel, listenPortText,
                maxHandshakeAttemptsLabel, maxHandshakeAttemptsText, mtuLabel, mtuText, peersLayout,
                publicKeyText, randomTrailersLabel, randomTrailersText, rejectAfterTimeLabel,
                rejectAfterTimeText, rekeyAfterTimeLabel, rekeyAfterTimeText, rekeyTimeoutLabel,
                rekeyTimeoutText, responsePacketJunkSizeLabel, responsePacketJunkSizeText,
                responsePacketMagicHeaderLabel, responsePacketMagicHeaderText, specialJunkI1Label,
                specialJunkI1Text, specialJunkI2Label, specialJunkI2Text, specialJunkI3Label,
                specialJunkI3Text, specialJunkI4Label, specialJunkI4Text, specialJunkI5Label,
                specialJunkI5Text, transportPacketJunkSizeLabel, transportPacketJunkSizeText,
                transportPacketMagicHeaderLabel, transportPacketMagicHeaderText, tunnelSwitch,
                underloadPacketMagicHeaderLabel, underloadPacketMagicHeaderText);
    }

    @Override
    public void executeBindings() {
        // There is nothing to bind, so a pass only resets both words. hasPendingBindings then
        // returns false until invalidateAll runs again.
        synchronized (this) {
            mDirtyFlags = 0L;
            mDirtyFlags_1 = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks a pending pass; the second word is cleared so that only this
            // flag counts.
            mDirtyFlags = 32L;
            mDirtyFlags_1 = 0L;
        }
        // Called after the lock is released, so the flag is already set when the scheduled pass
        // reads it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock as the writers, so a reset pair is never seen half done.
            // Right after invalidateAll the words are nonzero and zero, which reports true; after
            // executeBindings both are zero, which reports false.
            return mDirtyFlags != 0L || mDirtyFlags_1 != 0L;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // super was given zero local fields, so nothing is registered, and every change reports
        // false, meaning there is nothing to rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // There are no variables, so every id is turned down with false and the value is dropped.
        return false;
    }
}
