/*
 * Binds the application list dialog to an observable list. setAppData stores the list and marks
 * the binding dirty. Then executeBindings, scheduled through requestRebind, shows the progress bar
 * while the list is null and otherwise a recycler adapter over the list. mDirtyFlags, read and
 * written under the instance lock, records whether a pass is pending.
 */
package org.amnezia.awg.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.amnezia.awg.model.ApplicationData;

import ru.vlcty.vpn.R;

/**
 * The application selection: a progress bar until the applications are loaded, then one row each.
 */
public final class AppListDialogFragmentBindingImpl extends AppListDialogFragmentBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // 0x1: another application list was set, 0x2: the first pass.
    private long mDirtyFlags;

    static {
        // The tabs are found by id and put into slot 3 of the array that mapBindings sizes at 4.
        sViewsWithIds.put(R.id.tabs, 3);
    }

    public AppListDialogFragmentBindingImpl(View view) {
        this(view, mapBindings(view, 4, sViewsWithIds));
    }

    private AppListDialogFragmentBindingImpl(View root, Object[] bindings) {
        // The casts expect slot 1 to hold the list, slot 2 the progress bar and slot 3 the tabs.
        // Any mismatch fails here with ClassCastException.
        super(root, (RecyclerView) bindings[1], (ProgressBar) bindings[2], (TabLayout) bindings[3]);
        root.setTag(null);
        appList.setTag(null);
        progressBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setAppData(ObservableKeyedArrayList appData) {
        mAppData = appData;
        synchronized (this) {
            // The flag is ORed in, so a pending first-pass flag is kept.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void executeBindings() {
        synchronized (this) {
            // Flags are cleared before the list is read, so a setAppData call during this pass
            // marks the binding dirty again.
            mDirtyFlags = 0L;
        }
        ObservableKeyedArrayList<ApplicationData> appData = mAppData;
        progressBar.setVisibility(appData == null ? View.VISIBLE : View.GONE);
        // Each pass makes a new adapter. A null list removes the adapter while the progress bar
        // shows.
        appList.setAdapter(appData == null ? null : new ObservableKeyedRecyclerViewAdapter<ApplicationData, AppListItemBinding>(
                R.layout.app_list_item, appData, AppListItemBinding::setItem));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment replaces any earlier flags.
            mDirtyFlags = 0x2L;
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
        // No fields are observed, so a field change never causes a rebind.
        return false;
    }

    /** No variable ids are defined: the list is set through setAppData. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
