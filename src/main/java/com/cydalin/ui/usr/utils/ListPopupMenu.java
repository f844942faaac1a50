package com.cydalin.ui.usr.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A list of text items that pops up at the bottom of the window; a tap is reported to the item
 * click listener, which dismisses the menu itself.
 */
public class ListPopupMenu extends PopupWindow {

    private final Context context;
    protected final Activity mActivity;
    private final ListView listView;

    public ListPopupMenu(Context context) {
        this(context, null);
    }

    public ListPopupMenu(Context context, String[] items) {
        super(context);
        this.context = context;
        mActivity = context instanceof Activity ? (Activity) context : null;
        listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        setData(items);
    }

    public void setData(String[] items) {
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                items != null ? items : new String[0]));
    }

    /**
     * Like setData, with the item at disabledIndex shown greyed; a tap on it is still reported.
     */
    public void setData(String[] items, final int disabledIndex) {
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                items != null ? items : new String[0]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setAlpha(position == disabledIndex ? 0.4f : 1.0f);
                return view;
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showAtBottom(View anchor) {
        showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
    }
}
