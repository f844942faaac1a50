/*
 * Static helpers for camera albums and for the selected camera. One maps a file type to the string
 * resource for its label. The other two read and write the chosen camera's id per user through
 * AppSettings, keyed by the session's user id, and resolve that id to a device through
 * DeviceCenter.
 */
package com.cydalin.ui.ipc;

import com.cydalin.spotmau.core.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.user.service.UserSession;

/**
 * <pre>
 *     desc   : 摄像机对外功能实现类
 * </pre>
 */
public class IpcHelper {
    /**
     * LocalCaptureImage and CaptureImage map to the same label. Any type not listed leaves -1, so
     * a caller has to check for it before using the result as a resource id. A null type throws
     * when the switch runs.
     */
    public static int getAlbumTypeStringRes(IPCFileType type) {
        int strId = -1;
        switch (type) {
            case LocalCaptureImage:
                strId = R.string.album_type_capture_image;
                break;
            case NormalVideo:
                strId = R.string.album_type_normal_video;
                break;
            case AlarmVideo:
                strId = R.string.album_type_alarm_video;
                break;
            case AlarmImage:
                strId = R.string.album_type_alarm_image;
                break;
            case CaptureImage:
                strId = R.string.album_type_capture_image;
                break;
            case CaptureVideo:
                strId = R.string.album_type_capture_video;
                break;
            case SceneCaptureImage:
                strId = R.string.album_type_scenecapture_image;
                break;
            case SceneCaptureVideo:
                strId = R.string.album_type_scenecapture_video;
                break;
            case RingVideo:
                strId = R.string.album_type_ring_video;
                break;
            case RingImage:
                strId = R.string.album_type_ring_image;
                break;
            case PirVideo:
                strId = R.string.album_type_pir_video;
                break;
            case PirImage:
                strId = R.string.album_type_pir_image;
                break;
        }
        return strId;
    }



    /**
     * 获取选择的摄像机
     */
    public static BaseIPC getCurrentIpc() {
        // A negative user id means no user is resolved, and nothing is looked up. A stored id that
        // names no device, or a device that is not a BaseIPC, also yields null.
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        int userId = userSession.getUserId();
        if(userId < 0) return null;
        String ipcId = AppSettings.getInstance().getStoredIpcId(userId);
        DeviceBase dev = DeviceCenter.getInstance().getDevice(ipcId);
        if (dev instanceof BaseIPC) {
            return (BaseIPC) dev;
        }
        return null;
    }

    /**
     * 保存选择的摄像机
     * @param ipc
     */
    public static void setCurrentIpc(BaseIPC ipc) {
        // Null cameras and negative user ids are ignored, which leaves any earlier stored choice
        // in place.
        if (ipc == null) return;
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        int userId = userSession.getUserId();
        if(userId < 0) return;
        AppSettings.getInstance().setStoredIpcId(userId, ipc.id);
    }

}
