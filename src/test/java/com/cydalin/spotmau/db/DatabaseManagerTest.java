/*
 * Initializes DatabaseManager on the Robolectric app and runs the DAO queries the app relies on.
 * These cover key lookup by user and device, oldest-first temp passwords and their delete, loading
 * a device by id, and dropping tables.
 */
package com.cydalin.spotmau.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.cydalin.spotmau.db.bean.EZDevice;
import com.cydalin.spotmau.db.bean.EZDeviceDao;
import com.cydalin.spotmau.db.bean.EZKey;
import com.cydalin.spotmau.db.bean.EZKeyDao;
import com.cydalin.spotmau.db.bean.EzSMessageDao;
import com.cydalin.spotmau.db.bean.TempPwd;
import com.cydalin.spotmau.db.bean.TempPwdDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The app's greenDAO stores on a real SQLite file: the queries the door lock and device caches run. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private final DatabaseManager db = DatabaseManager.getInstance();

    @Before
    public void open() {
        db.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keysAndTempPasswordsAreFoundPerUserAndDevice() {
        EZKeyDao keys = db.getKeyDao();
        // Two keys exist for the same lock under different users, and the user and device filter
        // must narrow them to one row, because unique() throws when more than one row matches.
        keys.insert(new EZKey(7, "lock-1", "k1"));
        keys.insert(new EZKey(8, "lock-1", "k2"));
        EZKey found = keys.queryBuilder().where(EZKeyDao.Properties.UserId.eq(7),
                EZKeyDao.Properties.DeviceId.eq("lock-1")).unique();
        assertEquals("k1", found.getKey());

        TempPwdDao pwds = db.getTempPwdDao();
        pwds.insertInTx(Arrays.asList(new TempPwd(null, 3, "c", 7, "lock-1"),
                new TempPwd(null, 1, "a", 7, "lock-1"), new TempPwd(null, 0, "x", 7, "lock-2")));
        TempPwd first = pwds.queryBuilder().where(TempPwdDao.Properties.UserId.eq(7),
                TempPwdDao.Properties.DeviceId.eq("lock-1")).orderAsc(TempPwdDao.Properties.I).limit(1).unique();
        assertEquals("a", first.getPwd());
        // Deleting "a" leaves only "c" for lock-1, so the count is 1.
        pwds.queryBuilder().where(TempPwdDao.Properties.UserId.eq(7), TempPwdDao.Properties.DeviceId.eq("lock-1"),
                TempPwdDao.Properties.Pwd.eq("a")).buildDelete().executeDeleteWithoutDetachingEntities();
        assertEquals(1, pwds.queryBuilder().where(TempPwdDao.Properties.DeviceId.eq("lock-1")).count());
    }

    @Test
    public void devicesAreKeyedByTheirIdAndAnUpgradeEmptiesTheTables() {
        EZDeviceDao devices = db.getDeviceDao();
        devices.insert(new EZDevice("dev-1", 2, 1001, "plug", null, "1.0", null, "e", "new", null));
        // Deleting an id that was never inserted leaves dev-1 in place.
        devices.deleteByKey("dev-2");
        assertEquals("plug", devices.load("dev-1").getName());

        SQLiteDatabase raw = (SQLiteDatabase) devices.getDatabase().getRawDatabase();
        // The tables must exist again, empty, after the drop, since load and count still run.
        // detachAll clears the DAO's identity cache, so load goes to the database instead of
        // returning the cached dev-1.
        DatabaseTables.dropAllTables(raw, EZDeviceDao.class, EzSMessageDao.class);
        devices.detachAll();
        assertNull(devices.load("dev-1"));
        assertEquals(0, db.getMessageDao().count());
    }
}
