/*
 * Feeds a RecyclerView with one row per device category plus a single title row fixed at adapter
 * position 3. getItemViewType marks position 3 as type 1. onCreateViewHolder builds a styled
 * TextView for that type and inflates the category layout for every other position.
 * onBindViewHolder maps the remaining positions back onto the categories array, stepping over the
 * title slot. A tap on a category row goes to whichever OnCategoryClickListener is set at the
 * moment of the tap.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.ui.device.bean.DeviceIcon;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "i";

    private Context context;
    /**
     * Read when a row is clicked, not when it is bound, so a listener set or replaced after
     * binding still gets clicks; while it is null, taps are ignored.
     */
    private OnCategoryClickListener listener;
    private CategoryType[] categories;

    public CategoryAdapter(Context context, CategoryType[] categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the title row; its view is built in code rather than inflated, with colors,
        // height, padding, text size and text all taken from resources, and the text size given in
        // raw pixels to match the pixel dimension.
        if (viewType == 1) {
            TextView v = new TextView(context);
            v.setGravity(Gravity.BOTTOM);
            v.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_normal));
            v.setHeight(ResourceUtil.getDimensionPixelSize(R.dimen.public_explain_height));
            v.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.public_list_margin), 0, 0,
                    ResourceUtil.getDimensionPixelSize(R.dimen.public_explain_paddingBottom));
            v.setTextColor(ResourceUtil.getColor(R.color.public_color_text_explain));
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimension(R.dimen.public_text_size_secondary));
            v.setText(ResourceUtil.getString(R.string.add_device_subdev_title));
            return new TitleViewHolder(v);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_item_manually_add, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //noinspection StatementWithEmptyBody
        if (position == 3) { // 标题项

        } else {
            // Positions before the title map directly, and positions after it shift back by one.
            // Example: with 5 categories there are 6 rows; row 2 shows categories[2], row 3 is the
            // title and row 4 shows categories[3].
            final CategoryType category = categories[position < 3 ? position : position - 1];
            int imageId = DeviceIcon.getDeviceIcon(category).addId;
            // The three rows above the title get the normal icon height limit and rows below it
            // the smaller one; both branches set it because a recycled holder keeps whatever value
            // it was last given.
            if (position < 3)
                ((CategoryViewHolder) holder).icon.setMaxHeight(ResourceUtil.getDimensionPixelSize(R.dimen.public_icon_width_normal));
            else
                ((CategoryViewHolder) holder).icon.setMaxHeight(ResourceUtil.getDimensionPixelSize(R.dimen.device_add_icon_small_width));
            ((CategoryViewHolder) holder).icon.setImageResource(imageId);
            ((CategoryViewHolder) holder).name.setText(ProductManager.getInstance().getDeviceName(category.id));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCategoryClick(category);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the title; a null array gives an empty list, with no title row either.
        return categories != null ? categories.length + 1 : 0;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the position == 3 check in onBindViewHolder, which casts every other
        // holder to CategoryViewHolder.
        return position == 3 ? 1 : 0;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imv_category_icon);
            name = (TextView) itemView.findViewById(R.id.tv_category_name);
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryType category);
    }
}
