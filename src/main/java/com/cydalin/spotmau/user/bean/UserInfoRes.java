/*
 * Response wrapper whose result is a UserInfo; the base-info, user-info, login and password-reset
 * requests all parse into it.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

public class UserInfoRes extends JsonResponse {
    public UserInfo result;
}
