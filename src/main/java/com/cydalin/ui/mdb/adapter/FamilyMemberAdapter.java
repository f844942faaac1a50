/*
 * Binds family members as rows showing a name and contact, and greys out unselected rows once four
 * or more members are selected. The limit flag is computed from the data in the constructor and
 * again in refresh. After a caller changes a member's isMsgSelect in place, it has to call refresh
 * before the colours follow.
 */
package com.cydalin.ui.mdb.adapter;

import android.text.TextUtils;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.view.adapter.BaseRecyclerAdapter;
import com.cydalin.ui.view.adapter.BaseViewHolder;

import java.util.List;

/**
 * @file FamilyMemberAdapter
 * @brief 家庭成员适配器
 */

public class FamilyMemberAdapter extends BaseRecyclerAdapter<FamilyMemberInfo, BaseViewHolder> {
    /**
     * 是否已达到可选择上限
     */
    private boolean limitReached = false;

    public FamilyMemberAdapter(int layoutResId, List<FamilyMemberInfo> data) {
        super(layoutResId, data);
        updateSelectionLimit(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final FamilyMemberInfo item) {
        // An empty name falls back to the no-nickname string, and an empty phone falls back to
        // email. Both are then put into the bracketed name-and-contact format.
        String name = TextUtils.isEmpty(item.name) ? ResourceUtil.getString(R.string.settings_no_nickname) : item.name;
        String contract = TextUtils.isEmpty(item.phone) ? item.email : item.phone;
        helper.setText(R.id.tv_family_member_name, String.format(ResourceUtil.getString(R.string.string_with_bracket), name, contract));
        // Locked rows get the offline text colour and all others the primary colour, so the colour
        // shows whether a row can still be picked.
        helper.setTextColor(R.id.tv_family_member_name, ResourceUtil.getColor(isSelectionLocked(item) ? R.color.public_color_text_offline : R.color.public_color_text_primary));
        helper.setInvisible(R.id.iv_family_select_member_selected, item.isMsgSelect);
    }

    /**
     * 判断成员是否被禁止选择：当前已选择数量达到上限且该项未选中时无法再选
     *
     * @param info 当前展示条目数据
     * @return {@code true} 被禁用；{@code false} 可点击
     */
    private boolean isSelectionLocked(FamilyMemberInfo info) {
        return !info.isMsgSelect && limitReached;
    }

    public void refresh() {
        // mData is the base adapter's list, so the limit reflects whatever selection flags were
        // changed on it in place.
        updateSelectionLimit(mData);
        notifyDataSetChanged();
    }

    private void updateSelectionLimit(List<FamilyMemberInfo> data) {
        // Null or empty data clears the lock.
        if (CollectionUtils.isEmpty(data)) {
            limitReached = false;
            return;
        }
        int selectedCount = 0;
        for (FamilyMemberInfo info : data) {
            // Null entries are skipped and never counted.
            if (info == null) {
                continue;
            }
            if (info.isMsgSelect) {
                selectedCount++;
            }
        }
        // With three selected every row stays enabled. A fourth selection locks every unselected
        // row, and five or more keep them locked.
        limitReached = selectedCount >= 4;
    }
}
