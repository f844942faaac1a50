/*
 * Keeps one process-wide map of family members keyed by user_id, filled from the family service
 * and read by callers that need a member, its avatar or a display name. refresh marks the data
 * stale and requests the list at once, while refreshIfStale requests it again only while the last
 * request left it stale and none is pending. The loading and stale flags are the state shared
 * between these entry points and the asynchronous callback, which replaces the whole map and
 * notifies listeners.
 */
package com.cydalin.ui.message.data;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MemberCache {
    private static MemberCache INSTANCE = new MemberCache();
    /**
     * Keyed by user_id; when a response holds two entries with the same user_id, the later one
     * wins.
     */
    private HashMap<Integer, FamilyMemberInfo> members = new HashMap<>();
    private boolean loading = false;
    /**
     * Starts false, so refreshIfStale does nothing until refresh has been called and its response
     * was null or empty, since only a non-empty response clears it.
     */
    private boolean stale = false;
    private List<MemberChangeListener> listeners = new LinkedList<>();

    public static MemberCache getInstance() {
        return INSTANCE;
    }

    /**
     * 获取指定的成员
     */
    public FamilyMemberInfo getMember(int userId) {
        return members.get(userId);
    }

    /**
     * 获取成员列表副本
     */
    public List<FamilyMemberInfo> getMembers() {
        // The order follows HashMap iteration, not the order the service returned.
        List<FamilyMemberInfo> result = new LinkedList<>();
        result.addAll(members.values());
        return result;
    }

    /**
     * 获取成员名称，优先获取 name，然后获取 phone, 然后获 email，都没有的情况返回空字符串
     */
    public String getDisplayName(int userId) {
        // A member with an empty name and phone "555" yields "555"; an unknown userId yields "".
        String name = "";
        FamilyMemberInfo member = getMember(userId);
        if(member != null) {
            if(!TextUtils.isEmpty(member.name)) {
                name = member.name;
            } else if(!TextUtils.isEmpty(member.phone)) {
                name = member.phone;
            } else if(!TextUtils.isEmpty(member.email)) {
                name = member.email;
            }
        }
        return name;
    }

    /**
     * 当数据标记需要刷新时，刷新用户信息
     */
    public void refreshIfStale() {
        if(stale && !loading) {
            fetchMembers();
        }
    }

    /**
     * 标记需要刷新成员时，立即发送刷新
     */
    public void refresh() {
        stale = true;
        // Does not check loading, so a call while a request is pending starts another one.
        fetchMembers();
    }

    private void fetchMembers() {
        Logs.debug("UserCache", "updateUser  --- ");
        loading = true;
        FamilyServiceHolder.getService().getBlacklist("getMembers", FamilyManager.getId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int status, List<FamilyMemberInfo> members) {
                handleMembers(status, members);

            }
            public void handleMembers(int status, List<FamilyMemberInfo> members) {
                Logs.debug("UserCache", "updateUser status = " + status);
                // Cleared before the empty check so that a failed or empty response still lets
                // refreshIfStale retry; status itself is only logged.
                loading = false;
                // A null or empty list keeps the previous members and leaves stale unchanged.
                if(members == null || members.isEmpty()){
                    return;
                }
                stale = false;
                int olel = MemberCache.this.members.size();
                MemberCache.this.members.clear();
                for(FamilyMemberInfo info : members){
                    MemberCache.this.members.put(info.user_id, info);
                }
                // Listeners hear only about a change in count: replacing 3 members with 3
                // different ones sends no notification.
                if(olel != MemberCache.this.members.size()) {
                    for(MemberChangeListener listener : listeners) {
                        listener.onMembersChanged();
                    }
                }
            }
        });
    }

    /**
     * 添加监听，在成员数量变化时，会调用 onMembersChanged 方法
     */
    public void addListener(MemberChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * 删除监听器
     */
    public void removeListener(MemberChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 数据变化监听
     */
    public interface MemberChangeListener {
        void onMembersChanged();
    }
}
