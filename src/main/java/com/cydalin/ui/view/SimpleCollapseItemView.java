/*
 * Shows a vertical list of text rows, one per PackageInfo, collapsed to the first two rows plus an
 * expand button when there are more than two. setData keeps the entries in items and builds the
 * collapsed view. The button rebuilds from items with every row shown, and nothing here collapses
 * the list again. Each build removes all child views first, so the children always come from one
 * populate call.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleCollapseItemView extends LinearLayout {

    /**
     * Entries from the last setData call, in order; the expand button rebuilds from this list
     * rather than from the list the caller passed.
     */
    private List<PackageInfo> items = new ArrayList<>();

    public SimpleCollapseItemView(Context context) {
        this(context, null);
    }

    public SimpleCollapseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCollapseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleCollapseItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void initView(Context context) {
        setOrientation(VERTICAL);
    }

    public void setData(List<PackageInfo> data) {
        items.clear();
        if (CollectionUtils.isEmpty(data)) return;

        items.addAll(data);
        populate(data, false);
    }

    private void populate(List<PackageInfo> data, boolean expanded) {
        removeAllViews();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int size = data.size();
        // Collapsed mode caps the row count at two. For example, five entries collapsed give rows
        // 0 and 1; expanded, they give all five, with the divider hidden only on row 4.
        if (!expanded && size > 2) {
            size = 2;
        }
        for (int index = 0; index < size; index++) {
            // The divider is hidden on the last row unless the expand button follows it, which
            // happens only while collapsed with more than two entries.
            addView(createInfoItem(data.get(index), index != (size - 1) || (!expanded && data.size() > 2)), params);
        }
        // The button is added in exactly the case that kept the last row's divider, so a divider
        // always separates row 1 from the button.
        if (!expanded && data.size() > 2) {
            View button = createExpandButton();
            addView(button);
        }
    }

    private View createExpandButton() {
        ImageView view = (ImageView) inflate(getContext(), R.layout.view_simple_image_drop_down, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rebuild removes this button along with the rows, so expanding happens once
                // per setData.
                populate(items, true);
            }
        });

        return view;
    }

    private View createInfoItem(PackageInfo item, boolean showDivider) {
        View view = inflate(getContext(), R.layout.view_cloud_store_package_info_item, null);
        View divider = view.findViewById(R.id.cloud_store_divider);
        TextView infoView = (TextView) view.findViewById(R.id.tv_cloud_store_current_package_info);

        // Only the entry's text is put on screen.
        infoView.setText(item.text);
        if (!showDivider) {
            divider.setVisibility(GONE);
        }

        return view;
    }

    /**
     * Holds one row: text is the line shown in the list, and hint is stored alongside it.
     */
    public static class PackageInfo {

        public String text;
        public String hint;

        public PackageInfo(String text, String hint) {
            this.text = text;
            this.hint = hint;
        }
    }

}
