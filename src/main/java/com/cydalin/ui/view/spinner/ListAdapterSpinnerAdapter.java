package com.cydalin.ui.view.spinner;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter as spinner rows and hides the item at hintPosition from the displayed list.
 * getRawItem passes the position straight to the wrapped adapter.
 */
public class ListAdapterSpinnerAdapter extends BaseSpinnerAdapter {
    private final ListAdapter adapter;

    ListAdapterSpinnerAdapter(Context context, ListAdapter adapter, int textColor, int backgroundSelector,
                              SpannableFormatter formatter, Alignment alignment) {
        super(context, textColor, backgroundSelector, formatter, alignment);
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount() - 1;
    }

    @Override
    public Object getItem(int i) {
        // Positions at or after the hint shift by one: with hintPosition 2, positions 0 and 1 map
        // to 0 and 1, and position 2 maps to 3.
        return adapter.getItem(i >= hintPosition ? i + 1 : i);
    }

    @Override
    public Object getRawItem(int i) {
        return adapter.getItem(i);
    }
}
