/*
 * Holds one comparison condition of a scene automation rule: an attribute key, a numeric
 * comparison code and the value to compare against, plus optional extra sub-conditions. Cloning
 * gives a copy with its own sub-condition list of cloned entries, while the value object is
 * shared.
 */
package com.cydalin.spotmau.scene.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 场景自动化中单个条件实体
 *
 */
public class CndBean implements Serializable, Cloneable {

	// 对比条件属性
	public String key;
	// 对比条件的比较：如">,>=,==,<,<="
	public int cmp;
	// 属性在判断时的值
	public Object val;

	public ArrayList<SceneSubjoinBeanForV5> subjoin; // 附加条件

	public CndBean() {
	}

	public CndBean(String key, int cmp, Object value) {
		this.key = key;
		this.cmp = cmp;
		this.val = value;
	}

	public CndBean(String key, int cmp, Object value, ArrayList<SceneSubjoinBeanForV5> subjoin) {
		this.key = key;
		this.cmp = cmp;
		this.val = value;
		this.subjoin = subjoin;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getCmp() {
		return cmp;
	}

	public void setCmp(int cmp) {
		this.cmp = cmp;
	}

	public Object getVal() {
		return val;
	}

	public void setVal(Object val) {
		this.val = val;
	}

	@Override
	public CndBean clone() throws CloneNotSupportedException {
		// super.clone already copies key, cmp and val, so val stays the same object in both
		// copies.
		CndBean other = (CndBean) super.clone();
		other.key = this.key;
		other.cmp = this.cmp;
		other.val = this.val;
		if (subjoin == null) {
			other.subjoin = null;
		} else {
			// A fresh list keeps edits to the copy's sub-conditions out of the original; each
			// entry must be non-null because each is cloned.
			other.subjoin = new ArrayList<SceneSubjoinBeanForV5>();
			for (SceneSubjoinBeanForV5 item : subjoin) {
				other.subjoin.add(item.clone());
			}
		}
		return other;
	}

	@Override
	public String toString() {
		return "CndBean{" +
				"key='" + key + '\'' +
				", cmp=" + cmp +
				", val=" + val +
				'}';
	}

}
