package com.cydalin.spotmau.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cydalin.common.util.DesUtils;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.impl.AppSettingManager;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager.ModuleType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** App settings as stored: module-prefixed keys in "setting_app", objects as Base64 serialised text; the DES text helper. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingManagerTest {

    private AppSettingManager settings;

    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, new AppBuildInfo());
        settings = new AppSettingManager();
    }

    @Test
    public void valuesAreKeptUnderModuleNameAndKey() {
        settings.putInt2(0, ModuleType.DLOCK, "count", 5);
        settings.putString2(0, ModuleType.USER, "name", "tom");
        assertEquals(5, settings.getInt(0, ModuleType.DLOCK, "count", -1));
        assertEquals(-1, settings.getInt(0, ModuleType.DEVICE, "count", -1));
        assertEquals("tom", RuntimeEnvironment.getApplication()
                .getSharedPreferences("setting_app", Context.MODE_PRIVATE).getString("USERname", null));
    }

    @Test
    public void objectsComeBackFromTheirSerialisedText() {
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("a", "b"));
        settings.putObject(0, ModuleType.IPC, "ids", ids);
        assertEquals(ids, settings.getObject(0, ModuleType.IPC, "ids"));
        assertNull(settings.getObject(0, ModuleType.IPC, "none"));
        RuntimeEnvironment.getApplication().getSharedPreferences("setting_app", Context.MODE_PRIVATE)
                .edit().putString("IPCbad", "not base64 of an object").commit();
        assertNull(settings.getObject(0, ModuleType.IPC, "bad"));
    }

    @Test
    public void desTextRoundTrips() throws Exception {
        String secret = DesUtils.encrypt("pass 123");
        assertEquals("pass 123", DesUtils.decrypt(secret));
        assertEquals(24, secret.length()); // 8 bytes + a whole padding block, Base64
    }
}
