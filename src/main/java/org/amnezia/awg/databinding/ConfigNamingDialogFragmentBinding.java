/*
 * Abstract data binding for the tunnel-naming dialog, exposing the name input field and the layout
 * that wraps it.
 */
package org.amnezia.awg.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ConfigNamingDialogFragmentBinding extends ViewDataBinding {
  public final TextInputEditText tunnelNameText;
  public final TextInputLayout tunnelNameTextLayout;

  public ConfigNamingDialogFragmentBinding(View _root,
      TextInputEditText tunnelNameText, TextInputLayout tunnelNameTextLayout) {
    // Zero local fields, so this binding observes no variables and field changes never trigger a
    // rebind.
    super(null, _root, 0);
    this.tunnelNameText = tunnelNameText;
    this.tunnelNameTextLayout = tunnelNameTextLayout;
  }
}
