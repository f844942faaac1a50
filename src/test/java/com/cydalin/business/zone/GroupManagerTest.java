/*
 * Checks GroupManager, the shared holder of a home's zones, against a zone list served by
 * MockWebServer. load() queues that list, calls loadZones and polls the main looper until the
 * callback delivers, then confirms the request path. Each test starts with load(). The tests cover
 * zone order, finding the zone of a device or a scene with the default zone as fallback, a user's
 * role in a zone, and a device update that must leave the device in its zone.
 */
package com.cydalin.business.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyIdProvider;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.utils.UserTokenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Rooms of a home (jobs D2/D3): order, where devices and scenes belong, who manages a room. */
@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {
    /**
     * The reply lists zones 3, 1 and 7 in that order. Zone 1 is flagged default, zone 3 holds
     * device d1 and scene 5, and user 42 has role 1 in zone 3 and role 10 in zone 7.
     */
    private static final String ZONES = "{\"status\":200,\"result\":["
            + "{\"zone_id\":3,\"zone_name\":\"Kitchen\",\"bind_devices\":[\"d1\"],\"bind_scenes\":[5],"
            + "\"bind_users\":[{\"id\":42,\"role\":1}]},"
            + "{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,\"bind_devices\":[\"d2\"]},"
            + "{\"zone_id\":7,\"zone_name\":\"Bedroom\",\"bind_users\":[{\"id\":42,\"role\":10}]}]}";

    private final MockWebServer server = new MockWebServer();
    /**
     * getInstance returns one shared object, so each test calls load to set its zones before
     * checking them.
     */
    private final GroupManager zones = GroupManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Logs.init(RuntimeEnvironment.getApplication());
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, new AppBuildInfo());
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        // Runs before each test and gives the shared manager new token and family id providers.
        zones.init(new UserTokenHelper(), new FamilyIdProvider());
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void loadedZonesPutTheDefaultFirstAndPlaceDevicesScenesAndMembers() throws Exception {
        load();
        List<DeviceGroup> all = zones.getZones();
        // The default zone moves to the front, and the other zones follow as 7 then 3 rather than
        // in reply order.
        assertEquals(1, all.get(0).groupId);
        assertEquals(7, all.get(1).groupId);
        assertEquals(3, all.get(2).groupId);
        DeviceGroup kitchen = all.get(2);
        assertTrue(zones.isDefaultZone(all.get(0)));
        assertEquals(kitchen, zones.getGroupOfDevice("d1"));
        // A device id found in no zone maps to the default zone instead of null.
        assertEquals(all.get(0), zones.getGroupOfDevice("unknown"));
        assertEquals(kitchen, zones.getZoneOfScene(5));
        // Scene id 0 belongs to no zone, so it also falls back to the default zone.
        assertEquals(all.get(0), zones.getZoneOfScene(0));
        // Role 1 counts as manager and role 10 only as member, so user 42 manages exactly one
        // zone.
        assertTrue(zones.isManagerOf(kitchen, 42));
        assertFalse(zones.isManagerOf(all.get(1), 42));
        assertTrue(zones.isMemberOf(all.get(1), 42));
        assertEquals(1, zones.getManagedZonesOf(42).size());
    }

    @Test
    public void anUpdatedDeviceStaysInItsRoom() throws Exception {
        load();
        // The anonymous DeviceBase subclass only has to supply transformRealTimeStatus. The update
        // is matched by its id, d1.
        zones.onDeviceUpdated(new DeviceBase("d1", 1, CategoryType.Switcher) {
            @Override public JsonResult transformRealTimeStatus(String s) { return null; }
        });
        List<DeviceGroup> all = zones.getZones();
        // The update must not copy d1 into the default zone's tags, and d1 stays in the kitchen
        // zone.
        assertFalse(all.get(0).tags.contains("d1"));
        assertEquals(all.get(2), zones.getGroupOfDevice("d1"));
    }

    /**
     * The reply is queued before the call so the request is answered at once. The method then
     * waits up to five seconds for a non-null list before checking which path the request hit.
     */
    private void load() throws Exception {
        server.enqueue(new MockResponse().setBody(ZONES));
        final AtomicReference<List<DeviceGroup>> loaded = new AtomicReference<>();
        zones.loadZones("getHomeZoneList", new ResultCallback<List<DeviceGroup>>() {
            @Override
            public void onResultCallback(int code, List<DeviceGroup> value) {
                loaded.set(value);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return loaded.get() != null;
            }
        });
        // The name passed to loadZones, getHomeZoneList, becomes this request path.
        assertEquals("/home/get_zone_list", server.takeRequest().getRequestUrl().encodedPath());
    }

    /**
     * Idles the main looper so posted callbacks run, then sleeps 5 ms, and repeats until done is
     * true. It gives up silently after five seconds and leaves the caller's assertions to report
     * the failure.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
