/*
 * Builds the member filter items for door-lock history from the cached family member list. The
 * list has a header, an "all" entry and one item per member, each of type "user_id" with the
 * member's id as its value.
 */
package com.cydalin.ui.doorlock.history.filter;

import android.text.TextUtils;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.message.data.MemberCache;
import com.cydalin.ui.message.filter.FilterItem;
import com.cydalin.ui.message.filter.MessageFilter;

import java.util.ArrayList;
import java.util.List;

public class DoorLockHistoryFilterProvider extends MessageFilter {
    public DoorLockHistoryFilterProvider(String targetFlag) {
        super(targetFlag);
    }

    @Override
    public List<FilterItem> buildItems() {
        List<FilterItem> items=new ArrayList<>();
        List<FamilyMemberInfo> memberInfos = MemberCache.getInstance().getMembers();
        // With no cached members the list stays empty, and no header or "all" entry appears.
        if(!memberInfos.isEmpty()){
            items.add(createHeader(ResourceUtil.getString(R.string.dlock_history_filter_user_title)));
            items.add(createAllItem("user_id"));
            for(FamilyMemberInfo info:memberInfos){
                items.add(createItem(getMemberName(info),String.valueOf(info.user_id),"user_id"));
            }
        }
        // Selection is reset before returning, so callers receive the items in their default
        // selected state.
        resetSelection(items);
        return items;
    }

    @Override
    public void applyCondition(SMessageQueryParams params) {
    }

    /**
     * The label falls back from name to phone to email, and is null when all three are empty.
     */
    private String getMemberName(FamilyMemberInfo info){
        if(!TextUtils.isEmpty(info.name)){
            return info.name;
        }else if(!TextUtils.isEmpty(info.phone)){
            return info.phone;
        }else if(!TextUtils.isEmpty(info.email)){
            return info.email;
        }
        return null;
    }
}
