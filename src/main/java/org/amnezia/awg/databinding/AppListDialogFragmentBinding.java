/*
 * Abstract data binding for a dialog that lists apps: it holds the RecyclerView, progress bar and
 * tab row from the inflated layout, plus the app list variable that a concrete subclass stores and
 * binds.
 */
package org.amnezia.awg.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

public abstract class AppListDialogFragmentBinding extends ViewDataBinding {
  public final RecyclerView appList;
  public final ProgressBar progressBar;
  public final TabLayout tabs;
  public ObservableKeyedArrayList mAppData;

  public AppListDialogFragmentBinding(View _root,
      RecyclerView appList, ProgressBar progressBar, TabLayout tabs) {
    // Passes no binding component and one local field to observe.
    super(null, _root, 1);
    this.appList = appList;
    this.progressBar = progressBar;
    this.tabs = tabs;
  }

  public abstract void setAppData(ObservableKeyedArrayList appData);
}
