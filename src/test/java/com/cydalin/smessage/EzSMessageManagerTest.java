package com.cydalin.smessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.log.Logs;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.spotmau.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The message centre's store: messages kept per home and user, de-duplicated, paged and counted unread. */
@RunWith(RobolectricTestRunner.class)
public class EzSMessageManagerTest {

    private EzSMessageManager store;

    @Before
    public void open() {
        Logs.init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        store = new EzSMessageManager();
    }

    private static SMessage message(long id, String type, String devId, String createTime) {
        SMessage msg = new SMessage();
        msg.setId(id);
        msg.setExMsgType(type);
        msg.getEx().put("msg_type", type);
        msg.getBody().basicInfo.devId = devId;
        msg.setCreateTime(createTime);
        return msg;
    }

    @Test
    public void messagesAreStoredOncePerHomeAndUserAndReadBackByType() {
        assertTrue(store.insertMessage(message(1, "device", "d1", "2020-01-01T10:00:00"), 5, 7) > 0);
        assertEquals(0L, store.insertMessage(message(1, "device", "d1", "2020-01-01T10:00:00"), 5, 7));
        store.insertMessage(message(2, "sys", "", "2020-01-01T11:00:00"), 5, 7);
        store.insertMessage(message(3, "device", "d2", "2020-01-01T12:00:00"), 6, 7);

        SMessageQueryParams params = new SMessageQueryParams();
        params.msgType = "device";
        ArrayList<SMessage> found = store.queryMessages(5, 7, params);
        assertEquals(1, found.size());
        assertEquals(Long.valueOf(1), found.get(0).getId());

        // newest first, ten at most, without params
        ArrayList<SMessage> all = store.queryMessages(5, 7, null);
        assertEquals(2, all.size());
        assertEquals("sys", all.get(0).getExMsgType());
    }

    @Test
    public void unreadMessagesAreCountedAndClearedPerDevice() {
        store.insertMessage(message(10, "device", "d1", "2020-01-02T10:00:00"), 5, 7);
        store.insertMessage(message(11, "device", "d2", "2020-01-02T11:00:00"), 5, 7);
        UnreadQueryParams d1 = new UnreadQueryParams();
        d1.msgType = "device";
        d1.targetDeviceId = "d1";
        assertEquals(1L, store.queryUnreadCount(5, 7, d1));
        assertEquals(2L, store.queryUnreadCount(5, 7, null));

        store.clearUnreadCount(5, 7, d1);
        assertFalse(store.hasUnReadMessages(5, 7, d1));
        assertEquals(1L, store.queryUnreadCount(0, 0, null));
    }
}
