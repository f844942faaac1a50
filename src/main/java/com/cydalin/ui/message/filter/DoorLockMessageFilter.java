/*
 * Builds the door-lock filter grid and copies the selected rows into the query. The grid has a
 * message-type group, plus a family-member group when the member cache has members. applyCondition
 * reads the list from buildItems and uses headerEnd to skip the type group's rows when its "all"
 * is selected; an "all" past that point ends the scan and leaves operatorIdList untouched. Member
 * rows carry the user id as their value and a label chosen by memberName.
 */
package com.cydalin.ui.message.filter;

import android.text.TextUtils;

import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.message.data.MemberCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DoorLockMessageFilter extends MessageFilter {
    private int headerEnd;
    private int modeEnd;
    private SMessageQueryParams condition;
    private List<FamilyMemberInfo> members;

    public DoorLockMessageFilter(String storeKey) {
        super(storeKey);
    }

    @Override
    public void applyCondition(SMessageQueryParams condition) {
        if (items == null) return;

        ArrayList<String> subs = new ArrayList<>();
        ArrayList<String> title = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        // -1 marks that no mode value has been seen yet.
        Integer result = -1;
        // The operation mode is only applied when a mode item has been deselected and no conflicting modes are chosen
        boolean hasMode = false;


        for (int i = 0; i < items.size(); i++) {
            FilterItem item = items.get(i);
            if (item.isHeader) continue;
            if (item.isAll && item.selected) {
                if (i < headerEnd) {
                    i = headerEnd;
                } else if (i < modeEnd) {
                    i = modeEnd;
                } else {
                    break;
                }
            } else if (!item.selected) {
                if ("modeType".equals(item.type)) {
                    hasMode = true;
                }
            } else if ("subType".equals(item.type)) {
                subs.add(item.value);
            } else if ("titleType".equals(item.type)) {
                title.add(item.value);
            } else if ("modeType".equals(item.type)) {
                // The first selected mode sets result; a later selected mode with a different
                // value clears hasMode at that point, so selecting both 1 and 2 in a row gives no
                // operationMode, while repeating the same value keeps it.
                if (result == -1 || result == Integer.parseInt(item.value)) {
                    result = Integer.valueOf(item.value);
                } else {
                    hasMode = false;
                }
            } else if ("userType".equals(item.type)) {
                ids.add(Integer.valueOf(item.value));
            }
        }

        if (!subs.isEmpty()) {
            condition.msgSubTypeList = subs;
        }
        if (!title.isEmpty()) {
            condition.msgTitleList = title;
        }

        if (!ids.isEmpty()) {
            condition.operatorIdList = ids;
        }
        if (hasMode) {
            condition.operationMode = result;
        }
        this.condition = condition;
    }

    @Override
    public List<FilterItem> buildItems() {
        List<FilterItem> items = new LinkedList<>();
        items.add(createHeader("消息类型"));
        items.add(createAllItem("subType"));
        items.add(createItem("开锁成功", "开锁提醒", "titleType"));
        items.add(createItem("开锁失败", "开锁失败", "titleType"));
        items.add(createItem("非授权开锁", "非授权开锁", "titleType"));
        items.add(createItem("门锁配置", "门锁配置", "subType"));
        // headerEnd is 6 here: header, "all" and four rows.
        headerEnd = items.size();

        members = MemberCache.getInstance().getMembers();
        // With no members the member group is left out, so the list ends after the type group.
        if (members.isEmpty()) {
            resetSelection(items);
            return items;
        }
        items.add(createHeader("家庭成员"));
        items.add(createAllItem("userType"));
        for (FamilyMemberInfo member : members) {
            items.add(createItem(memberName(member), String.valueOf(member.user_id), "userType"));
        }
        resetSelection(items);
        return items;
    }

    /**
     * 获取成员名称
     */
    private String memberName(FamilyMemberInfo member) {
        if (!TextUtils.isEmpty(member.name)) {
            return member.name;
        }

        if (!TextUtils.isEmpty(member.phone)) {
            return member.phone;
        }

        if (!TextUtils.isEmpty(member.email)) {
            return member.email;
        }

        return null;
    }
}
