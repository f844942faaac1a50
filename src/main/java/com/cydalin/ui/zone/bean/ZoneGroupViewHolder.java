/*
 * Fills a zone-list row from a ZoneGroupItem in one of three layouts. The default zone shows only
 * a device and scene count line, and any other zone shows a titled header with its name, small
 * icon and info row. An item without zone data shows just the title. The second bind overload
 * gives the title-only layout straight from a string. Each branch sets visibilities explicitly
 * because RecyclerView reuses the holder across rows.
 */
package com.cydalin.ui.zone.bean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;

public class ZoneGroupViewHolder extends RecyclerView.ViewHolder {

    /**
     * 标题
     */
    private TextView mHeaderView;

    /**
     * 内容
     */
    private LinearLayout mLlContent;

    /**
     * 区域信息
     */
    private LinearLayout mLlInfo;
    /**
     * 区域名称旁的箭头
     */
    private ImageView mIvNameArr;
    /**
     * 区域名称
     */
    private TextView mTvName;
    /**
     * 区域图标
     */
    private ImageView mIvIcon;
    /**
     * 数量
     */
    private TextView mTvCount;
    private ZoneGroupItem mBean;

    public ZoneGroupViewHolder(View itemView) {
        // The context is neither stored nor used, so the null passed here changes nothing.
        this(null, itemView);
    }

    public ZoneGroupViewHolder(Context context, View itemView) {
        super(itemView);
        mHeaderView = (TextView) itemView.findViewById(R.id.tv_zonedetail_hint);
        mLlContent = (LinearLayout) itemView.findViewById(R.id.ll_zoneother_content);
        mLlInfo = (LinearLayout) itemView.findViewById(R.id.ll_zoneother_info);
        // Setting a listener makes the info row clickable, so taps are consumed there with no
        // action; bind later enables the row only for the family head.
        mLlInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击不做处理
            }
        });
        mIvNameArr = (ImageView) itemView.findViewById(R.id.iv_zoneother_namearr);
        mTvName = (TextView) itemView.findViewById(R.id.tv_zoneother_name);
        mIvIcon = (ImageView) itemView.findViewById(R.id.iv_zoneother_icon);
        mTvCount = (TextView) itemView.findViewById(R.id.tv_zoneother_count);
    }

    /**
     * 加载Item对象
     *
     * @param groupItem Item
     */
    public void bind(ZoneGroupItem groupItem) {
        this.mBean = groupItem;
        if (mBean == null)
            return;
        if (mBean.groupInfo != null) {
            if (ComponentLocator.getDeviceSceneManager().isDefaultZone(mBean.groupInfo)) {
                mHeaderView.setVisibility(View.GONE);
                mTvCount.setVisibility(View.VISIBLE);
                mLlContent.setVisibility(View.GONE);
                // The count text is the zone_manage_item_detail format filled with devCount and
                // then sceneCount.
                mTvCount.setText(ResourceUtil.getFormattedString(R.string.zone_manage_item_detail, mBean.devCount, mBean.sceneCount));

            } else {
                //设备或场景集合
                mHeaderView.setVisibility(View.VISIBLE);
                mHeaderView.setText(groupItem.title);
                mTvCount.setVisibility(View.GONE);
                mLlContent.setVisibility(View.VISIBLE);
                // Only the family head gets an enabled info row and the arrow beside the zone
                // name.
                if (FamilyManager.isFamilyHead()) {
                    mLlInfo.setEnabled(true);
                    mIvNameArr.setVisibility(View.VISIBLE);
                }else {
                    mLlInfo.setEnabled(false);
                    mIvNameArr.setVisibility(View.GONE);
                }

                mTvName.setText(mBean.groupInfo.groupName);
                // The small drawable is chosen from the zone's code; an unrecognised code yields
                // the HOME icon.
                mIvIcon.setBackgroundResource(ZoneIcon.getZoneIcon(mBean.groupInfo.code).getSmall());
                // A zone with no devices and no scenes hides its header even though the content
                // row stays visible.
                if (mBean.devCount == 0 && mBean.sceneCount == 0) {
                    mHeaderView.setVisibility(View.GONE);
                }
            }
        } else {
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderView.setText(groupItem.title);
            mTvCount.setVisibility(View.GONE);
            mLlContent.setVisibility(View.GONE);
        }
    }

    /**
     * 只显示标题
     *
     * @param groupName 标题
     * @param addDev    未使用
     */
    public void bind(String groupName, boolean addDev) {
        mTvCount.setVisibility(View.GONE);
        mLlContent.setVisibility(View.GONE);

        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.setText(groupName);
    }
}
