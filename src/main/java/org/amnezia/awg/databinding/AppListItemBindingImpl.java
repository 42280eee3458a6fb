package org.amnezia.awg.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.amnezia.awg.model.ApplicationData;

/**
 * One application of the selection: its name and a checkbox showing whether it is selected.
 * Tapping the row selects or unselects it.
 */
public final class AppListItemBindingImpl extends AppListItemBinding {
    // 0x1: the item reported a change, 0x2: another item was set, 0x4: the first pass.
    private long mDirtyFlags;

    public AppListItemBindingImpl(View view) {
        this(view, mapBindings(view, 3, null));
    }

    private AppListItemBindingImpl(View root, Object[] bindings) {
        super(root, (TextView) bindings[1], (CheckBox) bindings[2]);
        root.setTag(null);
        appName.setTag(null);
        selectedCheckbox.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setItem(ApplicationData item) {
        updateRegistration(0, item);
        mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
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
        ApplicationData item = mItem;
        if ((dirtyFlags & 0x6L) != 0L) {
            appName.setText(item != null ? item.getName() : null);
        }
        if ((dirtyFlags & 0x7L) != 0L) {
            selectedCheckbox.setChecked(item != null && item.isSelected());
        }
        if ((dirtyFlags & 0x4L) != 0L) {
            getRoot().setOnClickListener(view -> {
                ApplicationData current = mItem;
                if (current != null) current.setSelected(!current.isSelected());
            });
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        if (localFieldId != 0) return false;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    /** No variable ids are defined: the item is set through setItem. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
