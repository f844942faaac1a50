/*
 * Shows a list of scene icons with labels and highlights the selected one. Each cell's label and
 * pictures come from SceneIcon, looked up by adapter position, while the SceneIconState list only
 * supplies the selected flag, so that list must follow SceneIcon's order. Taps are reported by
 * position to OnIconClickListener. The caller decides whether to call select, which rewrites every
 * flag and redraws the whole list.
 */
package com.cydalin.ui.onekey.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.util.ScreenMetrics;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 智能场景选择图标
 */
public class SceneIconAdapter extends RecyclerView.Adapter<SceneIconAdapter.IconViewHolder> {

    private List<SceneIconState> items;
    private Context context;
    private OnIconClickListener listener;
    private int itemMargin;

    public void setListener(OnIconClickListener listener) {
        this.listener = listener;
    }

    public SceneIconAdapter(Context context, List<SceneIconState> items, int itemMargin) {
        this.context = context;
        this.items = items;
        this.itemMargin = itemMargin;
    }

    /**
     * Leaves only the item at selectPosition selected; a position outside the list clears every
     * selection.
     */
    public void select(int selectPosition) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = i == selectPosition;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing instead of failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_onekeyicon_listitem, parent, false);
        IconViewHolder iconHolder = new IconViewHolder(view);
        iconHolder.label = (TextView) view.findViewById(R.id.tv_onekeyicon);
        iconHolder.container = (LinearLayout) view.findViewById(R.id.ll_onekeyicon);
        ViewGroup.LayoutParams layoutParams = iconHolder.container.getLayoutParams();
        // Each cell's height is a third of the screen's short side minus the margin; for example
        // 1080 / 3 - 30 = 330, with integer division.
        layoutParams.height = ScreenMetrics.shortSide / 3 - itemMargin;
        iconHolder.container.setLayoutParams(layoutParams);
        return iconHolder;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {

        // Positions past the end of the list get an empty cell with the plain background and no
        // icon.
        if (position >= items.size()) {

            holder.container.setBackgroundResource(R.color.public_color_bg_protrude);
            holder.label.setText("");
            holder.label.setCompoundDrawables(null, null, null, null);
            return;
        }
        SceneIconState info = items.get(position);
        holder.label.setText(SceneIcon.getSceneIcon(position).getShowName());
        Drawable drawable;
        if (info.selected) {
            // Selected cells get the selected icon and the highlight background. Unselected cells
            // clear their background, which matters because a recycled view may still carry the
            // highlight from an earlier binding.
            drawable = context.getResources().getDrawable(SceneIcon.getSceneIcon(position).getIconBigSelect());
            holder.container.setBackgroundResource(R.drawable.scene_icon_select);
        } else {
            drawable = context.getResources().getDrawable(SceneIcon.getSceneIcon(position).getIconBigUnSelect());
            holder.container.setBackground(null);
        }
        holder.label.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // The listener field is read at click time, so a listener set after binding still receives
        // taps; the reported position is the one captured when the cell was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIconClick(position);
                }
            }
        });
    }

    static class IconViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public LinearLayout container;

        public IconViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnIconClickListener {
        void onIconClick(int position);
    }
}
