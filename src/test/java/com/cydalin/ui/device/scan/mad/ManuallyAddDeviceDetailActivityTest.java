package com.cydalin.ui.device.scan.mad;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** E3: adding a device by category shows that category's "press the button" page. */
@RunWith(RobolectricTestRunner.class)
public class ManuallyAddDeviceDetailActivityTest {

    private Application app;

    @Before
    public void appReady() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        AppContext.getInstance().loaded = true;
        ResourceUtil.init(app);
        Logs.init(app);
    }

    private Fragment page(CategoryType category) {
        ManuallyAddDeviceDetailActivity screen = Robolectric.buildActivity(ManuallyAddDeviceDetailActivity.class,
                ManuallyAddDeviceDetailActivity.createIntent(app, category, category)).setup().get();
        screen.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void eachCategoryGetsItsAddPage() {
        assertTrue(page(CategoryType.Outlet) instanceof OutletAddFragment);
        assertTrue(page(CategoryType.DoorLockYW) instanceof DoorLockAddFragment);
        assertTrue(page(CategoryType.SensorInfrared) instanceof InfraredAddFragment);
    }
}
