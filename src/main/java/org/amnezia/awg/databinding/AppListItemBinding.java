/*
 * Holds the two views of one application row and the row's item for a subclass to bind: setItem
 * takes the item, and the subclass shows its name in appName and its selection in
 * selectedCheckbox.
 */
package org.amnezia.awg.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import org.amnezia.awg.model.ApplicationData;

public abstract class AppListItemBinding extends ViewDataBinding {
  public final TextView appName;
  public final CheckBox selectedCheckbox;
  /**
   * The row's click handler reads this field when tapped, so taps always act on the item set last.
   */
  public ApplicationData mItem;

  public AppListItemBinding(View _root, TextView appName, CheckBox selectedCheckbox) {
    // One local field slot: the item, so that the checkbox follows its selection.
    super(null, _root, 1);
    this.appName = appName;
    this.selectedCheckbox = selectedCheckbox;
  }

  public abstract void setItem(ApplicationData item);
}
