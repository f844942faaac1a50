/*
 * Response wrapping a single FamilyInfo as its result; toString prints that result only.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseRes;

public class FamilyInfoSingleRes extends BaseRes {
    public FamilyInfo result;

    @Override
    public String toString() {
        return "FamilyInfoArrResPayload{" +
                "result=" + result +
                '}';
    }
}
