// Stand-in for the CS2 PPCS peer-to-peer library (com.p2p.pppp_api, a native vendor library with
// no public coordinates): the static calls dev.ipc.PpcsSession and core.p2p.ppcs.IpcPpcsConnection
// make. It is the camera's transport; without the native library no camera can be reached.
// PPCS_Initialize takes the SDK's licence (init) string: as a licence check it always refuses,
// and every connect then reports the library not initialised, which the callers handle as a
// failed connection.
package com.p2p.pppp_api;

public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_TIMEOUT = -13;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;

    public static int PPCS_Initialize(byte[] initString) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Check(int sessionHandle, st_PPCS_Session sessionInfo) {
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Close(int sessionHandle) {
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Write(int sessionHandle, byte channel, byte[] data, int size) {
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Read(int sessionHandle, byte channel, byte[] data, int[] size, int timeoutMs) {
        if (size != null && size.length > 0) {
            size[0] = 0;
        }
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }
}
