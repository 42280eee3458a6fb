package org.amnezia.awg.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * The switch of a tunnel row.
 */
class ToggleSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs)
