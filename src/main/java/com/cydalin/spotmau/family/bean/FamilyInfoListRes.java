/*
 * Response carrying a list of FamilyInfo entries beside the inherited status and msg, and toString
 * prints all three.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseRes;

import java.util.ArrayList;

/**
 * 查询用户所属家庭信息返回参数
 */
public class FamilyInfoListRes extends BaseRes {

	public ArrayList<FamilyInfo> result;

	@Override
	public String toString() {
		return "FamilyInfoRes [status=" + status + ", msg=" + msg
				+ ", result=" + result + "]";
	}
}
