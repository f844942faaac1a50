/*
 * Search request by keyword, with page and limit boxed so they can stay null; the reply is parsed
 * into a FamilySearchResPayload.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;

public class FamilySearchRequest extends JsonRequest {
    public String keyword;
    public Integer page;
    public Integer limit;

    @Override
    public JsonResult newResPayload() {
        return new FamilySearchResPayload();
    }
}
