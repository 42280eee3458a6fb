package org.amnezia.awg.databinding;

/**
 * An object with a String key.
 */
public interface Keyed {
    /**
     * Elements of ObservableKeyedArrayList must implement this interface.
     */
    String getKey();
}
