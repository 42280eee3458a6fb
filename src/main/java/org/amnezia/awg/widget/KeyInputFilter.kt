package org.amnezia.awg.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops typed characters that can't appear in the field: kind 0 is a base64 key, kind 1 a tunnel
 * name.
 */
class KeyInputFilter(private val kind: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { allowed(it) }
        return if (kept.length == end - start) null else kept
    }

    private fun allowed(c: Char): Boolean = c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' ||
        if (kind == 0) c == '+' || c == '/' || c == '=' else c == '_' || c == '=' || c == '+' || c == '.' || c == '-'
}
