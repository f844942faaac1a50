/*
 * List adapter for a lock user's time buckets. The base adapter builds rows with
 * DoorlockTimeBucketItemBinder, and getView adds per-row behaviour. Each row's delete icon and
 * time label report clicks, with the row position, to one listener set through setButtonListener.
 * setItemAlpha stores an alpha that is applied to every child of each row's content layout.
 */
package com.cydalin.ui.doorlock.privilege.time;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.ui.doorlock.base.BaseItemHolder;
import com.cydalin.ui.doorlock.base.BaseListAdapter;

import java.util.List;

public class DoorlockTimeBucketItemAdapter2 extends BaseListAdapter<DlockPrivilegeTimeInfo> {

    public enum ButtonType {
        DEL,
        TIME
    }

    public interface ItemButtonListener {
        void onButtonClick(ButtonType buttonType, int position);
    }

    /**
     * Starts fully opaque; a new value reaches only rows bound after the change, because getView
     * reads it during binding.
     */
    private float alpha = 1.0f;
    private ItemButtonListener listener;

    public DoorlockTimeBucketItemAdapter2(List<DlockPrivilegeTimeInfo> datas, Activity context) {
        super(datas, context);
    }

    @Override
    public BaseItemHolder createHolder(Activity context) {
        return new DoorlockTimeBucketItemBinder(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        View delView = itemView.findViewById(R.id.iv_time_bucket_del);
        // The icon is hidden only when the list holds exactly one item, so the last bucket offers
        // no delete. The else branch restores visibility on recycled views that were hidden
        // earlier.
        if (items.size() == 1 && position == 0) {
            delView.setVisibility(View.GONE);
        } else {
            delView.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind so the captured position matches the current row,
        // even when convertView is recycled.
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until setButtonListener is called, clicks are ignored.
                if (listener == null) {
                    return;
                }
                listener.onButtonClick(ButtonType.DEL, position);
            }
        });

        itemView.findViewById(R.id.tv_time_bucket_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                listener.onButtonClick(ButtonType.TIME, position);
            }
        });

        LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.il_time_bucket_content);

        // For example, an alpha of 0.5 makes every child of the content layout half transparent,
        // while the delete icon is set up separately.
        for (int i = 0; i < itemLayout.getChildCount(); ++i) {
            (itemLayout.getChildAt(i)).setAlpha(alpha);
        }

        return itemView;
    }

    public void setItemAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setButtonListener(ItemButtonListener listener) {
        this.listener = listener;
    }
}
