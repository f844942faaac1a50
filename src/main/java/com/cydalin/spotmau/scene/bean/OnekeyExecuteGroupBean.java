/*
 * Carries the data for one one-key control entry: a device's id, name, status and action, plus a
 * list of child entries that each hold their own id, name, status and action.
 */
package com.cydalin.spotmau.scene.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于装载一键控制执行的数据
 * 
 */
public class OnekeyExecuteGroupBean {

	public String devId = "";
	public int productId;
	public String devName = "";
	public String devStatus = "";
	public String action;
	public int categoryId;
	public List<ExecuteChild> executeChildList = new ArrayList<ExecuteChild>();
    
	
	@Override
	public String toString() {
		return "OnekeyExecuteGroupBean [devId=" + devId + ", productId="
				+ productId + ", devName=" + devName + ", devStatus="
				+ devStatus + ", executeChildList=" + executeChildList + "]";
	}



	/**
	 * Children order by childId in string order, so sorting executeChildList arranges them by id;
	 * a null childId makes the comparison throw.
	 */
	public static class ExecuteChild implements Comparable<ExecuteChild>{
		public String childId = "";
		public String childName = "";
		public String childStatus = "";
		public String action = "";

		@Override
		public String toString() {
			return "ExecuteChild [childId=" + childId + ", childName="
					+ childName + ", childStatus=" + childStatus + ", action="
					+ action + "]";
		}

		@Override
		public int compareTo(ExecuteChild another) {
			return childId.compareTo(another.childId);
		}
	}

	public Instruction getInstuction() {
		return null;
	}
}
