package com.cydalin.ui.device.detail.outlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.outlet.bean.ChannelStatus;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** F3: the plug page follows the plug's reported channel and night light, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class OutletPresenterTest {

    static class Page implements OutletContract.OutletView {
        Boolean socket;
        Boolean nightLight;
        String error;

        public void setSocketState(Boolean open) { socket = open; }
        public void setPowerOn(boolean open) { }
        public void setNightLightState(Boolean open) { nightLight = open; }
        public void showLoading() { }
        public void showToast(int resId) { }
        public void showError(String msg) { error = msg; }
        public void showMessage(String msg) { }
        public void showInvalidDevice() { }
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    private static DeviceOutletPresenter plug;

    @Test
    public void reportedStatusAndErrorsReachThePage() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        Logs.init(app);
        OutletPresenter presenter = new OutletPresenter("outlet-9") {
            @Override
            protected OutletContract.DevicePresenter createOutletDevicePresenter(String dev) {
                return plug = new DeviceOutletPresenter(dev);
            }
        };
        plug.attachPresenter(presenter);
        Page page = new Page();
        presenter.attachView(page);

        OutletStatus status = new OutletStatus();
        ChannelStatus channel = new ChannelStatus();
        channel.chstatus = 1;
        status.channels = new ArrayList<>();
        status.channels.add(channel);
        status.light_status = 0;
        plug.onStatusUpdated(status, null);
        assertEquals(Boolean.TRUE, page.socket);
        assertEquals(Boolean.FALSE, page.nightLight);

        plug.onError(-1); // offline
        assertEquals(app.getString(R.string.device_offline), page.error);
        assertNull(page.socket);

        plug.onError(-2); // the command failed: redrawn from the last status
        assertEquals(app.getString(R.string.switch_control_failure), page.error);
        assertEquals(Boolean.TRUE, page.socket);
    }
}
