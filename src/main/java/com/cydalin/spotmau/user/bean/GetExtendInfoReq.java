/*
 * Token-carrying request for extended user info. params names the item keys to fetch and defaults
 * to the single key user_area_item; the reply parses as GetExtendInfoRes.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResult;

public class GetExtendInfoReq extends BaseUserReq {

    public String[] params = {"user_area_item"};

    @Override
    public JsonResult newResPayload() {
        return new GetExtendInfoRes();
    }
}
