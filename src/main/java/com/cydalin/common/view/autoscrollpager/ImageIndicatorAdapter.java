/*
 * Indicator adapter that draws each indicator as a 30 dp square ImageView showing a red rounded
 * drawable for the selected position and a yellow one for all others. Both drawables are built
 * once and shared by every indicator view.
 */
package com.cydalin.common.view.autoscrollpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydalin.util.ScreenMetrics;

/**
 * 矩形ImageView的指示器适配器
 * 
 */
public class ImageIndicatorAdapter extends AutoScrollIndicator.IndicatorAdapter {

	private GradientDrawable selectedDrawable;
	private GradientDrawable unselectedDrawable;
	private Context context;

	public ImageIndicatorAdapter(Context context) {
		this.context = context;
		selectedDrawable = new GradientDrawable();
		selectedDrawable.setColor(Color.RED);
		// A 30 dp corner radius on a 30 dp square rounds the shape to the view's full size.
		selectedDrawable.setCornerRadius(ScreenMetrics.dpToPx(context, 30));

		unselectedDrawable = new GradientDrawable();
		unselectedDrawable.setColor(Color.YELLOW);
		unselectedDrawable.setCornerRadius(ScreenMetrics.dpToPx(context, 30));
	}

	@Override
	public AutoScrollIndicator.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
		ImageView imageView = new ImageView(context);
		imageView.setClickable(true);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ScreenMetrics.dpToPx(context, 30), ScreenMetrics.dpToPx(context, 30)));
		return new AutoScrollIndicator.ViewHolder(imageView);
	}

	@Override
	public void bindViewHolder(AutoScrollIndicator.ViewHolder holder, int position, int selected) {
		// Only the position equal to the selected index gets the red drawable, so rebinding after
		// a selection change moves the highlight.
		if (position == selected) {
			((ImageView)holder.view).setImageDrawable(selectedDrawable);
		} else {
			((ImageView)holder.view).setImageDrawable(unselectedDrawable);
		}
	}
}
