/*
 * Carries one video decode result, either a Bitmap or a raw AVFrame, together with its source
 * packet.
 */
package com.cydalin.spotmau.dev.ipc.decoder;

import android.graphics.Bitmap;

import com.cydalin.core.av.jni.AVFrame;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;

public class DecodedFrame {
    public Bitmap bitmap;
    public AVFrame frame;
    public SPStatusBody packet;
}
