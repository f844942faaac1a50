/*
 * Checks door-lock rules: firmware gates per product id, and the privilege list and bind call
 * answered by a MockWebServer. setUp configures AppContext and HttpHelper and then points every
 * request at the mock server, which tearDown undoes. Results arrive through ResultCallback, so the
 * tests poll the main looper until the callback fires.
 */
package com.cydalin.spotmau.dev.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.dev.lockprivilege.DLockPrivilegeManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Door-lock rules: firmware gates per model, the privilege list as the app reads it, the password service's answer. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockRulesTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Logs.init(RuntimeEnvironment.getApplication());
        AppBuildInfo build = new AppBuildInfo();
        build.signKey = "key";
        build.signSecret = "secret";
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, build);
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        // The override is set after start because the URL needs the bound port. It is cleared in
        // tearDown so no later test reaches this stopped server.
        HttpHelper.setServerOverride(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    /**
     * Builds a DoorLockV2 with the given product id and firmware string in firmwareVerion.
     */
    private static DoorLock lock(int productId, String firmware) {
        DoorLock lock = new DoorLockV2("lock" + productId, productId, CategoryType.DoorLock);
        lock.firmwareVerion = firmware;
        return lock;
    }

    @Test
    public void firmwareGatesCompareVersionsSegmentBySegment() {
        // For product 2010, 4.00.02.0606 and 4.00.10.0101 pass while 4.00.01.0707 fails, so the
        // third segment decides before the fourth is looked at.
        assertTrue(lock(2010, "4.00.02.0606").isFirmwareSupported());
        assertTrue(lock(2010, "4.00.10.0101").isFirmwareSupported());
        assertFalse(lock(2010, "4.00.01.0707").isFirmwareSupported());
        // A longer version with the same leading segments passes, a shorter one does not.
        assertTrue(lock(2011, "1.00.01.0705.1").isFirmwareSupported());
        assertFalse(lock(2012, "1.00.02").isFirmwareSupported());
        assertFalse(lock(2003, "9.99").isFirmwareSupported());

        // Temp codes on product 2005 hinge on the third segment: 80 passes and 79 fails. Product
        // 2011 does not pass even with the version 9.99.
        assertTrue(lock(2005, "1.00.80.0628.4.01.17.0706").supportsTempCode());
        assertFalse(lock(2005, "1.00.79.0628.4.01.17.0706").supportsTempCode());
        assertFalse(lock(2011, "9.99").supportsTempCode());
    }

    @Test
    public void firmwareGateReadsAWiderSegmentAsTheNewerVersion() {
        // Segments compare as numbers, so 100 is newer than 80 even though it would sort lower as
        // text.
        assertTrue(lock(2005, "1.00.100.0628.4.01.17.0706").supportsTempCode());
    }

    @Test
    public void privilegeListIsReadIntoTheAdapterModel() throws Exception {
        // Two entries: an admin member with a time bucket, one password and two fingerprints,
        // bound to an eleven-digit id; and a count-limited member bound to id 42.
        server.enqueue(new MockResponse().setBody("["
                + "{\"lock_privil_info\":{\"privil_id\":3,\"nick_name\":\"Ann\",\"admin_privil\":true,\"auth_method\":2,"
                + "\"auth_time_buckets\":[{\"begin_time\":1500,\"end_time\":1600,\"week_valid\":[1,7,7]}],"
                + "\"pwd_id\":[{\"id\":4}],\"fp_id\":[{\"id\":1},{\"id\":2}]},"
                + "\"binding_user_info\":{\"id\":12345678901,\"nick_name\":\"Bo\"}},"
                + "{\"lock_privil_info\":{\"privil_id\":5,\"auth_method\":1,\"auth_count\":2},"
                + "\"binding_user_info\":{\"id\":42}}]"));

        Object[] got = fetchPrivileges();

        // The lock id must be sent as the dev_id query. The regex strips away the other query
        // parameters.
        assertEquals("dev_id=lock1", server.takeRequest().getRequestUrl().query().replaceAll(".*(dev_id=[^&]*).*", "$1"));
        assertEquals(200, got[0]);
        ArrayList<DLockAdapterInfo> list = (ArrayList<DLockAdapterInfo>) got[1];
        DLockAdapterInfo first = list.get(0);
        assertEquals(3, first.base.lock_id);
        assertTrue(first.base.isHead);
        assertEquals(DLockAuthTimeInfo.DLockAuthType.TIME, first.time.auth_type);
        // Bucket times are multiplied by 1000, so 1500 becomes 1500000.
        assertEquals(1500000L, first.time.auth_timeList.get(0).begin_time);
        // The duplicate 7 in week_valid comes back as 0, while the first 7 stays.
        assertEquals(Arrays.asList(1, 0, 7), first.time.auth_timeList.get(0).week_valid);
        assertEquals(Arrays.asList(4), first.unlockMethod.pwdList);
        assertEquals(Arrays.asList(1, 2), first.unlockMethod.fpList);
        assertNull(first.unlockMethod.cardList);
        // A binding id of eleven digits or more is a phone number.
        assertEquals("12345678901", first.temp.temp_phone);
        assertEquals("Bo", first.temp.temp_name);

        DLockAdapterInfo second = list.get(1);
        // auth_method 1 maps to COUNT and keeps auth_count. The short binding id fills temp_id.
        assertEquals(DLockAuthTimeInfo.DLockAuthType.COUNT, second.time.auth_type);
        assertEquals(Integer.valueOf(2), second.time.auth_count);
        assertEquals(42, second.temp.temp_id);
    }

    /**
     * A binding with only a phone field and no id still yields an entry whose temp_phone is that
     * phone.
     */
    @Test
    public void privilegeListKeepsAMemberBoundByPhoneOnly() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"lock_privil_info\":{\"privil_id\":6,\"auth_method\":0},"
                + "\"binding_user_info\":{\"phone\":\"13800000000\",\"nick_name\":\"Cy\"}}]"));

        Object[] got = fetchPrivileges();

        assertEquals(200, got[0]);
        assertEquals("13800000000", ((ArrayList<DLockAdapterInfo>) got[1]).get(0).temp.temp_phone);
    }

    /**
     * A 500 from the server reaches the bind callback as code 500.
     */
    @Test
    public void bindingAUserTheCloudFailsIsAnswered() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));

        final Object[] got = new Object[1];
        DoorLockManager.getInstance().bindUser(null, "lock1", 3, 42, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                got[0] = code;
            }
        });
        awaitReply(got);

        assertEquals(500, got[0]);
    }

    /**
     * Requests the privileges of lock1 and returns the callback's code and list. Both stay null if
     * no reply came within the wait.
     */
    private static Object[] fetchPrivileges() throws InterruptedException {
        final Object[] got = new Object[2];
        DLockPrivilegeManager.getInstance().getLockPrivileges(null, "lock1", new ResultCallback<ArrayList<DLockAdapterInfo>>() {
            @Override
            public void onResultCallback(int code, ArrayList<DLockAdapterInfo> list) {
                got[0] = code;
                got[1] = list;
            }
        });
        awaitReply(got);
        return got;
    }

    /**
     * Idles the Robolectric main looper in 10 ms steps until the callback has set got[0] or ten
     * seconds pass. The sleep lets the network reply arrive, and idle() runs anything queued on
     * the main looper.
     */
    private static void awaitReply(Object[] got) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
