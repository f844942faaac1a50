/*
 * Shows the selected item as its text and, when tapped, opens a modal ListPopupWindow anchored to
 * it that lists the items through an ArraySpinnerAdapter. setItems must be called first: it builds
 * the adapter and selects index 0. A tap in the list maps the list position back to an item index
 * and tells the listener. select then stores that index, hands it to the adapter as its hint
 * position and updates the text.
 */
package com.cydalin.ui.view.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.util.List;

/**
 * A text view showing the selected item; a tap opens a drop-down list of the other items.
 */
public class NiceSpinner extends TextView {

    private final ListPopupWindow popup;
    private BaseSpinnerAdapter adapter;
    private List<?> items;
    /**
     * An index into items, not a position in the popup list.
     */
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list leaves out the selected item, so a position at or after it is one
                // further on in the items.
                int index = position >= selectedIndex ? position + 1 : position;
                if (onItemSelectedListener != null) {
                    // The listener runs before select, so at that moment the text still shows the
                    // previous item.
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
                select(index);
                popup.dismiss();
            }
        });
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_arrow_bottom, 0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setItems there is no adapter, and an adapter with no entries opens no
                // popup.
                if (adapter != null && adapter.getCount() > 0) {
                    popup.show();
                }
            }
        });
    }

    public <T> void setItems(List<T> list) {
        items = list;
        adapter = new ArraySpinnerAdapter<>(getContext(), list, getCurrentTextColor(), 0,
                new DefaultSpannableFormatter(), Alignment.START);
        popup.setAdapter(adapter);
        select(0);
    }

    private void select(int index) {
        selectedIndex = index;
        adapter.setHintPosition(index);
        adapter.notifyDataSetChanged();
        // An empty list leaves the text blank instead of reading index 0.
        setText(items.isEmpty() ? "" : String.valueOf(items.get(index)));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void hideArrow() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
