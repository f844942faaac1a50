/*
 * Response holding a list of FamilyUnregisterInviteInfo entries; it adds no toString of its own.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseRes;

import java.util.List;

public class FamilyUnregisterInviteListRes extends BaseRes {
    public List<FamilyUnregisterInviteInfo> result;
}
