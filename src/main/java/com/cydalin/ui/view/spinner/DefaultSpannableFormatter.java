package com.cydalin.ui.view.spinner;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * This is the default implementation of a SpannableFormatter, which formats any item by its string form.
 */
public class DefaultSpannableFormatter implements SpannableFormatter {
    @Override
    public final Spannable format(String item) {
        return new SpannableString(item);
    }

    @Override
    public Spannable format(Object item) {
        // A null item renders as an empty string rather than "null". getView passes a T, so it
        // always resolves to this overload.
        return new SpannableString(item == null ? "" : item.toString());
    }
}
