/*
 * Maps EzSMessage objects to rows of the SQLite table "s_message" for the greenDAO AbstractDao
 * base class, which calls these hooks when it inserts, loads, updates and refreshes entities. Four
 * places share one column order: the Properties ordinals, the CREATE TABLE column list, the
 * parameter indexes in bindValues, and the cursor offsets in readEntity. Parameter index n always
 * holds the column with ordinal n - 1, so adding, removing or reordering a field means changing
 * all four places together. After an insert, the row id that SQLite assigns is copied back into
 * the entity so it can later be found by key.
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
 * DAO for table "s_message".
*/
public class EzSMessageDao extends AbstractDao<EzSMessage, Long> {

    /**
     * createTable and dropTable write the table name as their own literal rather than using this
     * constant, so a rename has to change all three strings.
     */
    public static final String TABLENAME = "s_message";

    /**
     * Properties of entity EzSMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument, true, marks this as the primary key; its column is "_id". Each
         * ordinal is the cursor offset that readEntity uses for the field and is one less than its
         * bind index; for example, Id has ordinal 0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, Long.class, "msgId", false, "MSG_ID");
        public final static Property HomeId = new Property(2, Integer.class, "homeId", false, "HOME_ID");
        public final static Property UserId = new Property(3, Integer.class, "userId", false, "USER_ID");
        public final static Property BaseType = new Property(4, String.class, "baseType", false, "BASE_TYPE");
        public final static Property ExpireTime = new Property(5, String.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property CreateTime = new Property(6, String.class, "createTime", false, "CREATE_TIME");
        public final static Property BodyId = new Property(7, Long.class, "bodyId", false, "BODY_ID");
        public final static Property BodyBasicHomeId = new Property(8, Integer.class, "bodyBasicHomeId", false, "BODY_BASIC_HOME_ID");
        public final static Property BodyBasicDevId = new Property(9, String.class, "bodyBasicDevId", false, "BODY_BASIC_DEV_ID");
        public final static Property BodyBasicZoneId = new Property(10, Integer.class, "bodyBasicZoneId", false, "BODY_BASIC_ZONE_ID");
        public final static Property BodyBasicOperatorId = new Property(11, Integer.class, "bodyBasicOperatorId", false, "BODY_BASIC_OPERATOR_ID");
        public final static Property BodyBasicOperatorType = new Property(12, Integer.class, "bodyBasicOperatorType", false, "BODY_BASIC_OPERATOR_TYPE");
        public final static Property BodyTitle = new Property(13, String.class, "bodyTitle", false, "BODY_TITLE");
        public final static Property BodyText = new Property(14, String.class, "bodyText", false, "BODY_TEXT");
        public final static Property BodyTextFormat = new Property(15, String.class, "bodyTextFormat", false, "BODY_TEXT_FORMAT");
        public final static Property BodyGo = new Property(16, String.class, "bodyGo", false, "BODY_GO");
        public final static Property BodySid = new Property(17, Integer.class, "bodySid", false, "BODY_SID");
        /**
         * BodyBox and Read are Boolean fields but are stored in INTEGER columns as 0 or 1.
         */
        public final static Property BodyBox = new Property(18, Boolean.class, "bodyBox", false, "BODY_BOX");
        public final static Property ExMsgType = new Property(19, String.class, "exMsgType", false, "EX_MSG_TYPE");
        public final static Property ExMsgSubType = new Property(20, String.class, "exMsgSubType", false, "EX_MSG_SUB_TYPE");
        public final static Property Ex = new Property(21, String.class, "ex", false, "EX");
        public final static Property CustomGoValue = new Property(22, String.class, "customGoValue", false, "CUSTOM_GO_VALUE");
        /**
         * Read has the last ordinal, 23, so a row has 24 columns and bind indexes run from 1 to
         * 24.
         */
        public final static Property Read = new Property(23, Boolean.class, "read", false, "READ");
    }


    /**
     * Builds the DAO without a session; use this form when no DaoSession is available.
     */
    public EzSMessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with the DaoSession that owns it, passed on to AbstractDao.
     */
    public EzSMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, IF NOT EXISTS is added, so calling this on a database that
        // already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order. Because _id is INTEGER PRIMARY KEY AUTOINCREMENT,
        // SQLite creates the id when an insert leaves it NULL. Boolean fields are INTEGER because
        // SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"s_message\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_ID\" INTEGER," + // 1: msgId
                "\"HOME_ID\" INTEGER," + // 2: homeId
                "\"USER_ID\" INTEGER," + // 3: userId
                "\"BASE_TYPE\" TEXT," + // 4: baseType
                "\"EXPIRE_TIME\" TEXT," + // 5: expireTime
                "\"CREATE_TIME\" TEXT," + // 6: createTime
                "\"BODY_ID\" INTEGER," + // 7: bodyId
                "\"BODY_BASIC_HOME_ID\" INTEGER," + // 8: bodyBasicHomeId
                "\"BODY_BASIC_DEV_ID\" TEXT," + // 9: bodyBasicDevId
                "\"BODY_BASIC_ZONE_ID\" INTEGER," + // 10: bodyBasicZoneId
                "\"BODY_BASIC_OPERATOR_ID\" INTEGER," + // 11: bodyBasicOperatorId
                "\"BODY_BASIC_OPERATOR_TYPE\" INTEGER," + // 12: bodyBasicOperatorType
                "\"BODY_TITLE\" TEXT," + // 13: bodyTitle
                "\"BODY_TEXT\" TEXT," + // 14: bodyText
                "\"BODY_TEXT_FORMAT\" TEXT," + // 15: bodyTextFormat
                "\"BODY_GO\" TEXT," + // 16: bodyGo
                "\"BODY_SID\" INTEGER," + // 17: bodySid
                "\"BODY_BOX\" INTEGER," + // 18: bodyBox
                "\"EX_MSG_TYPE\" TEXT," + // 19: exMsgType
                "\"EX_MSG_SUB_TYPE\" TEXT," + // 20: exMsgSubType
                "\"EX\" TEXT," + // 21: ex
                "\"CUSTOM_GO_VALUE\" TEXT," + // 22: customGoValue
                "\"READ\" INTEGER);"); // 23: read
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is missing does not fail; without it, the
        // statement throws in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"s_message\"";
        db.execSQL(sql);
    }

    /**
     * Writes every entity field into the insert or update statement through greenDAO's Database
     * abstraction. It must stay identical to the SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EzSMessage entity) {
        // Statements are reused from call to call, and null fields are skipped below rather than
        // bound. Clearing first makes every skipped parameter NULL; without it, a value from the
        // entity bound before this one would be written.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next autoincrement value on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindLong(2, msgId);
        }
 
        // Integer values are widened to long for bindLong; reading back with getInt restores them.
        Integer homeId = entity.getHomeId();
        if (homeId != null) {
            stmt.bindLong(3, homeId);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
 
        String baseType = entity.getBaseType();
        if (baseType != null) {
            stmt.bindString(5, baseType);
        }
 
        String expireTime = entity.getExpireTime();
        if (expireTime != null) {
            stmt.bindString(6, expireTime);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
 
        Long bodyId = entity.getBodyId();
        if (bodyId != null) {
            stmt.bindLong(8, bodyId);
        }
 
        Integer bodyBasicHomeId = entity.getBodyBasicHomeId();
        if (bodyBasicHomeId != null) {
            stmt.bindLong(9, bodyBasicHomeId);
        }
 
        String bodyBasicDevId = entity.getBodyBasicDevId();
        if (bodyBasicDevId != null) {
            stmt.bindString(10, bodyBasicDevId);
        }
 
        Integer bodyBasicZoneId = entity.getBodyBasicZoneId();
        if (bodyBasicZoneId != null) {
            stmt.bindLong(11, bodyBasicZoneId);
        }
 
        Integer bodyBasicOperatorId = entity.getBodyBasicOperatorId();
        if (bodyBasicOperatorId != null) {
            stmt.bindLong(12, bodyBasicOperatorId);
        }
 
        Integer bodyBasicOperatorType = entity.getBodyBasicOperatorType();
        if (bodyBasicOperatorType != null) {
            stmt.bindLong(13, bodyBasicOperatorType);
        }
 
        String bodyTitle = entity.getBodyTitle();
        if (bodyTitle != null) {
            stmt.bindString(14, bodyTitle);
        }
 
        String bodyText = entity.getBodyText();
        if (bodyText != null) {
            stmt.bindString(15, bodyText);
        }
 
        String bodyTextFormat = entity.getBodyTextFormat();
        if (bodyTextFormat != null) {
            stmt.bindString(16, bodyTextFormat);
        }
 
        String bodyGo = entity.getBodyGo();
        if (bodyGo != null) {
            stmt.bindString(17, bodyGo);
        }
 
        Integer bodySid = entity.getBodySid();
        if (bodySid != null) {
            stmt.bindLong(18, bodySid);
        }
 
        // Booleans are bound as numbers: true becomes 1 and false becomes 0. A null Boolean stays
        // NULL, so null, true and false remain three separate stored states.
        Boolean bodyBox = entity.getBodyBox();
        if (bodyBox != null) {
            stmt.bindLong(19, bodyBox ? 1L: 0L);
        }
 
        String exMsgType = entity.getExMsgType();
        if (exMsgType != null) {
            stmt.bindString(20, exMsgType);
        }
 
        String exMsgSubType = entity.getExMsgSubType();
        if (exMsgSubType != null) {
            stmt.bindString(21, exMsgSubType);
        }
 
        String ex = entity.getEx();
        if (ex != null) {
            stmt.bindString(22, ex);
        }
 
        String customGoValue = entity.getCustomGoValue();
        if (customGoValue != null) {
            stmt.bindString(23, customGoValue);
        }
 
        // Read uses index 24, the last parameter, matching the 24 columns in createTable.
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(24, read ? 1L: 0L);
        }
    }

    /**
     * Does the same as the overload above, but for a raw Android SQLiteStatement. greenDAO picks
     * an overload based on the database wrapper in use, so the indexes and null handling in the
     * two must match exactly.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EzSMessage entity) {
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
 
        String baseType = entity.getBaseType();
        if (baseType != null) {
            stmt.bindString(5, baseType);
        }
 
        String expireTime = entity.getExpireTime();
        if (expireTime != null) {
            stmt.bindString(6, expireTime);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
 
        Long bodyId = entity.getBodyId();
        if (bodyId != null) {
            stmt.bindLong(8, bodyId);
        }
 
        Integer bodyBasicHomeId = entity.getBodyBasicHomeId();
        if (bodyBasicHomeId != null) {
            stmt.bindLong(9, bodyBasicHomeId);
        }
 
        String bodyBasicDevId = entity.getBodyBasicDevId();
        if (bodyBasicDevId != null) {
            stmt.bindString(10, bodyBasicDevId);
        }
 
        Integer bodyBasicZoneId = entity.getBodyBasicZoneId();
        if (bodyBasicZoneId != null) {
            stmt.bindLong(11, bodyBasicZoneId);
        }
 
        Integer bodyBasicOperatorId = entity.getBodyBasicOperatorId();
        if (bodyBasicOperatorId != null) {
            stmt.bindLong(12, bodyBasicOperatorId);
        }
 
        Integer bodyBasicOperatorType = entity.getBodyBasicOperatorType();
        if (bodyBasicOperatorType != null) {
            stmt.bindLong(13, bodyBasicOperatorType);
        }
 
        String bodyTitle = entity.getBodyTitle();
        if (bodyTitle != null) {
            stmt.bindString(14, bodyTitle);
        }
 
        String bodyText = entity.getBodyText();
        if (bodyText != null) {
            stmt.bindString(15, bodyText);
        }
 
        String bodyTextFormat = entity.getBodyTextFormat();
        if (bodyTextFormat != null) {
            stmt.bindString(16, bodyTextFormat);
        }
 
        String bodyGo = entity.getBodyGo();
        if (bodyGo != null) {
            stmt.bindString(17, bodyGo);
        }
 
        Integer bodySid = entity.getBodySid();
        if (bodySid != null) {
            stmt.bindLong(18, bodySid);
        }
 
        Boolean bodyBox = entity.getBodyBox();
        if (bodyBox != null) {
            stmt.bindLong(19, bodyBox ? 1L: 0L);
        }
 
        String exMsgType = entity.getExMsgType();
        if (exMsgType != null) {
            stmt.bindString(20, exMsgType);
        }
 
        String exMsgSubType = entity.getExMsgSubType();
        if (exMsgSubType != null) {
            stmt.bindString(21, exMsgSubType);
        }
 
        String ex = entity.getEx();
        if (ex != null) {
            stmt.bindString(22, ex);
        }
 
        String customGoValue = entity.getCustomGoValue();
        if (customGoValue != null) {
            stmt.bindString(23, customGoValue);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(24, read ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key. Offset is the index of this entity's first column in the
        // cursor, which is not zero when the entity's columns follow other columns in the query;
        // at offset 3, for example, the key comes from column 3. A NULL column gives a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EzSMessage readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 24 consecutive cursor columns starting at offset, in the
        // constructor's argument order, which must equal the column order. Each column is checked
        // with isNull first, because getLong or getInt on a NULL column returns 0 and would lose
        // the difference between 0 and null. Boolean columns become true for any non-zero short
        // and false for 0. At offset 10, for example, bodyBox comes from column 28.
        EzSMessage entity = new EzSMessage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // msgId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // homeId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // baseType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // expireTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // bodyId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // bodyBasicHomeId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // bodyBasicDevId
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bodyBasicZoneId
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // bodyBasicOperatorId
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // bodyBasicOperatorType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // bodyTitle
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // bodyText
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // bodyTextFormat
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // bodyGo
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // bodySid
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // bodyBox
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // exMsgType
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // exMsgSubType
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // ex
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // customGoValue
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0 // read
        );
        // The entity is returned as built, without any further check.
        return entity;
    }
     
    /**
     * Refreshes an entity that already exists by overwriting every field from the row, including
     * the id. A NULL column sets the field to null, so nothing the caller set earlier is kept.
     */
    @Override
    public void readEntity(Cursor cursor, EzSMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHomeId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBaseType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExpireTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBodyId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setBodyBasicHomeId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBodyBasicDevId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBodyBasicZoneId(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setBodyBasicOperatorId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBodyBasicOperatorType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setBodyTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBodyText(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBodyTextFormat(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBodyGo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBodySid(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        // Any non-zero stored value reads back as true, matching the 1 that bindValues writes for
        // true.
        entity.setBodyBox(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setExMsgType(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setExMsgSubType(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEx(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCustomGoValue(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRead(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
     }
    
    /**
     * Called after an insert with the row id that SQLite returned. Storing it in the entity lets
     * later updates and deletes find the row by key; for example, if the insert returns 42, then
     * getId() returns 42 afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(EzSMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EzSMessage entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(EzSMessage entity) {
        // A non-null id counts as having a key, even if no row with that id exists. Unlike getKey,
        // this calls a method on the entity without checking it, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type can be changed in place, so
        // it is allowed to refresh them and to copy keys into them after an insert.
        return true;
    }
    
}
