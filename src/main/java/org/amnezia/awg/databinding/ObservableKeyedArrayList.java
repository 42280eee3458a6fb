package org.amnezia.awg.databinding;

import androidx.databinding.ObservableArrayList;

public class ObservableKeyedArrayList<T extends Keyed> extends ObservableArrayList<T> {
    @Override
    public final boolean contains(Object object) {
        // A non-Keyed argument returns early. Null still reaches the superclass search.
        if (object != null && !(object instanceof Keyed))
	  return false;
        return super.contains(object);
    }

    /**
     * Returns the position of the given object in the list, or -1 if not found.
     */
    @Override
    public final int indexOf(Object object) {
        if (object != null && !(object instanceof Keyed))
	  return -1;
        return super.indexOf(object);
    }

    @Override
    public final int lastIndexOf(Object object) {
        if (object != null && !(object instanceof Keyed))
	  return -1;
        return super.lastIndexOf(object);
    }

    @Override
    public final boolean remove(Object object) {
        // A non-Keyed argument leaves the list unchanged and notifies no listeners.
        if (object != null && !(object instanceof Keyed))
	  return false;
        return super.remove(object);
    }
}
