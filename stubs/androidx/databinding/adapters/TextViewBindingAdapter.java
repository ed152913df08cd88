// Stands in for the data-binding adapters' TextViewBindingAdapter.setText (android:text in a binding; no registry serves it).
package androidx.databinding.adapters;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

public final class TextViewBindingAdapter {
    private TextViewBindingAdapter() {
    }

    /**
     * Sets the text only when it differs from what the view shows, so the cursor and a running
     * edit are left alone. Null counts as empty; plain text is compared by its characters.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence current = view.getText();
        if (text == null || text.length() == 0) {
            if (current == null || current.length() == 0) {
                return;
            }
        } else if (text instanceof Spanned) {
            if (text.equals(current)) {
                return;
            }
        } else if (current != null && TextUtils.equals(text.toString(), current.toString())) {
            return;
        }
        view.setText(text);
    }
}
