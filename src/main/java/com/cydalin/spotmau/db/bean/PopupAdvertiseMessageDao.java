/*
 * Maps PopupAdvertiseMessage objects to the nineteen columns of the SQLite table
 * popup_advertise_message through greenDAO's AbstractDao. bindValues fills insert and update
 * statements from the entity's getters. readEntity builds or refills an entity from a cursor row,
 * and updateKeyAfterInsert stores the id that an insert produced. msgId is stored as a long,
 * homeId and userId as ints, isRead as an INTEGER holding 1 or 0, and all other fields as TEXT.
 * Properties, createTable, both bindValues overloads and both readEntity methods share one column
 * order, so a change to any column has to be made in all of them.
 */
package com.cydalin.spotmau.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "popup_advertise_message".
 */
public class PopupAdvertiseMessageDao extends AbstractDao<PopupAdvertiseMessage, Long> {

    /**
     * Must equal the name written literally in createTable and dropTable, which do not read this
     * constant.
     */
    public static final String TABLENAME = "popup_advertise_message";

    /**
     * Properties of entity PopupAdvertiseMessage, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. readEntity reads offset plus this number, and
         * bindValues binds this number plus one, since statement parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MSG_ID is an ordinary column next to the _id key. createTable gives it no UNIQUE
         * constraint, so several rows can carry the same msgId.
         */
        public final static Property MsgId = new Property(1, Long.class, "msgId", false, "MSG_ID");
        public final static Property HomeId = new Property(2, Integer.class, "homeId", false, "HOME_ID");
        public final static Property UserId = new Property(3, Integer.class, "userId", false, "USER_ID");
        public final static Property Enterprise_id = new Property(4, String.class, "enterprise_id", false, "ENTERPRISE_ID");
        public final static Property BaseType = new Property(5, String.class, "baseType", false, "BASE_TYPE");
        public final static Property Action = new Property(6, String.class, "action", false, "ACTION");
        /**
         * Both time fields are TEXT columns, so SQL comparisons or ORDER BY on them compare
         * strings character by character, not as numbers or dates.
         */
        public final static Property ExpireTime = new Property(7, String.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property CreateTime = new Property(8, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Activity_android = new Property(9, String.class, "activity_android", false, "ACTIVITY_ANDROID");
        public final static Property Activity_ios = new Property(10, String.class, "activity_ios", false, "ACTIVITY_IOS");
        public final static Property Click = new Property(11, String.class, "click", false, "CLICK");
        public final static Property Client_type = new Property(12, String.class, "client_type", false, "CLIENT_TYPE");
        public final static Property Develop_ident = new Property(13, String.class, "develop_ident", false, "DEVELOP_IDENT");
        public final static Property Images = new Property(14, String.class, "images", false, "IMAGES");
        public final static Property Url = new Property(15, String.class, "url", false, "URL");
        public final static Property Is_fixed = new Property(16, String.class, "is_fixed", false, "IS_FIXED");
        public final static Property Platform = new Property(17, String.class, "platform", false, "PLATFORM");
        /**
         * IsRead is the only Boolean property. Its INTEGER column holds 1 for true and 0 for
         * false.
         */
        public final static Property IsRead = new Property(18, Boolean.class, "isRead", false, "IS_READ");
    }

    public PopupAdvertiseMessageDao(DaoConfig config) {
        super(config);
    }

    public PopupAdvertiseMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table changes nothing. AUTOINCREMENT keeps ids of deleted rows from being
        // handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"popup_advertise_message\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"MSG_ID\" INTEGER," + // 1: msgId
                "\"HOME_ID\" INTEGER," + // 2: homeId
                "\"USER_ID\" INTEGER," + // 3: userId
                "\"ENTERPRISE_ID\" TEXT," + // 4: enterprise_id
                "\"BASE_TYPE\" TEXT," + // 5: baseType
                "\"ACTION\" TEXT," + // 6: action
                "\"EXPIRE_TIME\" TEXT," + // 7: expireTime
                "\"CREATE_TIME\" TEXT," + // 8: createTime
                "\"ACTIVITY_ANDROID\" TEXT," + // 9: activity_android
                "\"ACTIVITY_IOS\" TEXT," + // 10: activity_ios
                "\"CLICK\" TEXT," + // 11: click
                "\"CLIENT_TYPE\" TEXT," + // 12: client_type
                "\"DEVELOP_IDENT\" TEXT," + // 13: develop_ident
                "\"IMAGES\" TEXT," + // 14: images
                "\"URL\" TEXT," + // 15: url
                "\"IS_FIXED\" TEXT," + // 16: is_fixed
                "\"PLATFORM\" TEXT," + // 17: platform
                "\"IS_READ\" INTEGER);"); // 18: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement does not fail when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"popup_advertise_message\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PopupAdvertiseMessage entity) {
        // Clearing first leaves every null field unbound and so stored as NULL; without it, a
        // reused statement would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so that SQLite assigns the next id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long msgId = entity.getMsgId();
        if (msgId != null) {
            // msgId is already a Long, so it is bound without conversion.
            stmt.bindLong(2, msgId);
        }

