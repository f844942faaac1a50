/*
 * Converts between user data types. A registration result or a UserInfo2 becomes a UserInfo, and a
 * UserInfo is reduced to a UserBaseInfo. Each method copies fields one by one into a newly created
 * object.
 */
package com.cydalin.spotmau.user.utils;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo2;
import com.cydalin.spotmau.user.bean.RegisterRes;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.spotmau.user.bean.UserInfo;

/**
 * UserInfoConverter
 */
public class UserInfoConverter {

    public static volatile boolean initialized = false;

    public static UserInfo fromUserSession(RegisterRes.RegisterResult session) {
        if (session == null) {
            return null;
        }

        UserInfo userInfo = new UserInfo();
        userInfo.user_id = session.user_id;

        // An empty session token is not copied, so the new object keeps its default value for that
        // field.
        if (!StringUtils.isEmpty(session.user_token)) {
            userInfo.user_token = session.user_token;
        }
        userInfo.autolog_password = session.autolog_password;
        userInfo.header_perm = session.header_perm;
        return userInfo;
    }

    public static UserInfo fromPersonalInfo(UserInfo2 userInfo2) {
        // Unlike the other two methods, this one has no null check, so the input must not be null.
        UserInfo userInfo = new UserInfo();
        userInfo.user_id = userInfo2.user_id;
        userInfo.name = userInfo2.name;
        userInfo.email = userInfo2.email;
        userInfo.phone = userInfo2.phone;
        userInfo.avatar = userInfo2.avatar;
        userInfo.user_token = userInfo2.user_token;
        userInfo.md5File = userInfo2.md5_file;
        userInfo.autolog_password = userInfo2.autolog_password;
        userInfo.header_perm = userInfo2.header_perm;
        userInfo.full_id = userInfo2.full_id;

        return userInfo;
    }


    public static UserBaseInfo toBaseInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        // Only identity and profile fields are copied. The token, autolog password, header
        // permission and full_id are left out.
        UserBaseInfo baseInfo = new UserBaseInfo();
        baseInfo.md5_file = userInfo.md5File;
        baseInfo.avatar = userInfo.avatar;
        baseInfo.email = userInfo.email;
        baseInfo.phone = userInfo.phone;
        baseInfo.user_id = userInfo.user_id;
        baseInfo.name = userInfo.name;
        return baseInfo;
    }
}
