/*
 * Defines the family service contract: almost every operation is asynchronous and delivers its
 * outcome through com.cydalin.common.ResultCallback instead of a return value. Only listFamilies
 * and isInHome answer synchronously. Separately, FamilyEventListener objects added with
 * registerResultCallback receive events pushed by dispatchResult, so listeners must be registered
 * before an event is dispatched to see it. Most calls take an explicit token first. A few, such as
 * getVoiceSetting, getDevices and getCurrentHomeMembers, take none and rely on the
 * implementation's own state.
 */
package com.cydalin.spotmau.family.api;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.AiVoiceBoxSettingReq;
import com.cydalin.spotmau.family.bean.EnvironmentInfo;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyCancelInviteReq;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteUnregisterReq;
import com.cydalin.spotmau.family.bean.FamilyLevelSettingReq;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyPhoneStatusRes;
import com.cydalin.spotmau.family.bean.FamilyPrivilegeSetReq;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.bean.HomeApplyInfo;
import com.cydalin.spotmau.family.bean.MdbLockInfo;
import com.cydalin.spotmau.family.bean.MemberPrivilegeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Home ids are mostly int, but isInHome and getHomeInfo take a String id.
 */
public interface FamilyService {
    /**
     * Family events posted through dispatchResult to the registered listeners.
     */
    public interface FamilyEventListener {
        /**
         * action is an int code chosen by the dispatcher. object is untyped, so a listener must
         * know from action which type to cast it to.
         */
        void onResultCallback(int action, Object object);
    }

    /**
     * Single-boolean callback registered through registerBoolCallback, separate from the event
     * listeners.
     */
    public interface BoolCallback {
        void onResult(boolean ret);
    }

