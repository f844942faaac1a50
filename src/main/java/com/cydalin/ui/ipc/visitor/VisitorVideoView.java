/*
 * VideoView that takes exactly the size its measure specs allow, so the video fills the area given
 * to it.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VisitorVideoView extends VideoView {

	public VisitorVideoView(Context context) {
		super(context);
	}

	public VisitorVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 按测量规格取尺寸，不保持视频宽高比
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// getDefaultSize returns the spec size for EXACTLY and AT_MOST and the suggested minimum
		// for UNSPECIFIED. A 1080 by 600 exact spec therefore measures 1080 by 600.
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		//重置控件的宽高
		setMeasuredDimension(width, height);
	}
}
