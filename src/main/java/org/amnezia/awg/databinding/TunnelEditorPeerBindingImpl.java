/*
 * Binds one peer's fields in the tunnel editor both ways and lets the fragment reveal the
 * preshared key. The setters record what changed in mDirtyFlags and call requestRebind.
 * executeBindings then takes and clears those flags under the lock and redoes only the matching
 * steps: the peer's text, the key listeners, and on the first pass the key filters and text
 * watchers. Each watcher reads mItem when it fires, so edits go to whichever peer is bound at that
 * moment.
 */
package org.amnezia.awg.databinding;

import static androidx.databinding.adapters.TextViewBindingAdapter.getTextString;
import static androidx.databinding.adapters.TextViewBindingAdapter.setText;
import static androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher;

import android.view.View;

import androidx.databinding.InverseBindingListener;

import com.google.android.material.textfield.TextInputEditText;

import org.amnezia.awg.fragment.TunnelEditorFragment;
import org.amnezia.awg.viewmodel.PeerProxy;
import org.amnezia.awg.widget.KeyInputFilter;

/**
 * One peer of the tunnel editor, each field bound both ways to the peer. The preshared key is
 * hidden until clicked or focused, as the fragment decides for the private key.
 */
public final class TunnelEditorPeerBindingImpl extends TunnelEditorPeerBinding {
    // 0x1: another peer was set, 0x2: another fragment was set, 0x4: the first pass.
    private long mDirtyFlags;
    /**
     * Id 2 routes a click to the fragment's onKeyClick, which removes the password masking from
     * the clicked field.
     */
    private final OnClickListenerImpl mKeyClickListener = new OnClickListenerImpl(2);
    /**
     * Created once and reused, and executeBindings points its value at the current fragment.
     */
    private final KeyFocusChangeListenerImpl mKeyFocusChangeListener = new KeyFocusChangeListenerImpl(1);

    // Each writes its field's edited text back to the peer.
    private final InverseBindingListener publicKeyTextAttrChanged = () -> {
        // The peer is read when the text changes, not when the watcher was made, so a later
        // setItem redirects edits without installing new watchers.
        PeerProxy item = mItem;
        if (item != null) item.setPublicKey(getTextString(publicKeyText));
    };
    private final InverseBindingListener preSharedKeyTextAttrChanged = () -> {
        PeerProxy item = mItem;
        if (item != null) item.setPreSharedKey(getTextString(preSharedKeyText));
    };
    private final InverseBindingListener allowedIpsTextAttrChanged = () -> {
        PeerProxy item = mItem;
        if (item != null) item.setAllowedIps(getTextString(allowedIpsText));
    };
    private final InverseBindingListener endpointTextAttrChanged = () -> {
        PeerProxy item = mItem;
        if (item != null) item.setEndpoint(getTextString(endpointText));
    };
    private final InverseBindingListener persistentKeepaliveTextAttrChanged = () -> {
        PeerProxy item = mItem;
        if (item != null) item.setPersistentKeepalive(getTextString(persistentKeepaliveText));
    };

    public TunnelEditorPeerBindingImpl(View view) {
        // Six slots are mapped, and the private constructor reads indexes 1 to 5 as the five text
        // fields.
        this(view, mapBindings(view, 6, null));
    }

    private TunnelEditorPeerBindingImpl(View root, Object[] bindings) {
        // Slot 1 is the public key, 2 the preshared key, 3 the allowed IPs, 4 the endpoint and 5
        // the persistent keepalive, so the indexes here run out of sequence because they follow
        // the super constructor's parameter order.
        super(root, (TextInputEditText) bindings[3], (TextInputEditText) bindings[4],
                (TextInputEditText) bindings[5], (TextInputEditText) bindings[2], (TextInputEditText) bindings[1]);
        // The layout's tags are cleared from each bound view, and then the root is tagged with
        // this binding.
        root.setTag(null);
        allowedIpsText.setTag(null);
        endpointText.setTag(null);
        persistentKeepaliveText.setTag(null);
        preSharedKeyText.setTag(null);
        publicKeyText.setTag(null);
        setRootTag(root);
        // Sets only the first-pass flag 0x4, which matches the masks 0x5, 0x6 and 0x4, so the
        // first executeBindings runs all three blocks.
        invalidateAll();
    }

    @Override
    public void setFragment(TunnelEditorFragment fragment) {
        mFragment = fragment;
        // The flag is raised under the same lock executeBindings holds while it takes and clears
        // the flags, so a flag raised while a pass runs survives for the next pass.
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setItem(PeerProxy item) {
        // For example, after the first pass setItem leaves the flags at 0x1, so only the text
        // block runs and the listeners, filters and watchers stay as installed.
        mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Both values are read once, so the whole pass works with the same peer and fragment.
        PeerProxy item = mItem;
        TunnelEditorFragment fragment = mFragment;
        // The text goes in before the first pass installs the watchers, so it isn't written back.
        if ((dirtyFlags & 0x5L) != 0L) {
            // With no peer, each field is given null text.
            setText(publicKeyText, item != null ? item.getPublicKey() : null);
            setText(preSharedKeyText, item != null ? item.getPreSharedKey() : null);
            setText(allowedIpsText, item != null ? item.getAllowedIps() : null);
            setText(endpointText, item != null ? item.getEndpoint() : null);
            setText(persistentKeepaliveText, item != null ? item.getPersistentKeepalive() : null);
        }
        // Runs when the fragment changes or on the first pass (0x6), and the listeners are
        // attached only when there is a fragment, so their value is non-null whenever they can
        // fire.
        if ((dirtyFlags & 0x6L) != 0L) {
            mKeyClickListener.value = fragment;
            mKeyFocusChangeListener.value = fragment;
            preSharedKeyText.setOnClickListener(fragment != null ? mKeyClickListener : null);
            preSharedKeyText.setOnFocusChangeListener(fragment != null ? mKeyFocusChangeListener : null);
        }
        // Only the 0x4 flag reaches this block, which happens on the first pass and again after
        // any later invalidateAll.
        if ((dirtyFlags & 0x4L) != 0L) {
            BindingAdaptersKt.setFilter(publicKeyText, new KeyInputFilter(0));
            BindingAdaptersKt.setFilter(preSharedKeyText, new KeyInputFilter(0));
            setTextWatcher(publicKeyText, publicKeyTextAttrChanged);
            setTextWatcher(preSharedKeyText, preSharedKeyTextAttrChanged);
            setTextWatcher(allowedIpsText, allowedIpsTextAttrChanged);
            setTextWatcher(endpointText, endpointTextAttrChanged);
            setTextWatcher(persistentKeepaliveText, persistentKeepaliveTextAttrChanged);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which drops any pending 0x1 or 0x2, but 0x4 alone makes
            // every block run anyway.
            mDirtyFlags = 0x4L;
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
        // The binding registers no observables, so no field change can mark it dirty.
        return false;
    }

    /** No variable ids are defined: the peer and the fragment are set through their setters. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * Click handlers that call the fragment in value: 1 offers the applications to exclude or
     * include, 2 shows a hidden key.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        public TunnelEditorFragment value;
        private final int id;

        public OnClickListenerImpl(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            // Id 1 opens the fragment's application picker, which is AppListDialogFragment seeded
            // from the interface's current lists.
            if (id == 1) {
                value.onRequestSetExcludedIncludedApplications(view);
            } else if (id == 2) {
                value.onKeyClick(view);
            }
        }
    }
}
