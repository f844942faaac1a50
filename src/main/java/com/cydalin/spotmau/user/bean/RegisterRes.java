/*
 * Registration response whose nested result gives the user_id, user_token, autolog_password and
 * the header_perm flag.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

public class RegisterRes  extends JsonResponse {

    public RegisterResult result;

    public static class RegisterResult {
        public int user_id;
        public boolean header_perm;
        public String user_token;
        public String autolog_password;
    }

}
