/*
 * Binds a section row of the feedback list, showing only the item's description text in its title
 * view.
 */
package com.cydalin.ui.message.feedback.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.message.feedback.bean.FeedbackSectionItem;

public class FeedbackSectionViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public FeedbackSectionViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_section_title);
    }

    /**
     * Replaces the title on every bind, so a recycled row shows the current section.
     */
    public void bind(FeedbackSectionItem item) {
        titleView.setText(item.desc);
    }
}
