/*
 * Token-carrying request that writes the per-area show, hide and sort settings, keyed by area
 * item.
 */
package com.cydalin.spotmau.user.bean;

import java.util.Map;

public class SetExtendInfoReq extends BaseUserReq {
    public Map<String, ZoneCommonListInfo.ZoneCommonInfo> user_area_item;
}
