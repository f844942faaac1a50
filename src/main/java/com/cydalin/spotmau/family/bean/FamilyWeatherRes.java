/*
 * Response whose result is an EnvironmentInfo. EnvironmentInfo has no toString of its own, so the
 * result part of this text prints as the default class name and hash code.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.ResPayload;

public class FamilyWeatherRes extends ResPayload {
    public EnvironmentInfo result;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FamilyWeatherRes{");
        sb.append("status=").append(status);
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", result=").append(result);
        sb.append('}');
        return sb.toString();
    }
}
