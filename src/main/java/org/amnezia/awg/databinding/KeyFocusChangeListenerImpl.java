package org.amnezia.awg.databinding;

import android.view.View;

import org.amnezia.awg.fragment.TunnelEditorFragment;

/**
 * Shows a key field while it has focus and hides it again after: the bindings point value at the
 * fragment that decides.
 */
public class KeyFocusChangeListenerImpl implements View.OnFocusChangeListener {
    public TunnelEditorFragment value;

    /** The binding's listener id; this listener serves one purpose only, so it goes unused. */
    public KeyFocusChangeListenerImpl(int id) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        value.onKeyFocusChange(view, hasFocus);
    }
}
