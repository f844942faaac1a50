/*
 * Builds a long-press popup of actions for one device. setDevice stores the device and loads one
 * of three option string arrays, chosen from the menu type fixed at construction and the device's
 * class. It also installs the matching click handler, so it must be called before the menu is
 * shown and again whenever the target device changes. Click positions map to array order, and
 * deletion is allowed only for the family head. The IPC variant can also make the device the
 * current camera and tell a listener when that changes.
 */
package com.cydalin.ui.device.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.ipc.IpcHelper;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;

public class DeviceMenu extends ListPopupMenu {
    /**
     * Menu kinds passed to the constructor; setDevice compares them with ==, and any other value
     * leaves both the option list and the click handler unset.
     */
    public static int MENU_TYPE_DEVICE = 111;
    public static int MENU_TYPE_IPC = 222;
    private int menuType;
    private ProgressDialogHelper menuAdapter = new ProgressDialogHelper(mActivity);
    private static Handler handler = new Handler();
    private DeviceBase device;
    /**
     * Receives onIpcSwitched only from switchIpc; while it is null, changing the current IPC
     * happens without any notification.
     */
    private OnIpcSwitchListener ipcSwitchListener;

    public DeviceMenu(Activity context, int menuType) {
        super(context);
        this.menuType = menuType;
    }

    /**
     * The option arrays differ by role, but the handler treats positions 0 and 1 the same for
     * both; only the delete branch checks the role again at click time.
     */
    private void showDeviceMenu() {
        String[] optionArray = null;
        if (FamilyManager.isFamilyHead()) {
            optionArray = mActivity.getResources().getStringArray(R.array.device_list_long_click_menu);
        } else {
            optionArray = mActivity.getResources().getStringArray(R.array.device_list_long_click_menu_by_member);
        }
        setData(optionArray);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        openDeviceDetail();
                        break;
                    case 1:
                        if (FamilyManager.isFamilyHead()) {
                            // MdbDevice instances go through a separate confirm-then-delete
                            // helper; every other device kind uses the general delete helper.
                            if (device instanceof MdbDevice) {
                                DeviceMenuHelper.confirmDeleteMdb(mActivity, device, false);
                            } else {
                                DeviceMenuHelper.deleteDevice(mActivity, device, false);
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT).show();
                            // Returning here skips dismiss, so a member who taps delete sees the
                            // toast while the menu stays open.
                            return;
                        }
                        break;
                    default:
                }
                dismiss();
            }
        });
    }

    private void showIpcMenu() {
        setData(mActivity.getResources().getStringArray(R.array.ipc_list_long_click_menu));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the IPC array order: 0 openDeviceDetail, 1 openDeviceInfo, 2
                // switchIpc, 3 delete for the family head only; any other position just dismisses.
                switch (position) {
                    case 0:
                        openDeviceDetail();
                        break;
                    case 1:
                        openDeviceInfo();
                        break;
                    case 2:
                        switchIpc();
                        break;
                    case 3:
                        if (FamilyManager.isFamilyHead()) {
                            DeviceMenuHelper.deleteDevice(mActivity, device, false);
                        } else {
                            Toast.makeText(mActivity, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    default:
                        break;
                }

                dismiss();
            }
        });
    }

    private void switchIpc() {
        BaseIPC old = IpcHelper.getCurrentIpc();
        // Assumes the device is a BaseIPC, which holds on the IPC menu path.
        IpcHelper.setCurrentIpc((BaseIPC) device);
        // Compares references, so choosing the camera that is already current stores it again
        // without notifying the listener.
        if (old != device) {
            if (ipcSwitchListener != null) {
                ipcSwitchListener.onIpcSwitched();
            }
        }
    }

    /**
     * CBox devices get a list whose only handled action, position 0, is deletion.
     */
    private void showCboxMenu() {
        setData(mActivity.getResources().getStringArray(R.array.device_list_cbox_long_click_menu));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (FamilyManager.isFamilyHead()) {
                            DeviceMenuHelper.deleteDevice(mActivity, device, false);
                        } else {
                            Toast.makeText(mActivity, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    default:
                }
                dismiss();
            }
        });
    }

    public void setDevice(DeviceBase device) {
        this.device = device;

        // Example: a CBox under MENU_TYPE_DEVICE gets the CBox list, any other device under that
        // type gets the general list, and under MENU_TYPE_IPC the device class is not checked.
        if (menuType == MENU_TYPE_DEVICE) {
            if (device instanceof CBox) {
                showCboxMenu();
            } else {
                showDeviceMenu();
            }
        } else if (menuType == MENU_TYPE_IPC) {
            showIpcMenu();
        }
    }

    private void openDeviceDetail() {
        // Casts the host activity, so this entry needs the menu to be built with a
        // BaseSpotmauActivity.
        ActivityLauncher.openDeviceRename((BaseSpotmauActivity) mActivity, device);
    }

    private void openDeviceInfo() {
        ActivityLauncher.openDeviceZoneSetting(mActivity, device.id);
    }

    public interface OnIpcSwitchListener {
        void onIpcSwitched();
    }
}
