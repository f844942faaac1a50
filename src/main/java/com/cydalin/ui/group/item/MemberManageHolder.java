/*
 * Binds one selectable zone member row. bind fills a SettingItemView with the member's name,
 * contact, avatar and check mark. A click on the row flips both the bean's isSelected flag and the
 * view's check mark. The holder keeps the last bound bean, so the click writes back into the same
 * object the list holds.
 */
package com.cydalin.ui.group.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.SettingItemView;

/**
 * 成员管理项 ViewHolder
 */
public class MemberManageHolder extends RecyclerView.ViewHolder {
    /**
     * The default avatar is used while loading, when there is no URL and when loading fails, and
     * the image is clipped with the full corner radius.
     */
    ImageOptions option = new ImageOptions.Builder()
            .placeholder(R.drawable.personal_defaultavatar)
            .fallback(R.drawable.personal_defaultavatar)
            .error(R.drawable.personal_defaultavatar)
            .radius(ResourceUtil.getDimen(R.dimen.public_radius_full))
            .build();

    private Context mContext;
    private SettingItemView settingItemView;
    private ZoneMemberSelectBean zoneMemberBean;// 分区成员信息。

    public MemberManageHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        settingItemView = (SettingItemView) itemView;
        // Long names are cut to one line about ten ems wide, ending in an ellipsis.
        settingItemView.getTitleTextView().setMaxEms(10);
        settingItemView.getTitleTextView().setSingleLine();
        settingItemView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);

        settingItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean and the view are toggled separately. The check mark matches the bean
                // only because bind set both from the same value.
                zoneMemberBean.isSelected = !zoneMemberBean.isSelected;
                settingItemView.setCheck(!settingItemView.getCheck());
            }
        });
    }

    public void bind(ZoneMemberSelectBean member, boolean isLast) {
        // A row with no bean or no zone member is left untouched, and the previously bound bean
        // stays in place.
        if (member == null || member.zoneMember == null) {
            return;
        }
        this.zoneMemberBean = member;
        if (TextUtils.isEmpty(zoneMemberBean.zoneMember.name)) {
            settingItemView.getTitleTextView().setText(R.string.str_global_nikename_unset);
        } else {
            settingItemView.getTitleTextView().setText(zoneMemberBean.zoneMember.name);
        }

        settingItemView.getSubTitleTextView().setVisibility(View.VISIBLE);
        settingItemView.getSubTitleTextView().setText(zoneMemberBean.zoneMember.getContact());

        settingItemView.setCheck(zoneMemberBean.isSelected);
        settingItemView.setItemLine(!isLast);
        ImageLoader.showWithOptions(mContext, member.zoneMember.avatar, settingItemView.getAvatartView(), option);
    }

}
