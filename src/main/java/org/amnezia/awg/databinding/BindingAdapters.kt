/*
 * Two helpers for the bindings: one gives a text view a single input filter, and the other
 * inflates a layout without attaching it and asks the app's binding mapper for its typed binding,
 * so callers add the returned root themselves.
 */
package org.amnezia.awg.databinding

import android.text.InputFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import org.amnezia.awg.DataBinderMapperImpl

/**
 * Replaces every filter the view had with this one alone.
 */
fun setFilter(view: TextView, filter: InputFilter) {
    view.filters = arrayOf(filter)
}

/** Inflates one of the app's bound layouts and returns its binding. */
@Suppress("UNCHECKED_CAST")
fun <T : ViewDataBinding> inflateBinding(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?): T =
    DataBinderMapperImpl().getDataBinder(null, inflater.inflate(layoutId, parent, false), layoutId) as T