    /**
     * Reports its outcome through the callback. setNotifyEnabled, by contrast, returns nothing and
     * takes no callback.
     */
    void updateNotifyEnabled(boolean enable, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * Fire-and-forget variant with no result reported.
     */
    void setNotifyEnabled(boolean enabled);


    /**
     * Returns immediately without a token or callback.
     */
    List<FamilyInfo> listFamilies();

    /**
     * Takes an int homeId, whereas getHomeInfo takes a String id.
     */
    void getFamilyById(String token, int homeId, com.cydalin.common.ResultCallback<FamilyInfo> callback);

    /**
     * Synchronous check keyed by a String home id.
     */
    boolean isInHome(String homeId);

    /**
     * No token parameter. The result uses the same ArrayList of MemberPrivilegeInfo as the
     * Retrofit privilege queries.
     */
    void getMemberPrivileges(int homeId, com.cydalin.common.ResultCallback<ArrayList<MemberPrivilegeInfo>> callback);

    /**
     * The ArrayList type matches the body parameter of FamilyRetrofitApi.updatePrivileges.
     */
    void updatePrivileges(int homeId, ArrayList<FamilyPrivilegeSetReq> privilegeSet,
                                                com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * Single-member variant that names the member by both userId and account.
     */
    void updateMemberPrivilege(String token, int homeId, int userId, String account, int seconds, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * Receives single boolean results, separate from the action-based event listeners.
     */
    void registerBoolCallback(BoolCallback callback);
    /**
     * Adds a listener that dispatchResult will notify.
     */
    void registerResultCallback(FamilyEventListener callback);
    /**
     * Removes a listener added by registerResultCallback.
     */
    void unregisterResultCallback(FamilyEventListener callback);

    /**
     * Sends action and data to the listeners added through registerResultCallback.
     */
    void dispatchResult(int action, Object data);

    /**
     * 获取最后一次同步时间
     */
    void getLastSyncTime(com.cydalin.common.ResultCallback<Long> callback);

    /**
     * 查询家庭黑名单成员
     */
    void getBlacklist(String token, int homeId, com.cydalin.common.ResultCallback<List<FamilyMemberInfo>> callback);

    /**
     * 查询手机号状态
     */
    void checkPhoneNumber(String token, int countryCode, String account, com.cydalin.common.ResultCallback<FamilyPhoneStatusRes> callback);

    /**
     * 更新成员子设备权限
     */
    void updateMemberPrivileges(String token, int homeId, List<MdbLockInfo> mdbLockInfoList, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 获取用户的申请列表
     */
    void getUserApplies(String token, com.cydalin.common.ResultCallback<List<FamilyApply>> callback);

    /**
     * Keyword search that yields a single FamilySearchInfo.
     */
    void searchHome(String token, String keyword, com.cydalin.common.ResultCallback<FamilySearchInfo> callback);

    /**
     * 退出家庭
     */
    void exitHome(String token, int homeId, int member, com.cydalin.common.ResultCallback<String> callback);


    /**
     * 获取成员信息
     */
    void getMembers(String token, int fid, com.cydalin.common.ResultCallback<List<FamilyMemberInfo>> callback);

    /**
     * Takes no token or home id, so which home is used depends on the implementation's notion of
     * the current home.
     */
    void getCurrentHomeMembers(com.cydalin.common.ResultCallback<List<FamilyMemberInfo>> callback);

    /**
     * 获取用户所有邀请
     */
    void getUserInvites(String token, com.cydalin.common.ResultCallback<List<FamilyUserInvite>> callback);

    /**
     * 获取语音设置
     */
    void getVoiceSetting(com.cydalin.common.ResultCallback<AiVoiceBoxSettingReq> callback);

    /**
     * 审核申请
     */
    void auditApply(String token, int fid, int applyId, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * 申请加入家庭
     */
    void applyToJoinHome(String token, int fid, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 获取邀请列表
     */
    void getInvites(String token, com.cydalin.common.ResultCallback<List<FamilyInviteInfo>> callback);

    /**
     * 获取家庭的申请列表
     */
    void getHomeApplies(String token, int fid, com.cydalin.common.ResultCallback<List<HomeApplyInfo>> callback);

    /**
     * 取消加入申请
     */
    void cancelJoinApply(String token, int applyId, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 删除家庭
     */
    void dissolveHome(String token, int homeId, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * 审核邀请
     */
    void auditInvite(String token, int applyId, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * 删除家庭成员
     */
    void deleteUser(String token, int mid, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 获取未注册成员的邀请列表
     */
    void getUnregisterInvites(String token, int fid, com.cydalin.common.ResultCallback<List<FamilyUnregisterInviteInfo>> callback);

    /**
     * 邀请未注册成员
     */
    void inviteUnregisterMember(String token, FamilyInviteUnregisterReq inviteReq, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * 设置消息级别
     */
    void setMessageLevel(String token, FamilyLevelSettingReq mdbLevel, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * 取消邀请未注册成员
     */
    void cancelUnregisterInvite(String token, FamilyCancelInviteReq cancelReq, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * 授予家庭权限
     */
    void grantPermission(String token, String account, int ms, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 新增家庭
     */
    void createHomeWithDevices(String token, int flags, List<String> fids, com.cydalin.common.ResultCallback<FamilyInfo> callback);

    /**
     * 获取用户家庭列表
     */
    void getHomesByUser(String token, com.cydalin.common.ResultCallback<List<FamilyInfo>> callback);

    /**
     * 获取家庭详细信息
     */
    void getHomeInfo(String token, String fid, com.cydalin.common.ResultCallback<FamilyInfo> callback);

    /**
     * 按绑定设备获取家庭信息
     */
    void getHomeInfoByDevice(String token, String didNo, String productNo, String deviceType, com.cydalin.common.ResultCallback<FamilyInfo> callback);

    /**
     * 获取家庭的设备
     */
    void getDevices(int fid, com.cydalin.common.ResultCallback<List<DeviceBase>> callback);

    /**
     * 获取家庭环境信息
     */
    void getHomeEnvInfo(String token, boolean aqi, boolean weather, boolean temperature, com.cydalin.common.ResultCallback<EnvironmentInfo> callback);

    /**
     * Joins with an int invite code and a display name, reporting a String result.
     */
    void joinHome(String token, int homeId, int inviteCode, String name, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 设置当前登录用户在家庭中的称呼
     */
    void setMemberName(String token, int homeId, String name, com.cydalin.common.ResultCallback<Boolean> callback);

    /**
     * 邀请成员
     */
    void inviteMember(String token, int homeId, int userId, int level, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 修改家庭名称、图片、描述
     */
    void updateHomeInfo(String token, int homeId, String name, String image, String desc, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 拉黑用户
     */
    void addBlackUser(String token, int homeId, int userId, com.cydalin.common.ResultCallback<String> callback);

    /**
     * 移出黑名单
     */
    void deleteBlackUser(String token, int homeId, int userId, com.cydalin.common.ResultCallback<String> callback);

}
