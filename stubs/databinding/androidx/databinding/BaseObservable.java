/*
 * Stand-in for the data binding runtime's BaseObservable (androidx.databinding:databinding-runtime is
 * not served by any registry): keeps property callbacks and notifies them.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public class BaseObservable implements Observable {
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();

    @Override
    public synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    @Override
    public synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    /** Field id 0 tells every callback that all properties changed. */
    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(callbacks);
        }
        for (OnPropertyChangedCallback callback : copy) callback.onPropertyChanged(this, fieldId);
    }
}
