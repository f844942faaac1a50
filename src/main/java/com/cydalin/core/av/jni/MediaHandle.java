/*
 * Releasable carrying an atomic released flag; loading the class runs FFmpegLibrary setup.
 */
package com.cydalin.core.av.jni;

import com.cydalin.core.av.interfaces.Releasable;

import java.util.concurrent.atomic.AtomicBoolean;

public class MediaHandle implements Releasable {

    AtomicBoolean released = new AtomicBoolean(false);

    static {
        FFmpegLibrary.initLibrary();
    }
}
