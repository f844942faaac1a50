/*
 * Real-time curtain status parsed from JSON by Curtain.transformRealTimeStatus; isAtBoundary reads
 * its boundary and close fields to detect an uncalibrated curtain.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.JsonResult;

public class CurtainStatusPayload extends JsonResult {

	/**
	 * Value of close_per that marks an uncalibrated curtain; isAtBoundary compares against the
	 * same number written directly.
	 */
	public static final int NO_BOUND = -255;

	/**
	 * 信号质量
	 */
	public int signal;
	/**
	 * app最低能使用的版本
	 */
	public String dep_app_ver;
	/**
	 * 关闭比例，-255代表未校准
	 */
	public int close_per;
	/**
	 * 行程方向
	 */
	public int direction;
	/**
	 * 开启边界，0代表未校准
	 */
	public int open_boundary;
	/**
	 * 关闭边界，0代表未校准
	 */
	public int close_boundary;
	/**
	 * 初始位置
	 */
	public int pull_start;

	@Override
	public String toString() {
		return "CurtainStatusPayload{" +
				"signal=" + signal +
				", dep_app_ver='" + dep_app_ver + '\'' +
				", close_per=" + close_per +
				", direction=" + direction +
				", open_boundary=" + open_boundary +
				", close_boundary=" + close_boundary +
				", pull_start=" + pull_start +
				'}';
	}

}
