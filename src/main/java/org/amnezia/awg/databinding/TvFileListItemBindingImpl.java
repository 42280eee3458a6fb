/*
 * Binding for a file list item layout with no variables. The constructor only tags the root with
 * this binding, and the remaining methods do nothing, report nothing pending and refuse every
 * variable and field change.
 */
package org.amnezia.awg.databinding;

import android.view.View;

/**
 * Binds nothing: the layout is its root alone and has no variables.
 */
public final class TvFileListItemBindingImpl extends TvFileListItemBinding {
    public TvFileListItemBindingImpl(View view) {
        super(view);
        view.setTag(null);
        setRootTag(view);
    }

    @Override
    public void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
