/*
 * Shows stranger face records as a grid of images, each with a status label and an optional check
 * box. Binding goes through createHolder and bindHolder. Each FaceItem carries its own flags for
 * whether its box is shown and whether it is checked, and a tap on the box writes the new state
 * back into that item. getSelectedItems then walks the shared list and returns the items whose
 * flag is set, without redrawing anything.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.facerecog.bean.FaceItem;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 陌生人页面的适配器
 */
public class StrangeFaceAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller and changed in place when a box is tapped.
     */
    private List<FaceItem> items;
    private LayoutInflater inflater;
    private Context context;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only returns a StrangeFaceHolder.
        StrangeFaceHolder strangeFaceHolder = (StrangeFaceHolder) holder;
        bindHolder(strangeFaceHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StrangeFaceHolder strangeFaceHolder = createHolder(parent, viewType);
        return strangeFaceHolder;
    }

    class StrangeFaceHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        CheckBox checkBox;

        public StrangeFaceHolder(View itemView) {
            super(itemView);
            //初始化控件
            title = (TextView) itemView.findViewById(R.id.tv_item);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.select_check);
        }


    }

    public StrangeFaceAdapter(Context context, List<FaceItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public StrangeFaceHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView attaches the cell itself.
        return new StrangeFaceHolder(inflater.inflate(R.layout.face_strange_category_item_grid, parent, false));
    }

    public void bindHolder(final StrangeFaceHolder holder, final int position) {
        final FaceItem item = items.get(position);
        // GONE rather than INVISIBLE, so a hidden box takes up no space.
        holder.checkBox.setVisibility(item.isShowCheckbox() ? View.VISIBLE : View.GONE);
        // Restored from the item on every bind so a recycled cell shows this item's state.
        holder.checkBox.setChecked(item.isCheckboxStatus());
        //更新一下颜色和文字
        switch (item.getStatus()) {
            case 0:
                holder.title.setText(context.getString(R.string.facerecord_mag_item_status_ing));
                holder.title.setBackgroundResource(R.drawable.shape_tv_solid_orange);
                holder.title.setTextColor(context.getResources().getColor(R.color.public_color_main));
                break;
            case 1:
                holder.title.setText(context.getString(R.string.facerecord_mag_item_status_already));
                holder.title.setBackgroundResource(R.drawable.shape_tv_solid_green);
                holder.title.setTextColor(context.getResources().getColor(R.color.public_color_text_remind));
                break;
            case 2:
                holder.title.setText(context.getString(R.string.facerecord_mag_item_status_unwork));
                holder.title.setBackgroundResource(R.drawable.shape_tv_solid_none);
                holder.title.setTextColor(context.getResources().getColor(R.color.public_color_text_explain));
                break;
        }
        // One default image serves as placeholder, fallback and error image, so a recycled cell
        // never shows the previous face.
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.image_default)
                .fallback(R.drawable.image_default)
                .error(R.drawable.image_default).build();
        ImageLoader.showWithOptions(context, item.getImage(), holder.icon, options);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = ((CheckBox) v);
                boolean isChecked = checkBox.isChecked();// 复选框的状态
                // The new state is stored in the item itself. Removing it and adding it back at
                // the same index puts back the same object, so the list's size and order stay the
                // same.
                item.setCheckboxStatus(isChecked);
                items.remove(position);
                items.add(position, item);

            }
        });
    }

    /**
     * 获取列表中选中的子集
     */
    public List<FaceItem> getSelectedItems() {
        // Returns a new list in display order, which is empty when nothing is checked.
        List<FaceItem> selectedItems = new ArrayList<>();
        for (FaceItem item : items) {
            if (item.isCheckboxStatus()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
