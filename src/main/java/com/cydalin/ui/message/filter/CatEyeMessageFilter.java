/*
 * Builds the cat-eye filter grid and turns the user's choices into query fields. The grid has a
 * message-type group, an operation-mode group and, when the member cache has members, a
 * family-member group. applyCondition walks the same list that buildItems returned and uses
 * headerEnd and modeEnd, recorded during building, to skip a whole group whose "all" item is
 * selected. So buildItems must run first; until then items is null and applyCondition does
 * nothing.
 */
package com.cydalin.ui.message.filter;

import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.message.data.MemberCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CatEyeMessageFilter extends MessageFilter {

    private SMessageQueryParams condition;
    /**
     * Index of the mode group's header: 4 after buildItems (header, "all" and two rows), and
     * modeEnd is 8 the same way.
     */
    private int headerEnd;
    private int modeEnd;
    private List<FamilyMemberInfo> members;

    public CatEyeMessageFilter(String storeKey) {
        super(storeKey);
    }

    @Override
    public void applyCondition(SMessageQueryParams condition) {
        if (items == null) return;

        ArrayList<String> title = new ArrayList<>();
        ArrayList<String> subs = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        Integer result = 1;
        // The operation mode is only applied when a mode item has been deselected
        boolean hasMode = false;
        // Example: with the mode group's "all" at index 5 selected, i jumps to 8, the member
        // header, and the loop's i++ moves on to the member "all" at 9, so the mode rows are never
        // read.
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
            } else if ("modeType".equals(item.type)) {
                // If only the local row (value 2) is selected, the unselected remote row sets
                // hasMode and operationMode becomes 2; with both rows selected nothing sets
                // hasMode, so no mode is sent.
                result = Integer.valueOf(item.value);
            } else if ("userType".equals(item.type)) {
                ids.add(Integer.valueOf(item.value));
            } else if ("titleType".equals(item.type)) {
                title.add(item.value);
            }
        }

        // Each list is written only when non-empty, so a group left unfiltered keeps whatever the
        // caller already put in condition.
        if (!title.isEmpty()) {
            condition.msgTitleList = title;
        }
        if (!subs.isEmpty()) {
            condition.msgSubTypeList = subs;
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
        // A row's own type, not its group, picks the list it feeds: this row goes to msgTitleList
        // though its group's "all" has type subType.
        items.add(createItem("访客记录", "有人来访", "titleType"));
        items.add(createItem("猫眼配置", "setting", "subType"));
        headerEnd = items.size();

        items.add(createHeader("操控方式"));
        items.add(createAllItem("modeType"));
        items.add(createItem("猫眼本地", "2", "modeType"));
        items.add(createItem("远程APP", "1", "modeType"));
        modeEnd = items.size();

        members = MemberCache.getInstance().getMembers();
        if (members.isEmpty()) {
            resetSelection(items);
            return items;
        }
        items.add(createHeader("家庭成员"));
        items.add(createAllItem("userType"));

        for (FamilyMemberInfo member : members) {
            // The user id is stored as a string and parsed back into operatorIdList by
            // applyCondition.
            items.add(createItem(MemberCache.getInstance().getDisplayName(member.user_id), String.valueOf(member.user_id), "userType"));
        }

        resetSelection(items);
        return items;

    }
}
