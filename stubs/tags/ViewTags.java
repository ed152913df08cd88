// Stands in for the data-binding runtime's R.id.dataBinding (the view tag key that holds a binding).
package tags;

import com.elvalia.sticker_maker.R;

public final class ViewTags {
    /** Key of the tag on a binding's root view that holds the binding itself. */
    public static final int dataBinding = R.id.dataBinding;

    private ViewTags() {
    }
}
