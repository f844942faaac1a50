/*
 * Row holder for an add-hint entry: it finds the AddHintView once, and bind sets the hint text and
 * the click listener.
 */
package com.cydalin.ui.group.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.AddHintView;

public class AddHintViewHolder extends RecyclerView.ViewHolder {
    private AddHintView mAddHintView;

    public AddHintViewHolder(View itemView) {
        super(itemView);
        // Looked up once, so each bind only updates the text and the listener.
        mAddHintView = (AddHintView) itemView.findViewById(R.id.btn_add_hint);

    }

    public void bind(String hintText, View.OnClickListener onClickListener, boolean lastItem) {
        mAddHintView.setTvHintText(hintText);
        mAddHintView.setOnClickListener(onClickListener);
    }
}
