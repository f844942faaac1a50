package com.cydalin.ui.view.spinner;

import android.text.Spannable;

/**
 * Turns a spinner item into the styled text shown in its row.
 */
public interface SpannableFormatter {
    Spannable format(String item);

    Spannable format(Object item);
}
