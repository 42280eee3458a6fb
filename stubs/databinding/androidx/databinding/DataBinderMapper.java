/*
 * Stand-in for the data binding runtime's DataBinderMapper (databinding-runtime is not served by any
 * registry): maps an inflated layout's root to its binding.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
