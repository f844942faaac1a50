/*
 * Contract for a player tied to an Android View: start, pause, mute and release it, capture a
 * frame asynchronously as a Bitmap, and pick an audio/video sync mode. Nested listeners report
 * single and double clicks, and a DirectionType, for the view.
 */
package com.cydalin.core.av.interfaces;

import android.graphics.Bitmap;
import android.view.View;

import com.cydalin.common.AsyncCallback;
import com.cydalin.core.av.DirectionType;

public interface IMediaPlayer {

   void start();

   //截图
   void captureFrame(AsyncCallback<Bitmap> callback);

   void setMuted(boolean muted);

   void pause();

   void release();

   void setOnViewClickListener(ViewClickListener viewClickListener);

   //音频视频同步模式
   void setSyncMode(SyncMode mode);


   enum SyncMode {
      Fps, Pts, None
   }

   interface ViewClickListener {
      void onClick(View view);

      void onDoubleClick(View view);

   }
   interface ViewDirectionListener {
      void onDirection(View view, DirectionType type);

   }
}
