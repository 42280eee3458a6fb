/*
 * Stand-in for the data binding runtime's ViewDataBinding (databinding-runtime is not served by any
 * registry): maps a layout's tagged views, keeps the observables a binding listens to, and runs
 * executeBindings on the main thread after a change.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.library.R;

public abstract class ViewDataBinding extends BaseObservable {
    private final View mRoot;
    private final Object[] mObserved;
    private final Runnable[] mUnregister;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;

    /**
     * This stub ignores bindingComponent, while the library class keeps it for the generated
     * binding to use.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mObserved = new Object[localFieldCount];
        mUnregister = new Runnable[localFieldCount];
    }

    public abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    public abstract boolean onFieldChange(int localFieldId, int fieldId, Object object);

    public abstract boolean setVariable(int variableId, Object value);

    /** Marks every binding of the layout dirty and schedules a pass. */
    public abstract void invalidateAll();

    public View getRoot() {
        return mRoot;
    }

    public void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    /** Runs the bindings on the next pass of the main looper, once however often it is asked. */
    public void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) return;
            mPendingRebind = true;
        }
        // This stub always posts to a main-thread Handler, while the library class schedules
        // through Choreographer on newer platforms and waits for a lifecycle owner to be started.
        mHandler.post(() -> {
            synchronized (this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        });
    }

    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) return;
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (!replace(localFieldId, observable)) return false;
        if (observable != null) {
            Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    changed(localFieldId, propertyId, sender);
                }
            };
            // The observable holds this callback strongly, so it keeps the binding reachable,
            // while the library class registers through weak listeners instead.
            observable.addOnPropertyChangedCallback(callback);
            mUnregister[localFieldId] = () -> observable.removeOnPropertyChangedCallback(callback);
        }
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected boolean updateRegistration(int localFieldId, ObservableList list) {
        if (!replace(localFieldId, list)) return false;
        if (list != null) {
            // Any change to the list reaches onFieldChange with field id 0.
            ObservableList.OnListChangedCallback callback = new ObservableList.OnListChangedCallback() {
                @Override
                public void onChanged(ObservableList sender) {
                    changed(localFieldId, 0, sender);
                }

                @Override
                public void onItemRangeChanged(ObservableList sender, int start, int count) {
                    changed(localFieldId, 0, sender);
                }

                @Override
                public void onItemRangeInserted(ObservableList sender, int start, int count) {
                    changed(localFieldId, 0, sender);
                }

                @Override
                public void onItemRangeMoved(ObservableList sender, int from, int to, int count) {
                    changed(localFieldId, 0, sender);
                }

                @Override
                public void onItemRangeRemoved(ObservableList sender, int start, int count) {
                    changed(localFieldId, 0, sender);
                }
            };
            list.addOnListChangedCallback(callback);
            mUnregister[localFieldId] = () -> list.removeOnListChangedCallback(callback);
        }
        return true;
    }

    private boolean replace(int localFieldId, Object observed) {
        if (mObserved[localFieldId] == observed) return false;
        if (mUnregister[localFieldId] != null) mUnregister[localFieldId].run();
        mUnregister[localFieldId] = null;
        mObserved[localFieldId] = observed;
        return true;
    }

    private void changed(int localFieldId, int fieldId, Object sender) {
        if (onFieldChange(localFieldId, fieldId, sender)) requestRebind();
    }

    /**
     * Fills an array of numBindings views: the root tagged "layout/…_N" and views tagged "binding_N"
     * go to index N, other views whose id is in viewsWithIds go to the index it gives.
     */
    public static Object[] mapBindings(View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        boolean bound = false;
        if (tag instanceof String) {
            String text = (String) tag;
            if ((isRoot && text.startsWith("layout")) || text.startsWith("binding_")) {
                // A root tag starting with "layout" but without a numeric suffix throws
                // NumberFormatException here, while the library class leaves such a view unbound.
                int index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
                if (bindings[index] == null) bindings[index] = view;
                bound = true;
            }
        }
        if (!bound && view.getId() > 0 && viewsWithIds != null) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }
}
