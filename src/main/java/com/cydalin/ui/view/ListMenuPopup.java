package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down list of text items shown under an anchor (showAsDropDown); a tap is reported to the
 * item click listener, which dismisses the menu itself.
 */
public class ListMenuPopup extends PopupWindow {

    private final ListView listView;

    public ListMenuPopup(Context context, String[] items) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                items != null ? items : new String[0]));
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
