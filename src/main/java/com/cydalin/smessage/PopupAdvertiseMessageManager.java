package com.cydalin.smessage;

import com.cydalin.smessage.bean.CMessage;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.db.bean.PopupAdvertiseMessage;
import com.cydalin.spotmau.db.bean.PopupAdvertiseMessageDao;

import java.util.List;
import java.util.Map;

/**
 * Pop-up advertisements that arrive as custom push messages (those carrying images): they are
 * kept per user until shown, then marked read.
 */
public class PopupAdvertiseMessageManager {

    private PopupAdvertiseMessageDao dao() {
        return DatabaseManager.getInstance().getPopupMessageDao();
    }

    /**
     * Whether the custom message is a pop-up advertisement.
     */
    public boolean isDispatchable(CMessage msg) {
        return msg != null && msg.ex != null && msg.ex.get("images") != null;
    }

    /**
     * Stores the advertisement for the user unless it is stored already.
     */
    public void dispatch(CMessage msg, int homeId, int userId) {
        if (msg.id != null && dao().queryBuilder().where(PopupAdvertiseMessageDao.Properties.MsgId.eq(msg.id),
                PopupAdvertiseMessageDao.Properties.UserId.eq(userId)).count() > 0) {
            return;
        }
        Map<String, Object> ex = msg.ex;
        PopupAdvertiseMessage ad = new PopupAdvertiseMessage(null, msg.id, homeId, userId,
                text(ex, "enterprise_id"), msg.baseType, msg.action, msg.expireTime, msg.createTime,
                text(ex, "activity_android"), text(ex, "activity_ios"), text(ex, "click"),
                text(ex, "client_type"), text(ex, "develop_ident"), text(ex, "images"), text(ex, "url"),
                text(ex, "is_fixed"), text(ex, "platform"), false);
        dao().insert(ad);
    }

    /**
     * Whether the user has advertisements not shown yet.
     */
    public boolean isSubscribed(int userId) {
        return unread(userId).count() > 0;
    }

    /**
     * The user's advertisements not shown yet.
     */
    public List<PopupAdvertiseMessage> getPopupMessages(int userId) {
        return unread(userId).list();
    }

    /**
     * Records that the advertisement has been dealt with (shown or expired).
     */
    public void saveMessage(PopupAdvertiseMessage message) {
        message.setIsRead(true);
        dao().insertOrReplace(message);
    }

    private org.greenrobot.greendao.query.QueryBuilder<PopupAdvertiseMessage> unread(int userId) {
        return dao().queryBuilder().where(PopupAdvertiseMessageDao.Properties.UserId.eq(userId),
                PopupAdvertiseMessageDao.Properties.IsRead.eq(false));
    }

    private static String text(Map<String, Object> ex, String key) {
        Object value = ex == null ? null : ex.get(key);
        if (value == null) {
            return null;
        }
        return value instanceof String ? (String) value : new com.google.gson.Gson().toJson(value);
    }
}
