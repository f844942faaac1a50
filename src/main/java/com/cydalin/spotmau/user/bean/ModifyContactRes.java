/*
 * Response wrapper for contact calls whose result is a ContactResult; toString puts the class
 * label in front of the result.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

public class ModifyContactRes extends JsonResponse {

    public ContactResult result;

    @Override
    public String toString() {
        return "UserModifyContactRes [" + //
                "result=" + result;
    }

}
