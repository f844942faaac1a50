/*
 * Adapts the UserManager singleton to the UserSession component interface: onInit wires it up, and
 * the getters delegate to it or to TokenUtils.
 */
package com.cydalin.spotmau.user;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.spotmau.user.utils.UserTokenHelper;
import com.cydalin.spotmau.main.AppContext;

public class UserModule implements UserSession {

    @Override
    public void onStart(ComponentContext context) {

    }

    /**
     * Runs init with the application context, a new UserTokenHelper and the app config, and
     * UserManager calls that read them fail until this runs.
     */
    @Override
    public void onInit(ComponentContext context) {
        // 初始化用户管理模块
        UserManager.getInstance().init(
                context.application,
                new UserTokenHelper(),
                AppContext.getInstance().getAppConfig());
    }

    @Override
    public String getToken() {
        return TokenUtils.getUserToken();
    }

    @Override
    public UserInfo getUserInfo() {
        return UserManager.getInstance().getCurrentUser();
    }

    @Override
    public int getUserId() {
        return UserManager.getInstance().getStoredUid();
    }

    @Override
    public UserApi getUserConfig() {
        return UserManager.getInstance();
    }

    @Override
    public void onCollectDependencies() {

    }
}
