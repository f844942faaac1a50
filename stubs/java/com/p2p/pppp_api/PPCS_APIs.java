// Stand-in for the CS2 PPCS P2P SDK (com.p2p.pppp_api.PPCS_APIs, native, no public coordinates).
// The camera link itself can't be had here: initialising works, but no device can be reached, so
// PPCS_Connect fails cleanly with the SDK's error codes and the session calls report an invalid
// session.
package com.p2p.pppp_api;

public class PPCS_APIs {
    private static final int ERROR_PPCS_SUCCESSFUL = 0;
    private static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    private static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    private static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    private static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;

    private static volatile boolean initialized;

    public static int PPCS_Initialize(byte[] initString) {
        if (initString == null || initString.length == 0) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Returns a session id, or a negative error: no device is reachable through this stand-in. */
    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        if (did == null || did.isEmpty()) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        return ERROR_PPCS_DEVICE_NOT_ONLINE;
    }

    public static int PPCS_Check(int sessionHandle, st_PPCS_Session sessionInfo) {
        return initialized ? ERROR_PPCS_INVALID_SESSION_HANDLE : ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Close(int sessionHandle) {
        return initialized ? ERROR_PPCS_INVALID_SESSION_HANDLE : ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Write(int sessionHandle, byte channel, byte[] dataBuf, int dataSize) {
        return initialized ? ERROR_PPCS_INVALID_SESSION_HANDLE : ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Read(int sessionHandle, byte channel, byte[] dataBuf, int[] dataSize, int timeoutMs) {
        if (dataSize != null && dataSize.length > 0) {
            dataSize[0] = 0;
        }
        return initialized ? ERROR_PPCS_INVALID_SESSION_HANDLE : ERROR_PPCS_NOT_INITIALIZED;
    }
}