        Integer homeId = entity.getHomeId();
        if (homeId != null) {
            // homeId and userId are Integer values widened to long for bindLong; readEntity
            // narrows them back with getInt.
            stmt.bindLong(3, homeId);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }

        String enterprise_id = entity.getEnterprise_id();
        if (enterprise_id != null) {
            stmt.bindString(5, enterprise_id);
        }

        String baseType = entity.getBaseType();
        if (baseType != null) {
            stmt.bindString(6, baseType);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(7, action);
        }

        String expireTime = entity.getExpireTime();
        if (expireTime != null) {
            stmt.bindString(8, expireTime);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }

        String activity_android = entity.getActivity_android();
        if (activity_android != null) {
            stmt.bindString(10, activity_android);
        }

        String activity_ios = entity.getActivity_ios();
        if (activity_ios != null) {
            stmt.bindString(11, activity_ios);
        }

        String click = entity.getClick();
        if (click != null) {
            stmt.bindString(12, click);
        }

        String client_type = entity.getClient_type();
        if (client_type != null) {
            stmt.bindString(13, client_type);
        }

        String develop_ident = entity.getDevelop_ident();
        if (develop_ident != null) {
            stmt.bindString(14, develop_ident);
        }

        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(15, images);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(16, url);
        }

        String is_fixed = entity.getIs_fixed();
        if (is_fixed != null) {
            stmt.bindString(17, is_fixed);
        }

        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(18, platform);
        }

        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // true is bound as 1 and false as 0. A null isRead stays unbound and is stored as
            // NULL.
            stmt.bindLong(19, isRead ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PopupAdvertiseMessage entity) {
        // Binds the same values in the same order as the DatabaseStatement overload above, for
        // Android's own statement type. Both overloads must be edited together, or rows written
        // through one path will differ from the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindLong(2, msgId);
        }

        Integer homeId = entity.getHomeId();
        if (homeId != null) {
            stmt.bindLong(3, homeId);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }

        String enterprise_id = entity.getEnterprise_id();
        if (enterprise_id != null) {
            stmt.bindString(5, enterprise_id);
        }

        String baseType = entity.getBaseType();
        if (baseType != null) {
            stmt.bindString(6, baseType);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(7, action);
        }

        String expireTime = entity.getExpireTime();
        if (expireTime != null) {
            stmt.bindString(8, expireTime);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }

        String activity_android = entity.getActivity_android();
        if (activity_android != null) {
            stmt.bindString(10, activity_android);
        }

        String activity_ios = entity.getActivity_ios();
        if (activity_ios != null) {
            stmt.bindString(11, activity_ios);
        }

        String click = entity.getClick();
        if (click != null) {
            stmt.bindString(12, click);
        }

        String client_type = entity.getClient_type();
        if (client_type != null) {
            stmt.bindString(13, client_type);
        }

        String develop_ident = entity.getDevelop_ident();
        if (develop_ident != null) {
            stmt.bindString(14, develop_ident);
        }

        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(15, images);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(16, url);
        }

        String is_fixed = entity.getIs_fixed();
        if (is_fixed != null) {
            stmt.bindString(17, is_fixed);
        }

        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(18, platform);
        }

        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // Same 1 or 0 encoding as the other overload, so both paths store identical values.
            stmt.bindLong(19, isRead ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, where this entity's columns begin in the cursor
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PopupAdvertiseMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the PopupAdvertiseMessage constructor order. With offset 0, msgId comes
        // from column 1, platform from column 17 and isRead from column 18. Every field except
        // isRead becomes null when its column is NULL. isRead is false when its column is NULL or
        // 0 and true for any other value, so it is never null; an entity saved with isRead null
        // comes back as false.
        return new PopupAdvertiseMessage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // msgId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // homeId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // enterprise_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // baseType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // action
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // expireTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // createTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // activity_android
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // activity_ios
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // click
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // client_type
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // develop_ident
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // images
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // url
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // is_fixed
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // platform
            !cursor.isNull(offset + 18) && cursor.getShort(offset + 18) != 0 // isRead
        );
    }

    @Override
    public void readEntity(Cursor cursor, PopupAdvertiseMessage entity, int offset) {
        // Refills an existing object in place through its setters, with the same column mapping as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHomeId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEnterprise_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBaseType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAction(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExpireTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setActivity_android(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setActivity_ios(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setClick(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setClient_type(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDevelop_ident(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setImages(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIs_fixed(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPlatform(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Applies the same rule as readEntity above: NULL and 0 give false, and any other stored
        // number gives true.
        entity.setIsRead(!cursor.isNull(offset + 18) && cursor.getShort(offset + 18) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(PopupAdvertiseMessage entity, long rowId) {
        // Copies the row id returned by the insert into the entity, so later update or delete
        // calls locate the row by it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PopupAdvertiseMessage entity) {
        // Returns null for a null entity and for one without an id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PopupAdvertiseMessage entity) {
        // Calls getId directly, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
