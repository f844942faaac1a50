/*
 * Manual-add screen for IP cameras, built on BaseManuallyAddFragment. It supplies four tip
 * strings, the last carrying a tappable link that hands control to the host
 * ManuallyAddDeviceDetailActivity. It also supplies the camera drawables, the IPC category and
 * type key, no tip icon, and support for skipping. When a device is bound, the type row is made
 * visible for camera devices.
 */
package com.cydalin.ui.device.scan.mad;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;

public class IpcAddFragment extends BaseManuallyAddFragment {
    public static final String TAG = "h";

    @Override
    protected CharSequence[] getTips() {
        CharSequence[] tips = new CharSequence[]{
                ResourceUtil.getString(R.string.add_dev_ipc_tips_01),
                ResourceUtil.getString(R.string.add_dev_ipc_tips_02),
                ResourceUtil.getString(R.string.add_dev_ipc_tips_03),
                ResourceUtil.getString(R.string.add_dev_ipc_tips_04)
        };
        //设置点击事件
        SpannableString s = new SpannableString(tips[3]);
        // The span covers only the last two characters of the fourth tip; for a 12-character tip
        // it runs from index 10 to 12. Tapping it calls initLocationHelper and then
        // finishWithPermissionDenied on the host, and does nothing under any other activity.
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (getActivity() instanceof ManuallyAddDeviceDetailActivity) {
                    ((ManuallyAddDeviceDetailActivity) getActivity()).initLocationHelper();
                    ((ManuallyAddDeviceDetailActivity) getActivity()).finishWithPermissionDenied();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);//下划线
                ds.setColor(ResourceUtil.getColor(R.color.public_color_main));
            }
        }, tips[3].length() - 2, tips[3].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The styled copy replaces the plain string in the array so the link reaches the caller.
        tips[3] = s;
        return tips;
    }

    @Override
    protected int getIconResource(boolean isN) {
        return isN ? R.drawable.device_add_ipcamera_n : R.drawable.device_add_ipcamera_d;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.IPC;
    }

    @Override
    protected Integer getTipIcon() {
        return null;
    }

    @Override
    protected String getTypeKey() {
        return "ipc";
    }

    @Override
    protected void bindDevice(DeviceBase halDevice) {
        super.bindDevice(halDevice);
        // The type row is shown only for camera devices. Other DeviceBase types keep whatever
        // visibility the base class set.
        if (halDevice instanceof CameraDevice)
            typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean supportsSkip() {
        return true;
    }
}
