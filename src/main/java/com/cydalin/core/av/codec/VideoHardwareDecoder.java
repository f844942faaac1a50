/*
 * Decodes H.264 (video/avc) access units one at a time with an Android MediaCodec decoder and
 * copies each decoded picture into an AVFrame as separate Y, U and V planes. init creates the
 * codec, configures it for a fixed 1920x1080 format without an output surface, and starts it.
 * decode calls init itself on first use, and release stops and frees the codec so the next decode
 * builds a new one. Each decode call queues one input buffer and then waits briefly for one output
 * buffer. It returns 1 with a filled frame, 0 when no frame has come out yet, or -1 on failure.
 */
package com.cydalin.core.av.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;

import com.cydalin.common.log.Logs;
import com.cydalin.core.av.jni.AVFrame;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoHardwareDecoder {

      /**
       * Null before init, after a failed creation and after release.
       */
      private MediaCodec codec;
      /**
       * Drives lazy initialization in decode, and becomes true only after start() returned.
       */
      private boolean initialized;
      private int width;
      private int height;

      public VideoHardwareDecoder(int width, int height) {
            this.initialized = false;
            this.width = width;
            this.height = height;
            // The configured size is always 1920x1080, whatever is passed in.
            this.width = 1920;
            this.height = 1080;
      }

      /**
       * On an IOException from codec creation, this logs and returns with initialized left false.
       */
      public void init() {
            try {
                  codec = MediaCodec.createDecoderByType("video/avc");
            } catch (IOException e) {
                  Logs.error("WsIPC-VideoHardwareDecoder", "init codec exception:" + e.getMessage());
                  return;
            }
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[0]));
            mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[0]));
            // A null surface and crypto with flags 0 configure a decoder whose output is read back
            // from ByteBuffers, which decode depends on.
            codec.configure(mediaFormat, null, null, 0);
            codec.start();
            initialized = true;
            Logs.debug("WsIPC-VideoHardwareDecoder", "init video codec width:" + width + ",height:" + height);
      }

      @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
      public void release() {
            Logs.debug("WsIPC-VideoHardwareDecoder", "unInit video codec");
            // Repeated calls skip the codec once it is null. Clearing initialized makes the next
            // decode create and start a fresh codec.
            if (codec != null) {
                  codec.stop();
                  codec.release();
                  codec = null;
            }
            initialized = false;
      }

      @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
      public int decode(byte[] in, int size, AVFrame avFrame) {
            // This is the lazy start, and the 50 ms pause follows a fresh start. If init failed,
            // codec is null and the first codec call below throws, which the catch turns into -1.
            if (!initialized) {
                  init();
                  SystemClock.sleep(50);
            }
            try {
                  MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                  // Allows up to three input dequeue attempts. The count drops to 2 and then 1
                  // with a 50 ms wait each time, and the third failure returns -1.
                  int inRetryCount = 3;
                  while (true) {
                        // The timeout is in microseconds, so each attempt waits up to 10 ms for a
                        // free input buffer.
                        int inIndex = codec.dequeueInputBuffer(10000);
                        if (inIndex >= 0) {
                              ByteBuffer byteBuffer;
                              // Before API 21, input buffers come from the array form and are
                              // cleared here before writing. Later versions use the per-index
                              // getter.
                              if (Build.VERSION.SDK_INT < 21) {
                                    byteBuffer = codec.getInputBuffers()[inIndex];
                                    ((Buffer) byteBuffer).clear();
                              } else {
                                    byteBuffer = codec.getInputBuffer(inIndex);
                              }
                              if (byteBuffer == null) {
                                    return -1;
                              }
                              // Copies the first size bytes of in. A size larger than the buffer's
                              // capacity throws and ends in -1.
                              byteBuffer.put(in, 0, size);
                              // The input is queued with presentation time 0 and no flags. The 50
                              // ms pause gives the decoder time to produce output before polling.
                              codec.queueInputBuffer(inIndex, 0, size, 0, 0);
                              SystemClock.sleep(50);
                              // The format-changed and unknown-status branches below share this
                              // budget, and each of them decrements it.
                              int outCount = 3;
                              while (true) {
                                    int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                                    if (outIndex >= 0) {
                                          // The array form of output buffers is used on every API
                                          // level.
                                          ByteBuffer buffer = codec.getOutputBuffers()[outIndex];
                                          MediaFormat format = codec.getOutputFormat();
                                          int pxFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                          // These locals shadow the fields, so the reported frame
                                          // size comes from the decoder's output format, not from
                                          // the configured 1920x1080.
                                          int width = format.getInteger(MediaFormat.KEY_WIDTH);
                                          int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                                          int yuvSize = buffer.remaining();
                                          // Everything past the luma plane is taken as interleaved
                                          // chroma. E.g. a 1920x1080 frame of 3,110,400 bytes
                                          // gives ySize 2,073,600, uvSize 1,036,800 and 518,400
                                          // bytes each for U and V.
                                          int ySize = width * height;
                                          int uvSize = yuvSize - ySize;
                                          int uSize = uvSize / 2;
                                          int vSize = uvSize / 2;
                                          byte[] yBytes = new byte[ySize];
                                          buffer.get(yBytes, 0, ySize);
                                          byte[] uvBytes = new byte[uvSize];
                                          buffer.get(uvBytes, 0, uvSize);
                                          byte[] uBytes = new byte[uSize];
                                          byte[] vBytes = new byte[vSize];
                                          // Split the interleaved chroma plane into separate U and V planes
                                          for (int i = 0; i < uvSize / 2; i++) {
                                                uBytes[i] = uvBytes[i * 2];
                                                vBytes[i] = uvBytes[1 + (i * 2)];
                                          }
                                          avFrame.setYUV(yBytes, ySize, uBytes, uSize, vBytes, vSize);
                                          avFrame.setFrameSize(width, height);
                                          avFrame.setPixelFormat(pxFormat);
                                          // The buffer is released without rendering, since no
                                          // surface is configured and the data was already copied
                                          // out.
                                          codec.releaseOutputBuffer(outIndex, false);
                                          return 1;
                                    }
                                    // No frame yet, so this returns 0 with the input already
                                    // queued, and its output may be picked up by a later call.
                                    if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                          Logs.debug("WsIPC-VideoHardwareDecoder", "info try again later");
                                          return 0;
                                    }
                                    // Returns 0 as well. getOutputBuffers is read again for every
                                    // frame, so nothing is cached here to refresh.
                                    if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                          Logs.debug("WsIPC-VideoHardwareDecoder", "info output buffers changed");
                                          return 0;
                                    }
                                    // Any other negative status retries with a 50 ms wait while
                                    // the shared count stays at 0 or above. E.g. starting from 3
                                    // it waits at 2, 1 and 0, then returns -1 when the count
                                    // reaches -1.
                                    if (outIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                          Logs.error("WsIPC-VideoHardwareDecoder", "out index is negative:" + outIndex);
                                          outCount--;
                                          if (outCount >= 0) {
                                                SystemClock.sleep(50);
                                          } else {
                                                return -1;
                                          }
                                          continue;
                                    }
                                    MediaFormat mediaFormat = codec.getOutputFormat();
                                    Logs.debug("WsIPC-VideoHardwareDecoder",
                                          "info output format changed width:" + mediaFormat.getInteger(
                                                MediaFormat.KEY_WIDTH) + ",height:" + mediaFormat.getInteger(
                                                MediaFormat.KEY_HEIGHT) + ",format:" + mediaFormat.getInteger(
                                                MediaFormat.KEY_COLOR_FORMAT));
                                    // A format change only logs the new format. The loop polls
                                    // again after 50 ms and returns 0 once the shared count drops
                                    // below zero.
                                    outCount--;
                                    if (outCount < 0) {
                                          return 0;
                                    }
                                    SystemClock.sleep(50);
                              }
                        } else {
                              inRetryCount--;
                              if (inRetryCount > 0) {
                                    SystemClock.sleep(50);
                                    Logs.error("WsIPC-VideoHardwareDecoder", "in index is negative:" + inIndex);
                              } else {
                                    return -1;
                              }
                        }
                  }
            } catch (Exception e) {
                  // Any codec or buffer exception, including IllegalStateException from a codec in
                  // the wrong state, is logged and gives -1.
                  Logs.error("WsIPC-VideoHardwareDecoder", "decode error :" + e);
                  e.printStackTrace();
                  return -1;
            }
      }

}
