/*
 * Stand-in for the data binding runtime's ObservableArrayList (databinding-runtime is not served by
 * any registry): an ArrayList that tells its list callbacks about every change.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unlike the library class, this stub does not override addAll at an index or removeRange, so
 * inserting a collection mid-list or calling subList(...).clear() notifies no callback.
 */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private final List<OnListChangedCallback> callbacks = new ArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notifyAdd(size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        notifyAdd(index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int oldSize = size();
        boolean added = super.addAll(collection);
        if (added) notifyAdd(oldSize, size() - oldSize);
        return added;
    }

    @Override
    public void clear() {
        int oldSize = size();
        super.clear();
        if (oldSize != 0) notifyRemove(0, oldSize);
    }

    @Override
    public T remove(int index) {
        T value = super.remove(index);
        notifyRemove(index, 1);
        return value;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index < 0) return false;
        remove(index);
        return true;
    }

    @Override
    public T set(int index, T object) {
        T value = super.set(index, object);
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) callback.onItemRangeChanged(this, index, 1);
        return value;
    }

    private void notifyAdd(int start, int count) {
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) callback.onItemRangeInserted(this, start, count);
    }

    private void notifyRemove(int start, int count) {
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) callback.onItemRangeRemoved(this, start, count);
    }
}
