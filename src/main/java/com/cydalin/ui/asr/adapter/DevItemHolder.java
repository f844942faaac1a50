/*
 * ViewHolder for each nested-list row; it caches the ASRDevItemView found by id so binders can set
 * its title, status, icon and divider.
 */
package com.cydalin.ui.asr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.asr.view.ASRDevItemView;

public class DevItemHolder extends RecyclerView.ViewHolder {

    ASRDevItemView devItem;

    DevItemHolder(View itemView) {
        super(itemView);
        devItem = (ASRDevItemView) itemView.findViewById(R.id.asr_dev_item);
    }
}
