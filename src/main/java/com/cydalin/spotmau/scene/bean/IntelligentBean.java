/*
 * Groups the conditions for one device, or a nested group when dev_id is "group", and uses asso to
 * join this block to the one before it, with 1 meaning and and 2 meaning or. Conditions come in
 * through the addCndBean overloads or setCndList, and clone copies deeply enough that edits to the
 * copy leave the original unchanged.
 */
package com.cydalin.spotmau.scene.bean;

import com.cydalin.spotmau.scene.util.SceneIds;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 场景自动化中的智能条件
 * 
 */
public class IntelligentBean implements Serializable, Cloneable {

	/**
	 * OR and WITH name the two asso codes, 2 and 1.
	 */
	public static int OR = 2;
	public static int WITH = 1;

	public int id;// 用于客户端来区分
	public String dev_id;// 设备ID，或"group"等
	public ArrayList<CndBean> cnd = new ArrayList<CndBean>();
	// 本条件与前面条件的逻辑关联：1 为 and，2 为 or
	public int asso = 1;

	public IntelligentBean(String dev_id) {
		this.id = SceneIds.nextIntelligentId();
		this.dev_id = dev_id;
	}

	public void addCndBean(String key, int cmp, Object valStr) throws NullPointerException {
		CndBean bean = new CndBean(key, cmp, valStr);
		cnd.add(bean);
	}

	/**
	 * 添加一个带附加条件的条件
	 */
	public void addCndBean(String key, int cmp, Object valStr, ArrayList<SceneSubjoinBeanForV5> list)
			throws NullPointerException {
		CndBean bean = new CndBean(key, cmp, valStr, list);
		cnd.add(bean);
	}

	/**
	 * 添加一个条件
	 */
	public void addCndBean(CndBean bean) throws NullPointerException {
		cnd.add(bean);
	}

	/**
	 * 清空所有条件
	 */
	public void clearCndBean() {
		cnd.clear();
	}

	public void setCndList(ArrayList<CndBean> cndList) {
		if (null == cndList) {
			// A null list is replaced with an empty one, so later add, clear and clone loops over
			// cnd do not fail.
			this.cnd = new ArrayList<>();
		} else {
			this.cnd = cndList;
		}
	}

	public ArrayList<CndBean> getCndList() {
		// Returns the live list, so changes made by a caller change this bean.
		return cnd;
	}

	@Override
	public IntelligentBean clone() throws CloneNotSupportedException {
		// super.clone copies asso; id is kept rather than drawn anew.
		IntelligentBean other = (IntelligentBean) super.clone();
		other.id = this.id;
		other.dev_id = this.dev_id;
		other.cnd = new ArrayList<CndBean>();
		for (CndBean item : cnd) {
			if (item == null) {
				continue;
			}
			// 组条件的值是子条件列表，需要逐个深拷贝
			if ("group".equals(dev_id)) {
				// The val of every condition here must be a non-null ArrayList of IntelligentBean.
				// Nested beans are cloned recursively and null ones are dropped.
				CndBean temp = item.clone();
				ArrayList<IntelligentBean> ibs = (ArrayList<IntelligentBean>) item.getVal();
				ArrayList<IntelligentBean> groupCopy = new ArrayList<>();
				for (IntelligentBean ib : ibs) {
					if (ib == null) {
						continue;
					}
					groupCopy.add(ib.clone());
				}
				temp.setVal(groupCopy);
				other.cnd.add(temp);
			} else {
				other.cnd.add(item.clone());
			}
		}
		return other;
	}

	@Override
	public String toString() {
		return "IntelligentBean{" +
				"id=" + id +
				", dev_id='" + dev_id + '\'' +
				", cnd=" + cnd +
				", asso=" + asso +
				'}';
	}

}
