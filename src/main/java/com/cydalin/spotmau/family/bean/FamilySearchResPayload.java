/*
 * Reply envelope for a family search, carrying the FamilySearchInfo page as result on top of what
 * JsonResult holds.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResult;

public class FamilySearchResPayload extends JsonResult {
    public FamilySearchInfo result;

    @Override
    public String toString() {
        return "FamilySearchInfoResPayload{" +
                "result=" + result +
                '}';
    }
}
