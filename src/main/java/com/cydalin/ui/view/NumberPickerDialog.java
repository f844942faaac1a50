/*
 * Bottom dialog with one scroll picker. Subclasses supply the items and the currently selected
 * value. The picker is found in initContentView and filled in onActivityCreated. Finish passes the
 * picked string to the onSelected hook and then to the select listener, and any click dismisses
 * the dialog.
 */
package com.cydalin.ui.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;

/**
 * 数值选择
 *
 */

public abstract class NumberPickerDialog extends BaseDialogFragment implements View.OnClickListener {

    protected String tag = getClass().getSimpleName();

    private CustomNumberPickerView picker;
    private CustomNumberPickerView.OnSelectListener listener;

    @Override
    protected double getWidthRatio() {
        // A ratio of 1 makes the window the full screen width.
        return 1;

    }

    @Override
    protected double getHeightRatio() {
        // The window gets 0.453 of the real screen height, rounded.
        return 0.453;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has found the picker, so picker is set by now.
        loadData();
    }

    private void loadData() {
        ArrayList<String> list = getItems();
        String selectedItem = getSelectedItem();
        // A null or empty list leaves the picker without data.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        int index = indexOf(list, selectedItem);
        picker.setData(list, index);
    }

    protected abstract ArrayList<String> getItems();

    protected abstract String getSelectedItem();

    /**
     * TextUtils.equals also matches null to null; with no match the first item is preselected,
     * e.g. "5" in ["1","2","3"] gives 0.
     */
    private int indexOf(ArrayList<String> list, String value) {
        int size = list.size();
        for (int index = 0; index < size; index++) {
            if (TextUtils.equals(value, list.get(index))) {
                return index;
            }
        }

        return 0;
    }

    @Override
    protected void initContentView(View view) {
        picker = (CustomNumberPickerView) view.findViewById(R.id.item_list);
        TextView cancel = (TextView) view.findViewById(R.id.tv_settime_cancel);
        TextView finish = (TextView) view.findViewById(R.id.tv_settime_finish);

        cancel.setOnClickListener(this);
        finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only finish reports a value; cancel and any other id only dismiss.
        switch (v.getId()) {
            case R.id.tv_settime_finish:
                confirm();
                break;
            default:
                break;
        }

        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mdb_select_item_dialog;
    }

    private void confirm() {
        String data = picker.getSelectData();
        // The subclass hook runs before the listener gets the same string.
        onSelected(data);
        notifyResult(data);
    }

    protected void onSelected(String result) {
    }

    private void notifyResult(String result) {
        if (listener != null) {
            listener.onSelect(result);
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
