/*
 * Guards a shared native audio decoder (AudioDecoder) used by several named sources. init and
 * release keep a set of active sources under one lock, so the native decoder is uninitialized only
 * when the last source leaves. The most recent init decides which source decode accepts. decode
 * takes the same lock with a 100 ms limit, so decoding never overlaps init or release.
 */
package com.cydalin.core.av;

import com.cydalin.common.log.Logs;
import com.cydalin.core.av.jni.AudioDecoder;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public class FaacDecoder {

      static {
            // Initializes the native decoder once when the class loads, and init calls it again
            // for every source.
            AudioDecoder.init();
      }

      private static final ReentrantLock lock = new ReentrantLock();
      private static final Set<String> sources = new CopyOnWriteArraySet<>();
      /**
       * It is set only by init and is not cleared by release.
       */
      private static volatile String currentSource;

      public static int init(String source) {
            lock.lock();
            try {
                  currentSource = source;
                  sources.add(source);
                  AudioDecoder.init();
                  Logs.debug("FaacDecoder", "faac decoder init:" + sources);
            } finally {
                  lock.unlock();
            }
            return 0;
      }

      public static int release(String source) {
            lock.lock();
            try {
                  sources.remove(source);
                  // Adding the same source twice keeps one entry, so a single release removes it
                  // however many times init ran.
                  if (sources.size() == 0) {
                        AudioDecoder.uninit();
                  }
                  Logs.debug("FaacDecoder", "faac decoder uninit:" + sources);
            } finally {
                  lock.unlock();
            }
            return 0;
      }

      /**
       * Returns the native result, or -1 for a null source. Throws TimeoutException if the lock is
       * not free within 100 ms, and IllegalStateException when the native decoder is down or
       * source is not the one last passed to init.
       */
      public static int decode(String source, byte[] buffer, byte[] outBuffer, int size) throws Exception {
            if (null == source) return -1;
            if (!lock.tryLock(100, TimeUnit.MILLISECONDS)) {
                  throw new TimeoutException("Try lock timeout!");
            }
            try {
                  if (!AudioDecoder.isInitialized()) {
                        throw new IllegalStateException("Audio decoder is not initialized!");
                  }
                  if (!source.equals(currentSource)) {
                        throw new IllegalStateException("Not matched audio source.");
                  }
                  return AudioDecoder.decodeAudio(buffer, outBuffer, size);
            } finally {
                  lock.unlock();
            }
      }
}
