package com.cydalin.spotmau.user;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.user.bean.ContactResult;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;

import java.util.Map;

public interface UserApi {

    /**
     * 取用户存储的UID
     */
    int getStoredUid();

    /**
     * 修改配置参数
     *
     * @param reference 备份用参数
     * @param options   待修改参数
     * @param callback  回调结果
     */
    void updateSettings(String reference, Map<String, ZoneCommonListInfo.ZoneCommonInfo> options, ResultCallback<Boolean> callback);

    /**
     * 取当前用户数据
     */
    UserInfo getCurrentUser();

    /**
     * 取按手机号码注册时使用的验证码
     */
    void fetchCaptchaByPhone(String phone, String areaCode, String operation, String reference,
                             ResultCallback<ContactResult> callback);

    /**
     * 重置密码
     *
     * @param phone     手机号码
     * @param area_code 区分号码
     * @param pwd       新密码
     * @param callback  回调结果
     */
    void resetPassword(String phone, String area_code, String pwd, ResultCallback<String> callback);

    /**
     * 检查手机号是否已注册
     *
     * @param phone     手机号码
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void checkPhone(String phone, String reference, ResultCallback<Boolean> callback);

    /**
     * 统一登录接口
     *
     * @param loginName          登录名称
     * @param region             手机区码
     * @param pwd                登录密码
     * @param default_profile_id 默认配置ID
     * @param nickName           昵称
     * @param faceUrl            头像地址
     * @param sign               签名
     * @param callback           回调结果
     */
    void login(String loginName, String region, String pwd, int default_profile_id, String nickName,
               String faceUrl, String sign, ResultCallback<UserInfo> callback);

    /**
     * 用户注册账号
     *
     * @param loginName 登录名称
     * @param token     令牌
     * @param region    手机区码
     * @param sName     昵称
     * @param pwd       登录密码
     * @param callback  回调结果
     */
    void registerAccount(String loginName, String token, String region, String sName, String pwd, ResultCallback<UserInfo> callback);

    /**
     * 用户注册时,校验验证码
     *
     * @param phone     手机号码
     * @param area_code 区分号码
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void checkCode(String phone, String area_code, String reference, ResultCallback<String> callback);

    /**
     * 绑定手机或邮箱
     *
     * @param email     邮箱
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void bindEmail(String email, String reference, ResultCallback<String> callback);

    /**
     * 根据验证码重置密码
     *
     * @param login     登录名称
     * @param phone     手机号码
     * @param area_code 区分号码
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void service(String login, String phone, String area_code, String reference, ResultCallback<UserInfo> callback);

    /**
     * 获取图文验证码
     */
    void fetchCaptcha(String reference, ResultCallback<ContactResult> callback);

    /**
     * 检查邮箱是否已注册
     *
     * @param email     邮箱
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void checkEmail(String email, String reference, ResultCallback<Boolean> callback);

    /**
     * 获取系统配置信息
     *
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void fetchAppConfig(String reference, ResultCallback<ZoneCommonListInfo> callback);

    /**
     * 校验邮箱参数（根据邮件注销账号）
     *
     * @param reference 备份用参数
     * @param token     令牌
     * @param callback  回调结果
     */
    void verifyEmail(String reference, String token, ResultCallback<Boolean> callback);

    /**
     * 校验邮箱参数
     *
     * @param reference 备份用参数
     * @param token     令牌
     * @param callback  回调结果
     */
    void verifyPasswordReset(String reference, String token, ResultCallback<Boolean> callback);

    /**
     * 获取用户信息
     *
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void fetchUserInfo(String reference, ResultCallback<UserInfo> callback);

    /**
     * 获取用户基本信息
     *
     * @param reference 备份用参数
     * @param item      索引
     * @param callback  回调结果
     */
    void fetchUserBaseInfo(String reference, int item, ResultCallback<UserBaseInfo> callback);

    /**
     * 发送验证码
     *
     * @param phone     手机号码
     * @param region    手机区码
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void sendVerificationCode(String phone, String region, String reference, ResultCallback<String> callback);

    /**
     * 使用账号登录
     *
     * @param loginName 登录名称
     * @param account   账号
     * @param password  登录密码
     * @param zone      区域
     * @param callback  回调结果
     */
    void loginByAccount(String loginName, String account, String password, String zone, ResultCallback<UserInfo> callback);

    /**
     * 获取家庭信息
     *
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void fetchFamilyList(String reference, ResultCallback<ThirdPartyProfile> callback);

    /**
     * 登出系统
     *
     * @param reference 备份用参数
     * @param callback  回调结果
     */
    void logout(String reference, ResultCallback<Boolean> callback);

}
