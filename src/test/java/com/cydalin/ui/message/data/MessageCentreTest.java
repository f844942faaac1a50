package com.cydalin.ui.message.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.service.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs L1 and L2: the message centre lists each sender with its unread count, and a device shows its own messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private static final int HOME = 5;
    private static final int USER = 7;

    private static SMessage deviceMessage(long id, String devId, String time) {
        SMessage msg = new SMessage();
        msg.setId(id);
        msg.setExMsgType("device");
        msg.getEx().put("msg_type", "device");
        msg.getBody().basicInfo.devId = devId;
        msg.getBody().basicInfo.homeId = HOME;
        msg.getBody().text = "event " + id;
        msg.getBody().textFormat = new HashMap<>();
        msg.setCreateTime(time);
        return msg;
    }

    private static DeviceBase device(String id, String name) {
        DeviceBase device = new DeviceBase(id, 1, CategoryType.SensorDoorContact) {
            @Override
            public com.cydalin.common.json.JsonResult transformRealTimeStatus(String status) {
                return null;
            }
        };
        device.name = name;
        return device;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Logs.init(app);
        ResourceUtil.init(app);
        DatabaseManager.getInstance().init(app);
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        FamilyManager.setId(HOME);
        ComponentHub.register(UserSession.class, (UserSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserSession.class}, (proxy, method, args) -> "getUserId".equals(method.getName()) ? USER : null));
        DeviceCenter.getInstance().reset();
        DeviceCenter.getInstance().addDevices(Arrays.asList(device("d1", "Front door"), device("d2", "Garage")));
        MessageMaster.Companion.getInstance().onReceivePushMessage(HOME, USER, new ArrayList<>(Arrays.asList(
                deviceMessage(1, "d1", "2020-03-01T08:00:00"),
                deviceMessage(2, "d2", "2020-03-01T09:00:00"),
                deviceMessage(3, "d1", "2020-03-02T10:00:00"))));
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        assertNotNull(result.get());
        return result.get();
    }

    @Test
    public void aDeviceShowsOnlyItsOwnMessagesNewestFirst() throws Exception {
        MessageContact contact = new MessageContact();
        contact.type = Type.DEVICE;
        contact.deviceId = "d1";
        final AtomicReference<List<UMessage>> loaded = new AtomicReference<>();
        new MessageManager(null, contact).loadOlder(new ResultCallback<List<UMessage>>() {
            @Override
            public void onResultCallback(int status, List<UMessage> messages) {
                loaded.set(messages);
            }
        });
        List<UMessage> messages = await(loaded);
        assertEquals(2, messages.size());
        for (UMessage message : messages) {
            assertEquals("d1", message.deviceId);
        }
        assertTrue(messages.get(0).createTime > messages.get(1).createTime);
        assertEquals("event 3", messages.get(0).content);
        // each day's last message carries the day's label
        assertFalse(messages.get(1).dateLabel.isEmpty());
    }

    @Test
    public void theCentreListsEachDeviceWithItsUnreadMessages() throws Exception {
        final AtomicReference<List<MessageContact>> loaded = new AtomicReference<>();
        new MessageContactManager().queryContacts(new ResultCallback<List<MessageContact>>() {
            @Override
            public void onResultCallback(int status, List<MessageContact> contacts) {
                loaded.set(contacts);
            }
        });
        List<MessageContact> contacts = await(loaded);
        MessageContact first = contacts.get(0);
        assertEquals("Front door", first.name);
        assertEquals(2, first.unreadCount);
        assertEquals("event 3", first.lastText);
        boolean garage = false;
        for (MessageContact contact : contacts) {
            garage |= "Garage".equals(contact.name) && contact.unreadCount == 1;
        }
        assertTrue(garage);
    }
}
