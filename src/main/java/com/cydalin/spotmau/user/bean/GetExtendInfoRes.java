/*
 * Response wrapper whose result is the zone list info keyed by area item.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

public class GetExtendInfoRes extends JsonResponse{
    public ZoneCommonListInfo result;
}
