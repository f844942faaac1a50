/*
 * Maps EZUser objects to the twelve columns of the SQLite table ez_user through greenDAO's
 * AbstractDao. The base class calls bindValues to fill insert and update statements, readEntity to
 * turn cursor rows into objects, and updateKeyAfterInsert to store the id that an insert produced.
 * String fields map to TEXT columns. The Integer fields user_id and headerPerm map to INTEGER
 * columns: they are written with bindLong and read back with getInt. Properties, createTable,
 * bindValues and readEntity share one column order, so any change to a column has to be made in
 * all four.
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
 * DAO for table "ez_user".
 */
public class EZUserDao extends AbstractDao<EZUser, Long> {

    /**
     * Must match the name written literally in createTable and dropTable, which build their SQL
     * without this constant.
     */
    public static final String TABLENAME = "ez_user";

    /**
     * Properties of entity EZUser, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. readEntity reads the column at offset plus
         * this number, and bindValues binds it at this number plus one, since statement parameters
         * start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Md5File = new Property(3, String.class, "md5File", false, "MD5_FILE");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property PwdStatus = new Property(6, String.class, "pwdStatus", false, "PWD_STATUS");
        public final static Property Phone = new Property(7, String.class, "phone", false, "PHONE");
        /**
         * User_id and HeaderPerm are the only Integer properties of this entity; the id is Long
         * and the rest are String.
         */
        public final static Property User_id = new Property(8, Integer.class, "user_id", false, "USER_ID");
        public final static Property User_token = new Property(9, String.class, "user_token", false, "USER_TOKEN");
        public final static Property HeaderPerm = new Property(10, Integer.class, "headerPerm", false, "HEADER_PERM");
        public final static Property Full_id = new Property(11, String.class, "full_id", false, "FULL_ID");
    }

    public EZUserDao(DaoConfig config) {
        super(config);
    }

    public EZUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike the other tables here, _id is INTEGER PRIMARY KEY without AUTOINCREMENT. It
        // therefore aliases SQLite's rowid, and an unbound id becomes one more than the largest id
        // present, so the id of a deleted highest row can be given out again.
        db.execSQL("CREATE TABLE " + constraint + "\"ez_user\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"AVATAR\" TEXT," + // 1: avatar
                "\"EMAIL\" TEXT," + // 2: email
                "\"MD5_FILE\" TEXT," + // 3: md5File
                "\"NAME\" TEXT," + // 4: name
                "\"PASSWORD\" TEXT," + // 5: password
                "\"PWD_STATUS\" TEXT," + // 6: pwdStatus
                "\"PHONE\" TEXT," + // 7: phone
                "\"USER_ID\" INTEGER," + // 8: user_id
                "\"USER_TOKEN\" TEXT," + // 9: user_token
                "\"HEADER_PERM\" INTEGER," + // 10: headerPerm
                "\"FULL_ID\" TEXT);"); // 11: full_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this reads DROP TABLE IF EXISTS "ez_user", which does not fail when
        // the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ez_user\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZUser entity) {
        // Clearing first means each null field stays unbound and is stored as NULL, instead of
        // keeping a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so that SQLite chooses the id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String md5File = entity.getMd5File();
        if (md5File != null) {
            stmt.bindString(4, md5File);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        // The password string is bound exactly as the entity holds it; this method does no
        // encoding of its own.
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String pwdStatus = entity.getPwdStatus();
        if (pwdStatus != null) {
            stmt.bindString(7, pwdStatus);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }

        // The Integer is widened to long for bindLong, so every int value fits. readEntity narrows
        // it back with getInt.
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(9, user_id);
        }

        String user_token = entity.getUser_token();
        if (user_token != null) {
            stmt.bindString(10, user_token);
        }

        Integer headerPerm = entity.getHeaderPerm();
        if (headerPerm != null) {
            stmt.bindLong(11, headerPerm);
        }

        String full_id = entity.getFull_id();
        if (full_id != null) {
            stmt.bindString(12, full_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EZUser entity) {
        // Binds the same values in the same order as the DatabaseStatement overload above, for
        // Android's own statement type. The two must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String md5File = entity.getMd5File();
        if (md5File != null) {
            stmt.bindString(4, md5File);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String pwdStatus = entity.getPwdStatus();
        if (pwdStatus != null) {
            stmt.bindString(7, pwdStatus);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }

        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(9, user_id);
        }

        String user_token = entity.getUser_token();
        if (user_token != null) {
            stmt.bindString(10, user_token);
        }

        Integer headerPerm = entity.getHeaderPerm();
        if (headerPerm != null) {
            stmt.bindLong(11, headerPerm);
        }

        String full_id = entity.getFull_id();
        if (full_id != null) {
            stmt.bindString(12, full_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset, where this entity's columns begin in the cursor
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EZUser readEntity(Cursor cursor, int offset) {
        // Arguments follow the EZUser constructor's parameter order. With offset 0, password comes
        // from column 5, user_id from column 8 and full_id from column 11. Each value is null when
        // its column is NULL.
        return new EZUser(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // avatar
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // md5File
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // password
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pwdStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phone
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // user_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // user_token
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // headerPerm
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // full_id
        );
    }

    @Override
    public void readEntity(Cursor cursor, EZUser entity, int offset) {
        // Refills an existing object in place through its setters, using the same column mapping
        // as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMd5File(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPwdStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // getInt returns the stored value unchanged only if it lies within int range, which holds
        // for everything bindValues writes from an Integer.
        entity.setUser_id(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUser_token(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHeaderPerm(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setFull_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(EZUser entity, long rowId) {
        // Copies the row id that the insert returned into the entity, so later updates and deletes
        // address the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EZUser entity) {
        // Returns null both for a null entity and for one without an id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EZUser entity) {
        // Does not check the entity for null, so callers must pass a non-null object.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
