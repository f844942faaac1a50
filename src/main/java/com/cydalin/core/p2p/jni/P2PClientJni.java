/*
 * Exposes a native P2P client to Java as one shared instance created when the class loads. The
 * static block loads the native library, creates a native client whose handle is kept in
 * clientHandle, and sets the native log level and log directory. Each public method forwards to a
 * native function, passing that handle for session calls. Each one catches UnsatisfiedLinkError,
 * so a missing native symbol becomes a log line and, where a value is returned, -1000. If loading
 * fails, getInstance returns null, so callers must check for that before calling anything.
 */
package com.cydalin.core.p2p.jni;

import android.util.Log;

import com.cydalin.common.log.Logs;

public class P2PClientJni {
    /**
     * Stays null when any link error occurs during class initialisation.
     */
    private static P2PClientJni instance;
    /**
     * Native client handle from nativeCreateClient; every session-level native call takes it,
     * while start and stop do not.
     */
    private long clientHandle;

    static {
        // An UnsatisfiedLinkError anywhere in this block, even after the instance and handle
        // exist, lands in the catch and leaves instance null.
        try {
            System.loadLibrary("SpotmauP2PClient");
            instance = new P2PClientJni();
            instance.clientHandle = instance.nativeCreateClient();
            Log.d("P2PClientJni", "[P2P]init spotmau p2p ok!");
            nativeSetLogLevel(2);
            nativeSetLogFileName(Logs.getConfig().getLogDir());
        } catch (UnsatisfiedLinkError e) {
            instance = null;
            Log.e("P2PClientJni", "[P2P]loadLibrary SpotmauP2P lib," + e.getMessage());
        }
    }

    /**
     * Private so the static block creates the only instance.
     */
    private P2PClientJni() {
    }

    public static P2PClientJni getInstance() {
        return instance;
    }

    public void start(int port) {
        try {
            this.nativeStart(port);
        } catch (UnsatisfiedLinkError e) {
            Log.e("P2PClientJni", "[P2P]start err=" + e);
        }
    }

    public void stop() {
        try {
            int ret = this.nativeStop();
            Logs.debug("P2PClientJni", "thread stop:" + ret);
        } catch (UnsatisfiedLinkError e) {
            Log.e("P2PClientJni", "[P2P]stop err=" + e);
        }
    }

    public int connect(String uid, int timeOut) {
        try {
            return this.nativeConnect(this.clientHandle, uid, timeOut, false);
        } catch (UnsatisfiedLinkError e) {
            Log.e("P2PClientJni", "[P2P]connect err=" + e);
            return -1000;
        }
    }

    public int readData(int sessionId, byte chnl, byte[] buffer, int len, int timeout) {
        try {
            // One-element array used in both directions: it carries the buffer size in and
            // receives the native byte count back. If the native call returns 0 and leaves 1200 in
            // readLen[0], readData returns 1200, while a negative native code is returned
            // unchanged.
            int[] readLen = new int[]{len};
            int ret = this.nativeReadChannelData(this.clientHandle, sessionId, chnl, buffer, readLen, timeout);
            if (ret >= 0) {
                ret = readLen[0];
            }

            return ret;
        } catch (UnsatisfiedLinkError e) {
            Log.e("P2PClientJni", "[P2P]readData err=" + e);
            return -1000;
        }
    }

    public int writeData(int sessionId, byte chnl, byte[] buffer, int len, int timeout) {
        try {
            // Uses the same in/out length convention as readData, so success returns the byte
            // count the native side reports.
            int[] writeLen = new int[]{len};
            int ret = this.nativeWriteChannelData(this.clientHandle, sessionId, chnl, buffer, writeLen, timeout);
            if (ret >= 0) {
                ret = writeLen[0];
            }

            return ret;
        } catch (UnsatisfiedLinkError e) {
            Log.e("P2PClientJni", "[P2P]writeData err=" + e);
            return -1000;
        }
    }

    public int checkConn(int sessionId, SessionState ss) {
        try {
            // The outputs are copied into ss only when ret is non-negative and ss is not null;
            // otherwise ss keeps its previous values.
            int[] chnlRv = new int[]{0};
            int[] p2pRv = new int[]{0};
            int ret = this.nativeCheckConn(this.clientHandle, sessionId, chnlRv, p2pRv);
            if (ret >= 0 && ss != null) {
                ss.relayState = chnlRv[0];
                ss.p2pState = p2pRv[0];
            }

            return ret;
        } catch (UnsatisfiedLinkError e) {
            Log.e("P2PClientJni", "[P2P]checkConn err=" + e);
            return -1000;
        }
    }

    public int close(int sessionId) {
        try {
            int ret = this.nativeClose(this.clientHandle, sessionId);
            Logs.debug("P2PClientJni", "close:" + ret);
            return ret;
        } catch (UnsatisfiedLinkError e) {
            Log.e("P2PClientJni", "[P2P]close err=" + e);
            return -1000;
        }
    }

    private native long nativeCreateClient();

    private native int nativeStart(int port);

    private native int nativeStop();

    private native int nativeConnect(long handle, String uid, int timeout, boolean option);

    private native int nativeReadChannelData(long handle, int sessionId, byte channel, byte[] buffer, int[] length, int timeout);

    private native int nativeWriteChannelData(long handle, int sessionId, byte channel, byte[] buffer, int[] length, int timeout);

    private native int nativeCheckConn(long handle, int sessionId, int[] relayState, int[] p2pState);

    private native int nativeClose(long handle, int sessionId);

    private static native void nativeSetLogLevel(int level);

    private static native void nativeSetLogFileName(String fileName);
}
