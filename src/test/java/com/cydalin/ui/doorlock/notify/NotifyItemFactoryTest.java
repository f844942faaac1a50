package com.cydalin.ui.doorlock.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.RemoteViews;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D8: a quick-control slot in the notification bar acts only on a reachable device with a known state. */
@RunWith(RobolectricTestRunner.class)
public class NotifyItemFactoryTest {

    @Test
    public void outletSlotRefusesAnOfflineOrUnknownOutletAndLocksGetNoSlot() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        ResourceUtil.init(app);
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.view_quick_notification);
        QuickNotificationManager.NotifyItemView slot = QuickNotificationManager.NotifyItemView.getItemView(1);
        OutletDevice outlet = new OutletDevice("outlet-1", 0) {
            @Override
            public String getRealTimeStatus() {
                return null; // no status reported yet
            }
        };
        outlet.name = "Kettle";

        NotifyItem item = NotifyItemFactory.create(app, slot, views, outlet);
        assertTrue(item instanceof OutletNotifyItem);
        item.performAction();
        assertEquals(app.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());

        outlet.addChannel(new RemoteLink(outlet));
        outlet.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        item.performAction();
        assertEquals(app.getString(R.string.home_dev_no_status), ShadowToast.getTextOfLatestToast());

        assertNull(NotifyItemFactory.create(app, slot, views, new DoorLockV4("lock-1", 0, CategoryType.DoorLock)));
    }
}
