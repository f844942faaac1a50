package com.cydalin.ui.device.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** F8: the gateway's system check lists each step as passed or failed; unknown devices are not counted. */
@RunWith(RobolectricTestRunner.class)
public class CBoxCheckAdapterTest {

    @Test
    public void stepsShowPassedOrFailedAndTheEndAddsNoDeviceRowForUnknownDevices() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        Logs.init(app);
        CBoxCheckAdapter check = new CBoxCheckAdapter(app);
        check.addResult("dns", 1);
        check.addResult("innet", 0);
        Map<String, Object> devices = new HashMap<>();
        devices.put("off", Collections.singletonList("not-in-this-home"));
        check.addResult("onlines", devices);
        check.addResult("finish", null);
        assertEquals(2, check.getCount());

        FrameLayout parent = new FrameLayout(app);
        View dns = check.getView(0, null, parent);
        View innet = check.getView(1, null, parent);
        assertEquals(app.getString(R.string.cbox_check_common_suc), text(dns, R.id.tv_cbox_child_username));
        assertEquals(app.getString(R.string.cbox_check_dns_normal), text(dns, R.id.tv_cbox_child_devname));
        assertEquals(app.getString(R.string.cbox_check_common_failed), text(innet, R.id.tv_cbox_child_username));
        assertEquals(app.getString(R.string.cbox_check_innet_failed), text(innet, R.id.tv_cbox_child_devname));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
