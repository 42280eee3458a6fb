/*
 * Stand-in for the data binding adapters library's text-view adapters (not served by any registry),
 * under the name the binding classes import them by.
 */
package androidx.fragment.app

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.databinding.InverseBindingListener

fun getTextString(view: TextView): String = view.text.toString()

/** Leaves the view alone when it already shows that text, so typing keeps its cursor. */
fun setText(view: TextView, text: CharSequence?) {
    if ((text?.toString() ?: "") == view.text.toString()) return
    view.text = text
}

fun setTextWatcher(view: TextView, textAttrChanged: InverseBindingListener?) {
    if (textAttrChanged == null) return
    view.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = textAttrChanged.onChange()
    })
}
