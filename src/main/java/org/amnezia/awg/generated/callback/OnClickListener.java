package org.amnezia.awg.generated.callback;

import android.view.View;

/**
 * Hands a click to the binding that owns the listener.
 */
public final class OnClickListener implements View.OnClickListener {
    private final Listener mListener;

    public OnClickListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        mListener._internalCallbackOnClick();
    }

    public interface Listener {
        void _internalCallbackOnClick();
    }
}
