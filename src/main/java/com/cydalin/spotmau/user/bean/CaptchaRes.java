/*
 * Response wrapper whose result holds the captcha token returned by the server.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

public class CaptchaRes extends JsonResponse{

    public CaptchaToken result;

}
