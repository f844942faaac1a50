package com.cydalin.ui.doorlock.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** G10: unlock history filtered by lock users and a time slot, and how records are shown. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockHistoryPresenterTest {

    /** Model with the lock's replies given by the test instead of the cloud. */
    static class FakeModel extends DoorLockHistoryModel {
        ArrayList<Integer> privileges;
        String start;
        String end;
        int queries;
        ArrayList<DoorlockRecord> records = new ArrayList<>();
        ArrayList<DLockAdapterInfo> users = new ArrayList<>();

        FakeModel() {
            super(new Intent());
        }

        @Override
        public void queryRecords(ArrayList<Integer> privileges, String start, String end, boolean isNewTimeSlot,
                                 ResultCallback<ArrayList<DoorlockRecord>> callback) {
            this.privileges = privileges;
            this.start = start;
            this.end = end;
            queries++;
            callback.onResultCallback(200, new ArrayList<>(records));
        }

        @Override
        public void queryPrivileges(ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
            callback.onResultCallback(200, users);
        }
    }

    static class View implements DoorLockHistoryContract.View2 {
        ArrayList<DoorlockRecord> shown;
        ArrayList<DoorlockRecord> paged;
        int pagedCalls;

        public void showRecords(boolean isSuccess, ArrayList<DoorlockRecord> data) { shown = data; }
        public void showPagedRecords(boolean isSuccess, ArrayList<DoorlockRecord> data, boolean isPre) { paged = data; pagedCalls++; }
        public void showMessage(String msg) { }
        public void showError(String msg) { }
        public void showToast2(int resId) { }
        public void showLoading() { }
        public void hideLoading() { }
        public boolean isActive() { return true; }
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    private static FakeModel fake;

    private static DoorLockHistoryPresenter presenter(View view) {
        fake = new FakeModel();
        DoorLockHistoryPresenter p = new DoorLockHistoryPresenter(new Intent()) {
            @Override
            protected DoorLockHistoryModel newModel(Intent intent) {
                return fake;
            }
        };
        p.setView(view);
        return p;
    }

    private static DoorlockRecord record(String ctime, int userId, int lockUserId) {
        DoorlockRecord r = new DoorlockRecord();
        r.ctime = ctime;
        r.user_id = userId;
        r.lock_user_id = lockUserId;
        return r;
    }

    @Test
    public void filterByUsersAndSlotIsSentAndRecordsComeSortedWithLockUserNames() {
        View view = new View();
        DoorLockHistoryPresenter p = presenter(view);
        fake.records.addAll(Arrays.asList(record("2024-05-02T10:00:00+0000", 0, 3), record("2024-05-01T09:00:00+0000", 42, 0)));
        DLockAdapterInfo ann = new DLockAdapterInfo();
        ann.base.lock_id = 3;
        ann.base.nickname = "Ann";
        fake.users.add(ann);

        p.setFilter(new ArrayList<>(Arrays.asList(3)), false, 1000L, 2000L);
        p.refresh();

        assertEquals(Arrays.asList(3), fake.privileges);
        assertTrue(fake.start != null && fake.end != null);
        // oldest first; the record without a user id takes the lock user's nickname
        assertEquals("2024-05-01T09:00:00+0000", view.shown.get(0).ctime);
        assertEquals("Ann", view.shown.get(1).username);
    }

    @Test
    public void withinATimeSlotOnlyTheFirstPageIsFetched() {
        View view = new View();
        DoorLockHistoryPresenter p = presenter(view);
        fake.records.add(record("2024-05-01T09:00:00+0000", 42, 0));
        p.setFilter(null, false, 1000L, 2000L);
        p.loadMore();
        p.loadMore();

        assertEquals(1, fake.queries);
        assertEquals(1, view.pagedCalls);
        assertNull(view.paged);
    }

    @Test
    public void noTimeBoundSendsNoSlot() {
        View view = new View();
        DoorLockHistoryPresenter p = presenter(view);
        p.setFilter(null, true, -1L, -1L);
        p.refresh();
        assertNull(fake.start);
        assertNull(fake.end);
    }
}
