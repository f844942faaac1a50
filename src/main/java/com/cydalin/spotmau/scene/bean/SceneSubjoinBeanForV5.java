/*
 * Stores one extra check attached to a condition: attribute key, expected value as text and an
 * operator string; clone returns a separate object with the same three strings.
 */
package com.cydalin.spotmau.scene.bean;

import java.io.Serializable;

/**
 * 条件的附加判断属性实体类;
 * 
 */
public class SceneSubjoinBeanForV5 implements Serializable, Cloneable {

	/** 判断属性 */
	public String key;
	/** 当前属性判断时的值 */
	public String value;
	/*
	操作符
	 */
	public String opt;

	public SceneSubjoinBeanForV5(String key, String value, String opt) {
		this.key = key;
		this.value = value;
		this.opt = opt;
	}

	@Override
	public SceneSubjoinBeanForV5 clone() throws CloneNotSupportedException {
		SceneSubjoinBeanForV5 other = (SceneSubjoinBeanForV5) super.clone();
		other.key = this.key;
		other.opt = this.opt;
		other.value = this.value;
		return other;
	}
}
