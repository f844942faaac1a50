/*
 * Component contract for reaching the current user's info, id and token, and a UserApi object
 * through getUserConfig.
 */
package com.cydalin.spotmau.user.service;

import com.cydalin.spotmau.corecomponent.api.RootComponent;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.UserInfo;

public interface UserSession extends RootComponent{
    public UserInfo getUserInfo();
    public int getUserId();
    public String getToken();
    public UserApi getUserConfig();
}
