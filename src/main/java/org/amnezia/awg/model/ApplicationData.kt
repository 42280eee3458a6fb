package org.amnezia.awg.model

import androidx.databinding.BaseObservable
import org.amnezia.awg.databinding.Keyed

/**
 * An installed application as a row of the application selection, keyed by its package name.
 */
class ApplicationData(val name: String, val packageName: String, isSelected: Boolean) : BaseObservable(), Keyed {
    var isSelected = isSelected
        set(value) {
            field = value
            notifyChange()
        }

    override fun getKey(): String = packageName
}
