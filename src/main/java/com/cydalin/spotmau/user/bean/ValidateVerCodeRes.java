/*
 * Response wrapper whose nested result carries the bind_token returned by a code check.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

public class ValidateVerCodeRes extends JsonResponse {

    public ValidateVerCodeResult result;

    public static class ValidateVerCodeResult{
        public String bind_token;
    }

}
