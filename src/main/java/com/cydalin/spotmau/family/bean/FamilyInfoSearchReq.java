/*
 * Request sending a token and a keyword; newResPayload pairs it with FamilyInfoListRes, the
 * list-of-families response.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseReq;
import com.cydalin.common.json.ResPayload;

/**
 * 查询用户所属家庭信息请求参数
 */
public class FamilyInfoSearchReq extends BaseReq {
	public String user_token;
    public String keyword;

    @Override
    public ResPayload newResPayload() {
        return new FamilyInfoListRes();
    }
}
