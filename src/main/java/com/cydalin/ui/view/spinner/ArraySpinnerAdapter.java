package com.cydalin.ui.view.spinner;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter over a list whose entry at hintPosition is the hint. getCount and getItem skip
 * that entry, while getRawItem indexes the list directly.
 */
public class ArraySpinnerAdapter<T> extends BaseSpinnerAdapter {
    private final List<T> items;

    ArraySpinnerAdapter(Context context, List<T> items, int textColor, int backgroundSelector,
                        SpannableFormatter formatter, Alignment alignment) {
        super(context, textColor, backgroundSelector, formatter, alignment);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size() - 1; // the hint item is not displayed
    }

    @Override
    public T getItem(int i) {
        // For example, with hintPosition 0 and items [hint, a, b], position 0 gives a and position
        // 1 gives b.
        return i >= hintPosition ? items.get(i + 1) : items.get(i); // skip the item with the hint
    }

    @Override
    public T getRawItem(int i) {
        return items.get(i);
    }
}
