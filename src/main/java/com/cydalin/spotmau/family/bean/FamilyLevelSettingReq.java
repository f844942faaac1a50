/*
 * Request sending one or more home alert-level settings along with the user token, which each
 * constructor reads from FamilyManager. The three constructors build the level_cfg list from a
 * ready list, from one param, or from a raw home id and level.
 */
package com.cydalin.spotmau.family.bean;

import java.util.ArrayList;
import java.util.List;

import com.cydalin.common.json.BaseReq;
import com.cydalin.spotmau.family.manage.FamilyManager;

public class FamilyLevelSettingReq extends BaseReq {

    private String user_token;

    private List<FamilyLevelSettingParam> level_cfg;

    /**
     * Stores the caller's list reference without copying it, so later changes to that list alter
     * this request.
     */
    public FamilyLevelSettingReq(List<FamilyLevelSettingParam> list){
        user_token = FamilyManager.getUserToken();
        level_cfg = list;
    }

    /**
     * Wraps the single param in a new one-element list.
     */
    public FamilyLevelSettingReq(FamilyLevelSettingParam model){
        user_token = FamilyManager.getUserToken();
        List<FamilyLevelSettingParam> list = new ArrayList<>();
        list.add(model);
        level_cfg = list;
    }

    /**
     * Works like the single-param form but builds the FamilyLevelSettingParam itself; for example,
     * (5, 3) gives level_cfg [{home_id=5, msg_alert_level=3}].
     */
    public FamilyLevelSettingReq(int homeId, int msgAlertLevel){
        user_token = FamilyManager.getUserToken();
        FamilyLevelSettingParam model = new FamilyLevelSettingParam(homeId, msgAlertLevel);
        List<FamilyLevelSettingParam> list = new ArrayList<>();
        list.add(model);
        level_cfg = list;
    }

    public String getUserToken() {
        return user_token;
    }

    public void setUserToken(String user_token) {
        this.user_token = user_token;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FamilyLevelSettingParam> getFamilyLevelSettingList() {
        return level_cfg;
    }

    public void setFamilyLevelSettingList(List<FamilyLevelSettingParam> familyLevelSettingList) {
        this.level_cfg = familyLevelSettingList;
    }
}
