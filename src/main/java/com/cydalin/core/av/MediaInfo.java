/*
 * Plain mutable holder for a media item's duration and frame width and height, with a readable
 * toString.
 */
package com.cydalin.core.av;

public class MediaInfo {
      public long duration;
      public int width;
      public int height;

      @Override
      public String toString() {
            return "MediaInfo{" + "duration=" + duration + ", width=" + width + ", height=" + height + '}';
      }
}
