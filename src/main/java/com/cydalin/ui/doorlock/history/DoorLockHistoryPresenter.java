/*
 * Pages through a door lock's unlock records and passes them to the view. It keeps two cursors,
 * startTime and endTime, holding the oldest and newest ctime shown so far. A refresh asks for
 * records older than startTime, and loadMore asks for records newer than endTime. Once a filter
 * with a fixed range is set, both cursors bound the query instead. Each response is sorted, joined
 * with the lock's privilege entries to fill in names and avatars, and then moves the cursors. It
 * is then shown as the first page or as an extra page.
 */
package com.cydalin.ui.doorlock.history;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockPrivilegeBaseInfo;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DoorLockHistoryPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, DoorLockHistoryContract.View> implements DoorLockHistoryContract.Presenter {

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return newModel(intent);
    }

    public DoorLockHistoryPresenter(Intent intent) {
        super(intent);
    }

    protected DoorLockHistoryModel newModel(Intent intent) {
        return new DoorLockHistoryModel(intent);
    }

    /**
     * Maps a lock_user_id to its privilege entry. It stays null until a privilege query returns a
     * non-empty list, so every request before that queries privileges again.
     */
    private HashMap<Integer, DLockPrivilegeBaseInfo> privilegeMap;
    private ArrayList<Integer> privileges;
    private String startTime;
    private String endTime;
    private boolean isNewTimeSlot = true;
    /**
     * The first page stays pending until one load succeeds, so a failed first load is retried as a
     * full replacement.
     */
    private boolean isFirstPage = true;
    private boolean isRefresh = true;
    private DoorLockHistoryContract.View view;

    @Override
    public String getLockName() {
        return ((DoorLockHistoryModel) model).getLockName();
    }

    @Override
    public void loadMore() {
        isRefresh = false;
        // In fixed-range mode, once the first page is shown there are no further pages. An empty
        // successful result goes straight to the view, which shows the no-more toast.
        if (isFirstPage || isNewTimeSlot) {
            requestRecords();
        } else {
            handleRecords(true, null);
        }
    }

    @Override
    public void refresh() {
        isRefresh = true;
        requestRecords();
    }

    @Override
    public void setFilter(ArrayList<Integer> privileges, boolean isNewTimeSlot, long startTime, long endTime) {
        isFirstPage = true;
        this.privileges = privileges;
        this.isNewTimeSlot = isNewTimeSlot;
        this.startTime = formatDate(startTime);
        this.endTime = formatDate(endTime);
    }

    private void requestRecords() {
        view = getView();
        if (view == null)
            return;
        ((DoorLockHistoryModel) model).queryRecords(privileges, isNewTimeSlot && !isRefresh ? endTime : startTime, isNewTimeSlot ? null : endTime, isFirstPage || !isRefresh, new ResultCallback<ArrayList<DoorlockRecord>>() {
            @Override
            public void onResultCallback(int resultCode, ArrayList<DoorlockRecord> data) {
                sortRecords(data);
                // A response is shown only after the privilege map has been tried, so that names
                // and avatars can be filled in before the view draws the records.
                if (privilegeMap == null) {
                    loadPrivileges(ResponseCodes.isSuccessCode(resultCode), data);
                } else {
                    handleRecords(ResponseCodes.isSuccessCode(resultCode), data);
                }
            }
        });
    }

    private void loadPrivileges(final boolean isSuccess, final ArrayList<DoorlockRecord> records) {
        ((DoorLockHistoryModel) model).queryPrivileges(new ResultCallback<ArrayList<DLockAdapterInfo>>() {
            @Override
            public void onResultCallback(int resultCode, ArrayList<DLockAdapterInfo> data) {
                // An empty or failed privilege result leaves the map null, and the records are
                // still shown without lookups.
                if (!CollectionUtils.isEmpty(data)) {
                    privilegeMap = new HashMap<>();
                    for (DLockAdapterInfo info : data) {
                        privilegeMap.put(info.base.lock_id, info.base);
                    }
                }
                handleRecords(isSuccess, records);
            }
        });
    }

    private void sortRecords(ArrayList<DoorlockRecord> data) {
        if (CollectionUtils.isEmpty(data))
            return;
        Collections.sort(data, new Comparator<DoorlockRecord>() {
            @Override
            public int compare(DoorlockRecord o1, DoorlockRecord o2) {
                // Compares ctime as text, which sorts oldest first as long as every ctime has the
                // same fixed-width format. A null ctime would throw here.
                return o1.ctime.compareTo(o2.ctime);
            }
        });
    }

    private void handleRecords(boolean isSuccess, ArrayList<DoorlockRecord> data) {
        view = getView();
        if (view == null)
            return;

        if (!CollectionUtils.isEmpty(data)) {
            DLockPrivilegeBaseInfo tmp;
            for (DoorlockRecord record : data) {
                // Records without a positive user_id take their nickname and avatar from the
                // privilege entry that matches lock_user_id.
                if (record.user_id <= 0) {
                    tmp = privilegeMap == null ? null : privilegeMap.get(record.lock_user_id);
                    if (tmp != null) {
                        record.username = tmp.nickname;
                        record.user_avatar = tmp.avatar;
                    }
                }
            }
            // Data is sorted ascending, so index 0 is the oldest record and the last index is the
            // newest. A refresh moves startTime back, loadMore moves endTime forward, and the
            // first page sets both. In fixed-range mode the oldest record becomes the new upper
            // bound.
            if (isNewTimeSlot) {
                if (isRefresh)
                    startTime = data.get(0).ctime;
                else
                    endTime = data.get(data.size() - 1).ctime;
                if (isFirstPage) {
                    endTime = data.get(data.size() - 1).ctime;
                    startTime = data.get(0).ctime;
                }
            } else {
                endTime = data.get(0).ctime;
            }
        }
        if (isFirstPage) {
            view.showRecords(isSuccess, data);
        } else {
            // The third argument is !isRefresh, so a loadMore page is appended at the bottom and a
            // refresh page is inserted at the top.
            view.showPagedRecords(isSuccess, data, !isRefresh);
        }

        if (isFirstPage && isSuccess) {
            isFirstPage = false;
        }
    }

    private String formatDate(long time) {
        if (time < 0)
            return null;
        // A negative time stands for an unset bound and gives null. Any other time is formatted as
        // a date, the letter T and a time followed by a numeric zone offset, with the US locale.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(time));
    }
}
