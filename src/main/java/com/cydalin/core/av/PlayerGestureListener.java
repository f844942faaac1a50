/*
 * Turns touch gestures on a view into player callbacks. Confirmed single taps and double taps go
 * to the tap listener, and flings go to the direction listener when flinging is enabled. The
 * listener builds its own GestureDetector around itself, and touch events must be passed to the
 * detector from getDetector for any callback to fire.
 */
package com.cydalin.core.av;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.core.av.interfaces.IMediaPlayer;

/**
 * 视频手势事件拦截类
 */

public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

      private final GestureDetector detector;
      private final View view;
      private boolean flingEnabled = true;
      private IMediaPlayer.ViewDirectionListener flingListener;
      private IMediaPlayer.ViewClickListener tapListener;

      public PlayerGestureListener(View view) {
            this.view = view;
            this.detector = new GestureDetector(this);
      }

      public void setFlingEnabled(boolean flingEnabled) {
            this.flingEnabled = flingEnabled;
      }

      public void setFlingListener(IMediaPlayer.ViewDirectionListener flingListener) {
            this.flingListener = flingListener;
      }

      public void setTapListener(IMediaPlayer.ViewClickListener tapListener) {
            this.tapListener = tapListener;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returns true, consuming the tap, even when no listener is set.
            if (tapListener != null) tapListener.onClick(view);
            return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
            if (tapListener != null) tapListener.onDoubleClick(view);
            return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
            if (flingEnabled && flingListener != null) {
                  float offsetX = e2.getX() - e1.getX();
                  float offsetY = e2.getY() - e1.getY();

                  // The axis with the larger absolute offset wins, and equal offsets report no
                  // direction. Movement must exceed 100 px on that axis with nonzero velocity
                  // along it. E.g. start x 300, end x 150, y change 20 is horizontal, and 300 -
                  // 150 = 150 > 100, so Right is reported.
                  if (Math.abs(offsetX) - Math.abs(offsetY) > 0) {
                        // Right is reported for a finger moving left and Left for one moving
                        // right. Vertically, upward movement reports Down and downward movement
                        // reports Up.
                        if (e1.getX() - e2.getX() > 100 && Math.abs(v) > 0) {
                              flingListener.onDirection(view, DirectionType.Right);
                        } else if (e2.getX() - e1.getX() > 100 && Math.abs(v) > 0) {
                              flingListener.onDirection(view, DirectionType.Left);
                        }
                  } else if (Math.abs(offsetX) - Math.abs(offsetY) < 0) {
                        if (e1.getY() - e2.getY() > 100 && Math.abs(v1) > 0) {
                              flingListener.onDirection(view, DirectionType.Down);
                        } else if (e2.getY() - e1.getY() > 100 && Math.abs(v1) > 0) {
                              flingListener.onDirection(view, DirectionType.Up);
                        }
                  }
                  // The fling is consumed whenever flinging is enabled and a listener is set, even
                  // if no direction passed the threshold.
                  return true;
            }
            return false;
      }

      public GestureDetector getDetector() {
            return detector;
      }
}
