/*
 * Stand-in for the data binding adapters library's mapper (not served by any registry). That library
 * has no layouts of its own, so it binds none.
 */
package androidx.databinding.library.baseAdapters;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        return null;
    }
}
