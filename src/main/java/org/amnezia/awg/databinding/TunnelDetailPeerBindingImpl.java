/*
 * Concrete binding for one peer of the tunnel details. It has no variables, so its hooks only
 * track a pending pass: invalidateAll raises the flag and asks for a rebind, executeBindings
 * clears it, and hasPendingBindings reads it. A nested click listener, chosen by id, copies a
 * clicked text view's text to the clipboard.
 */
package org.amnezia.awg.databinding;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import ru.vlcty.vpn.R;

/**
 * A peer of the tunnel details layout. It has no variables, so a binding pass only clears the
 * flags the mapper sets.
 */
public final class TunnelDetailPeerBindingImpl extends TunnelDetailPeerBinding {
    /**
     * Static and shared by every instance. The four ids belong to layout views that have no field
     * on the binding.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Guarded by this object's lock; nonzero means a pass is pending.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.peer_title, 12);
        sViewsWithIds.put(R.id.public_key_label, 13);
        sViewsWithIds.put(R.id.transfer_label, 14);
        sViewsWithIds.put(R.id.latest_handshake_label, 15);
    }

    /**
     * Takes views that have already been found and forwards them in the abstract class's order, so
     * both parameter lists must change together.
     */
    public TunnelDetailPeerBindingImpl(View root,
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
        super(root,
                allowedIpsLabel, allowedIpsText, endpointLabel, endpointText, latestHandshakeLabel,
                latestHandshakeText, persistentKeepaliveLabel, persistentKeepaliveText,
                preSharedKeyLabel, preSharedKeyText, publicKeyText, transferLabel, transferText);
    }

    @Override
    public void executeBindings() {
        // Only resets the flag; no view is touched.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks a pass as pending until executeBindings resets it.
            mDirtyFlags = 2L;
        }
        // Called after the lock is released, so the flag is already set when the scheduled pass
        // runs.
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
        // super was given zero local fields, so no change is ever handled here.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // There are no variables, so every id is turned down and the value is dropped.
        return false;
    }

    /** Click handlers of key fields: 2 copies the clicked text view's text to the clipboard. */
    public static class OnClickListenerImpl implements View.OnClickListener {
        /**
         * Fixed at construction; only the value 2 makes onClick do anything.
         */
        private final int id;

        public OnClickListenerImpl(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            // Any id other than 2 returns at once without effect.
            if (id != 2) return;
            // The cast throws ClassCastException if the listener is set on a view that is not a
            // TextView.
            TextView textView = (TextView) view;
            ClipboardManager clipboard = view.getContext().getSystemService(ClipboardManager.class);
            // The view's hint becomes the clip's label and its current text the content. An empty
            // text still replaces the clipboard contents.
            clipboard.setPrimaryClip(ClipData.newPlainText(textView.getHint(), textView.getText()));
        }
    }
}
