/*
 * Describes one action to send to a device: target id, action name, payload text and extra string
 * pairs, with an id that each instance draws from SceneIds when it is created.
 */
package com.cydalin.spotmau.scene.bean;

import com.cydalin.spotmau.scene.util.SceneIds;

import java.util.Map;

/*
 * 创建指令的对象， 根据设备id， 动作， 载荷创建
 */
public class Instruction implements Cloneable {

	/**
	 * 用于动作ui显示比较时使用
	 */
	public int id = SceneIds.nextUptimeId(); // 一个执行的ID

	public String dev_id;

	/**
	 * 动作，如切换开关等的操作
	 */
	public String action;

	public Map<String, String> extra;

	public String payload;

	public int type = 1;

	public Instruction() {	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy keeps the original's id instead of drawing a new one, so it matches the
		// original by id; extra remains the same map in both.
		Instruction other = (Instruction) super.clone();
		other.id= this.id;
		other.type = this.type;
		other.dev_id = this.dev_id;
		other.action = this.action;
		other.payload = this.payload;
		return other;
	}

	@Override
	public String toString() {
		return "Instruction{" +
				"payload='" + payload + '\'' +
				", id=" + id +
				", dev_id='" + dev_id + '\'' +
				", action='" + action + '\'' +
				'}';
	}
}
