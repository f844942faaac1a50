/*
 * Pages device records by time. The first load sends the default request, and later loads ask for
 * records newer than the newest one seen or older than the oldest one seen, shifted by timeWindow.
 * Each call blocks the calling thread on a CountDownLatch until the device callback fires, filters
 * out records whose URL is already held, and adds the converted items at the head on refresh or at
 * the tail otherwise. Deletion sends the selected items in batches of ten and waits for all of
 * them. The device callbacks write resultCode, and the waiting thread reads it after the latch
 * releases.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.message.CapacityResPayload;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class RecordAlbumLoader extends AlbumDataLoader {
    /**
     * Newest and oldest mTime among the converted items; 0 means not yet set.
     */
    private long latestTime = 0;
    private long earliestTime = 0;
    /**
     * Added to latestTime for a newer query and subtracted from earliestTime for an older one. For
     * example, latestTime 5000 asks from 6000, and earliestTime 3000 asks from 2000.
     */
    protected int timeWindow = 1000;
    /**
     * Written by the device callbacks and read by the waiting thread once the latch has released.
     */
    private int resultCode;

    public RecordAlbumLoader(IpcDevice device, Context context) {
        super(device, context);
    }

    @Override
    int loadPage(final boolean isRefresh) {
        GetSpotmauRecordsReq req = null;
        // An empty list always triggers the default request, whatever isRefresh says. The value -1
        // selects the no-argument request in createRequest.
        if (items.isEmpty()) {
            req = createRequest(-1, null);
        } else if (isRefresh) {
            req = createRequest(latestTime + timeWindow, GetSpotmauRecordsReq.DirectType.newer);
        } else {
            req = createRequest(earliestTime - timeWindow, GetSpotmauRecordsReq.DirectType.older);
        }

        final CountDownLatch cdl = new CountDownLatch(1);
        // If this callback never fires, await blocks forever, so this method is called from a
        // worker thread.
        device.queryRecordList(req, new ResultCallback<RecordListProvider>() {
            @Override
            public void onResultCallback(int status, RecordListProvider data) {
                Logs.debug("album", "reqRecordList  status = " + status);
                if (status == 200) {
                    // A 200 status with no list still counts as success and adds nothing.
                    if (data != null && data.getRecordList() != null) {
                        Logs.debug("album",data.getRecordList().size()+"  "+data.getRecordList().toString());
                        appendRecords(isRefresh, filterNew(data.getRecordList()));
                    }
                    resultCode = 200;
                } else {
                    resultCode = -1;
                }
                cdl.countDown();
            }
        });

        try {
            // If the wait is interrupted, the method returns whatever resultCode holds at that
            // moment, which may come from an earlier call.
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    protected GetSpotmauRecordsReq createRequest(long lastFetchTime, GetSpotmauRecordsReq.DirectType type) {
        // A negative time means there is no cursor yet, which gives the device's default request.
        if (lastFetchTime < 0) {
            return new GetSpotmauRecordsReq();
        } else {
            return new GetSpotmauRecordsReq(lastFetchTime, type);
        }
    }

    /**
     * Drops records whose URL is already in items. Records are not checked against each other
     * within the same batch.
     */
    private List<RecordInfo> filterNew(List<RecordInfo> records) {
        List<RecordInfo> newRecords = new LinkedList<>();
        for (RecordInfo entry : records) {
            if (!containsUrl(getItemUrl(entry))) {
                newRecords.add(entry);
            }
        }
        return newRecords;
    }

    /**
     * A null record or a null file maps to the empty string, which matches only items whose URL is
     * empty.
     */
    protected String getItemUrl(RecordInfo info) {
        if (info != null && info.getFile() != null) {
            return info.getFile();
        }
        return "";
    }

    /**
     * 将新记录转换为条目，刷新时插入到列表头部，否则追加到尾部
     */
    private void appendRecords(boolean isRefresh, List<RecordInfo> ipcFiles) {
        if (ipcFiles != null) {
            List<AlbumItem> newItems = new LinkedList<>();
            for (RecordInfo entry : ipcFiles) {
                AlbumItem item = createItem(entry);
                long time = item.mTime;
                // 0 doubles as "unset", so the first item always sets both bounds. For example,
                // times 300, 100 and 200 on an empty loader leave latestTime at 300 and
                // earliestTime at 100.
                if (time > latestTime || latestTime == 0) {
                    latestTime = time;
                }
                if (time < earliestTime || earliestTime == 0) {
                    earliestTime = time;
                }
                newItems.add(item);
            }
            if (isRefresh) {
                // Refresh results go to the front as one block, in the order they were received.
                items.addAll(0, newItems);
            } else {
                items.addAll(newItems);
            }
        }
    }

    protected abstract AlbumItem createItem(RecordInfo entry);

    @Override
    int deleteSelected() {
        // Preset to success. Any failed batch callback sets -1, and nothing resets it during this
        // call.
        resultCode = 200;
        List<AlbumItem> selections = new LinkedList<>();
        for (AlbumItem item : items) {
            if (item.selected) {
                selections.add(item);
            }
        }

        if (!selections.isEmpty()) {
            // This is the ceiling of size/10. For example, 23 selected items give 3 batches of 10,
            // 10 and 3.
            int countIndex = selections.size() / 10;
            if (selections.size() % 10 > 0) {
                countIndex++;
            }
            // One count per batch, so await returns only after every batch callback has fired.
            CountDownLatch cdl = new CountDownLatch(countIndex);
            for (int i = 0; i < countIndex; i++) {
                List<AlbumItem> deleteItems = new LinkedList<>();
                for (int index = i * 10;
                     index < selections.size() && index < (i + 1) * 10;
                     index++) {
                    deleteItems.add(selections.get(index));
                }
                // Batches are sent one after another without waiting for earlier ones to answer.
                deleteBatch(cdl, deleteItems);
            }

            //所有批次删除完成之后再返回
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return resultCode;
    }

    /**
     * Sends the URLs in the batch to the device. On a 200 result it removes exactly those items
     * from the shared list. On any other result the items stay in the list and stay selected.
     */
    private void deleteBatch(final CountDownLatch cdl, final List<AlbumItem> batch) {
        String[] fileNames = new String[batch.size()];
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i] = batch.get(i).getUrl();
        }

        Logs.debug("album", "reqDelete   = " + batch.size());
        device.queryCapacity(fileNames, new ResultCallback<CapacityResPayload>() {
            @Override
            public void onResultCallback(int result, CapacityResPayload data) {
                if(200==result){
                    items.removeAll(batch);
                }else{
                    resultCode=-1;
                }
                cdl.countDown();
            }
        });
    }
}
