/*
 * Response wrapper for a password change; its nested result holds only the autolog_password value.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

public class ModifyPasswordRes extends JsonResponse {

    public ModifyPasswordResult result;

    public static class ModifyPasswordResult{
        public String  autolog_password;
    }

}
