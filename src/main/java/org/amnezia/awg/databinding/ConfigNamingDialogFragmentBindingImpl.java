/*
 * Concrete binding for the naming dialog whose only bound work is installing a KeyInputFilter on
 * the name field. invalidateAll sets the dirty bit and asks for a rebind. executeBindings later
 * takes and clears the bits under the lock and applies the filter if bit 0x1 was set.
 */
package org.amnezia.awg.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.amnezia.awg.widget.KeyInputFilter;

import ru.vlcty.vpn.R;

public final class ConfigNamingDialogFragmentBindingImpl extends ConfigNamingDialogFragmentBinding {
    /**
     * Records the name layout's id under index 2; the name field itself is not listed.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bit 0x1 means the filter still has to be applied; read and written only under this object's
     * lock.
     */
    public long mDirtyFlags;
    static {
        final SparseIntArray sViewsWithIds2 = new SparseIntArray();
        sViewsWithIds = sViewsWithIds2;
        sViewsWithIds2.put(R.id.tunnel_name_text_layout, 2);
    }

    public ConfigNamingDialogFragmentBindingImpl(final View view, final TextInputEditText textInputEditText, final TextInputLayout textInputLayout) {
      super(view, textInputEditText,textInputLayout);
    }

    @Override
    public final void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            // Copy, then zero, under the lock, so an invalidateAll arriving during the pass is
            // kept for the next pass instead of lost.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        if ((mDirtyFlags & 0x1L) != 0x0L) {
            // Runs outside the lock; a new KeyInputFilter(1) is created on each pass.
            BindingAdaptersKt.setFilter(this.tunnelNameText, new KeyInputFilter(1));
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing is enough because 0x1 is the only flag.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero flags mean invalidateAll has run but executeBindings has not yet cleared
            // them.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(final int n, final int n2, final Object o) {
        // No observable fields are registered, so no change is ever handled.
        return false;
    }

    @Override
    public final boolean setVariable(final int n, final Object o) {
        // Reports any variable id as accepted without storing the value.
        return true;
    }
}
