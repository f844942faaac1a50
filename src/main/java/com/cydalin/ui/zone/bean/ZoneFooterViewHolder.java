/*
 * Binds one footer row of the zone list, showing a drag hint, nothing, a plus button, or an
 * add-device-and-scene button depending on the ZoneListItem type. bind stores that type. A tap on
 * the plus button reports the stored type to the listener set through setFooterItemClickListener,
 * so the reported value is the type from the most recent non-null bind.
 */
package com.cydalin.ui.zone.bean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;

public class ZoneFooterViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    private TextView mTvOftenHint;
    private LinearLayout mPlusLl;
    private Button mAddDevsce;

    private OnFooterItemClickListener mListener;

    private int mType;

    private DeviceGroup mZoneInfo;

    public ZoneFooterViewHolder(Context context, View itemView, DeviceGroup zoneInfo) {
        super(itemView);
        mContext = context;
        mZoneInfo = zoneInfo;
        mTvOftenHint = (TextView) itemView.findViewById(R.id.tv_zonedetail_oftenhint);
        mAddDevsce = (Button) itemView.findViewById(R.id.add_zone_dev_scene);
        TextView mBtnPlus = (TextView) itemView.findViewById(R.id.btn_plus);
        mPlusLl = (LinearLayout) itemView.findViewById(R.id.ll_plus);
        //加号按钮点击
        mBtnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFooterItemClick(mType);
                }
            }
        });
    }

    /**
     * A null item returns early and leaves the type and visibilities from the previous bind in
     * place.
     */
    public void bind(ZoneListItem item) {
        if (item == null)
            return;
        mType = item.type;
        if (item.type == ZoneListItem.TYPE_OFTEN_HINT)  //常用设备提示
        {
            mPlusLl.setVisibility(View.GONE);
            mAddDevsce.setVisibility(View.GONE);
            mTvOftenHint.setVisibility(View.VISIBLE);
            mTvOftenHint.setText("可按住拖动调整显示顺序");

        } else if (item.type == ZoneListItem.TYPE_OFTEN_HINT_NONE)  //常用设备为空
        {
            mPlusLl.setVisibility(View.GONE);
            mAddDevsce.setVisibility(View.GONE);
            mTvOftenHint.setVisibility(View.GONE);

        } else if (item.type == ZoneListItem.TYPE_PLUS_BUTTON)  //加号按钮
        {
            mAddDevsce.setVisibility(View.GONE);
            mTvOftenHint.setVisibility(View.GONE);
            mPlusLl.setVisibility(View.VISIBLE);

        } else {
            // TYPE_NORNAL, TYPE_NONE and any unknown type land here; the add button shows only
            // when FamilyManager reports the current user as family head.
            mPlusLl.setVisibility(View.GONE);
            mAddDevsce.setVisibility(View.GONE);
            mTvOftenHint.setVisibility(View.GONE);

            if (FamilyManager.isFamilyHead()) {
                mAddDevsce.setVisibility(View.VISIBLE);
            }else {
                mAddDevsce.setVisibility(View.GONE);
            }
        }
    }

    public void setFooterItemClickListener(OnFooterItemClickListener listener) {
        mListener = listener;
    }

    public interface OnFooterItemClickListener {
        /**
         * Footer 按钮点击回调
         * @param type  类型
         */
        void onFooterItemClick(int type);
    }
}
