/*
 * Moves a flung wheel every 5 ms. Each tick shifts WheelView.scrollY by a step based on the
 * velocity, slows the velocity by 20 and requests a redraw. Once the speed is 20 or less, the task
 * stops and posts a snap to the nearest item.
 */
package com.cydalin.ui.cloudstore.view.wheelview;

import java.util.TimerTask;

/**
 * WheelView平缓滚动任务
 */
final class FlingTask extends TimerTask {
	final WheelView wheelView;
	final float startVelocity;
	float velocity;

	FlingTask(WheelView wheelView, float startVelocity) {
		this.wheelView = wheelView;
		this.startVelocity = startVelocity;
		velocity = 2147483647.0F;
	}

	public final void run() {
		if (this.velocity == 2147483647.0F) {
			// On the first tick only, the start velocity is capped at ±2000.
			if (Math.abs(this.startVelocity) > 2000.0F) {
				if (this.startVelocity > 0.0F) {
					velocity = 2000.0F;
				}else {
					velocity = -2000.0F;
				}
			}else {
				velocity = this.startVelocity;
			}
		}
		if (Math.abs(this.velocity) >= 0.0F && Math.abs(this.velocity) <= 20.0F) {
			this.wheelView.cancelScroll();
			this.wheelView.handler.sendEmptyMessage(2000);
			return;
		}
		// The step is velocity/100, truncated: 2000 gives 20 px, and anything under 100 gives 0.
		int i = (int) ((this.velocity * 10) / 1000);
		this.wheelView.scrollY -= i;
		if (!wheelView.cyclic){//不循环
			float itemHeight = this.wheelView.itemHeight;
			float top = (-this.wheelView.selectedIndex) * itemHeight;
			float bottom = (this.wheelView.getItemsCount() - 1 - this.wheelView.selectedIndex) * itemHeight;
			if (this.wheelView.scrollY - itemHeight * 0.25 < top) {
				top = this.wheelView.scrollY + i;
			}else if (this.wheelView.scrollY + itemHeight * 0.25 > bottom) {
				bottom = this.wheelView.scrollY + i;
			}

			if (this.wheelView.scrollY <= top) {
				// At an edge the velocity of ±40 decays to ±20 within this same tick, so the next
				// tick stops and snaps.
				this.velocity = 40.0F;
				this.wheelView.scrollY = (int) top;
			}else if (this.wheelView.scrollY >= bottom) {
				this.wheelView.scrollY = (int) bottom;
				this.velocity = -40.0F;
			}
		}
		
		if (velocity < 0.0F) {
			this.velocity = this.velocity + 20.0F;
		}else {
			this.velocity = this.velocity - 20.0F;
		}
		this.wheelView.handler.sendEmptyMessage(WheelHandler.WHAT_INVALIDATE_LOOP_VIEW);
	}
}
