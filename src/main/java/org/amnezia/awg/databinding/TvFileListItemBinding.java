package org.amnezia.awg.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class TvFileListItemBinding extends ViewDataBinding {
  public TvFileListItemBinding(View _root) {
    // The layout is its root alone and has no variables, so nothing is observed.
    super(null, _root, 0);
  }
}
