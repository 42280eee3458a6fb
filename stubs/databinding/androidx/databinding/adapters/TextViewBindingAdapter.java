/*
 * Stand-in for the data binding adapters library's text-view adapters (not served by any
 * registry): the members the binding classes call.
 */
package androidx.databinding.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

public class TextViewBindingAdapter {
    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    /** Leaves the view alone when it already shows that text, so typing keeps its cursor. */
    public static void setText(TextView view, CharSequence text) {
        if ((text == null ? "" : text.toString()).equals(view.getText().toString())) {
            return;
        }
        view.setText(text);
    }

    public static void setTextWatcher(TextView view, final InverseBindingListener textAttrChanged) {
        if (textAttrChanged == null) {
            return;
        }
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textAttrChanged.onChange();
            }
        });
    }
}
