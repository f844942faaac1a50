/*
 * Binds a zone section header. It sets the title and wires the add button to the given listener.
 * The button shows only when isManage is true; otherwise it is removed from the layout.
 */
package com.cydalin.ui.group.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class ZoneTitleHolder extends RecyclerView.ViewHolder {

    private TextView mTitleTextView;
    private ImageButton mImageButton;

    public ZoneTitleHolder(View itemView) {
        super(itemView);
        mTitleTextView = (TextView) itemView.findViewById(R.id.tv_zone_title);
        mImageButton = (ImageButton) itemView.findViewById(R.id.btn_add);
    }

    public void bind(String title, boolean isManage, View.OnClickListener listener) {
        mTitleTextView.setText(title);
        mImageButton.setOnClickListener(listener);
        mImageButton.setVisibility(isManage ? View.VISIBLE : View.GONE);
    }
}
