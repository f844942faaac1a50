/*
 * Turns a loader's flat item list into sections for the album list. Items are grouped by calendar
 * day, the days are sorted newest first, and each day is cut into rows of at most four items, with
 * the first row of a day flagged as its header. Loading and deletion each start a new thread that
 * calls the blocking loader, rebuilds the sections and posts the result through a Handler. The
 * constructor picks the loader once, by device type. groupMap is scratch state that is cleared at
 * every rebuild.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;
import android.os.Handler;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GroupedAlbumDataProvider extends AlbumDataProvider<AlbumSection> {
    /**
     * 记录下时间，用于按时间分组===》key为时间，value为当前时间段内列表数据
     */
    private HashMap<String, AlbumSection> groupMap = new HashMap<>();
    private IpcDevice device;
    /**
     * Maximum items per row section. For example, a day with 10 items gives rows of 4, 4 and 2.
     */
    private final int pageSize = 4;
    private Context context;
    /**
     * Bound to the looper of the thread that builds the provider, so callbacks reach the UI thread
     * only if the provider is built there.
     */
    Handler handler = new Handler();

    private AlbumDataLoader loader;

    public GroupedAlbumDataProvider(IpcDevice device, Context context) {
        this.device = device;
        this.context = context;
        // An MdbDevice uses SD-card records fetched with the V2 request, and every other device
        // uses the plain device file list.
        if (device instanceof MdbDevice) {
            loader = new SdRecordAlbumLoader(device, context);
        } else {
            loader = new DeviceAlbumLoader(device, context);
        }
    }

    @Override
    public void loadPage(final boolean isLoadNew, final ResultCallback<List<AlbumSection>> callback) {
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker thread until the device answers.
                final int resultCode = loader.loadPage(isLoadNew);
                // On failure the callback gets the loader's code and null, and the screen keeps
                // its current items.
                if(resultCode == 200){
                    // Sections are rebuilt off the UI thread from the loader's whole accumulated
                    // list, not just the page that was fetched.
                    final List<AlbumSection> sections = buildSections();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResultCallback(200, sections);
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResultCallback(resultCode, null);
                        }
                    });
                }

            }
        }.start();
    }

    /**
     * 按日分组；然后分页。每组内编号
     */
    private List<AlbumSection> buildSections() {
        List<AlbumItem> items = loader.getItems();
        // Cleared so a rebuild reflects only the items the loader holds now.
        groupMap.clear();
        groupByDate(items);
        return buildPages(groupMap);
    }

    /**
     * 分页
     * @param groupMap 按日分组数据
     */
    private List<AlbumSection> buildPages(HashMap<String, AlbumSection> groupMap) {
        List<AlbumSection> groups = new ArrayList<AlbumSection>();
        groups.addAll(groupMap.values());
        Collections.sort(groups, new Comparator<AlbumSection>() {
            @Override
            public int compare(AlbumSection lhs, AlbumSection rhs) {
                return compareSections(lhs, rhs);
            }

            public int compareSections(AlbumSection lhs, AlbumSection rhs) {
                // The arguments are reversed, so the newest day comes first. Each day's time is
                // the mTime of the first item seen for that day.
                return Long.valueOf(rhs.time).compareTo(lhs.time);
            }
        });

        List<AlbumSection> childInfoList = new ArrayList<>();
        for(int i = 0; i< groups.size(); i++) {
            AlbumSection group = groups.get(i);
            int listSize = group.items.size();
            // The offset steps by pageSize. For listSize 6 it takes the values 0 and 4, which
            // gives a 4-item header row and then a 2-item row.
            for (int offsetIndex= 0; offsetIndex <listSize; offsetIndex+=pageSize) {
                AlbumSection groupChild = new AlbumSection();
                groupChild.time = group.time;
                // The last row takes whatever remains, capped at pageSize.
                int childSize = listSize - offsetIndex;
                if (childSize > pageSize) {
                    childSize = pageSize;
                }
                groupChild.items = new ArrayList<>(childSize);
                for (int itemIndex = 0; itemIndex < childSize; itemIndex++) {
                    groupChild.items.add(group.items.get(offsetIndex
                            + itemIndex));
                }
                groupChild.isHeader = offsetIndex==0;
                // groupIndex is the day's position after sorting, and offset is the index of the
                // row's first item within that day.
                groupChild.groupIndex = i;
                groupChild.offset=offsetIndex;
                childInfoList.add(groupChild);
            }
        }

        Logs.debug("album","childInfoList  size = "+childInfoList.size());
        return childInfoList;
    }

    private void groupByDate(List<AlbumItem> items) {
        if (items != null) {
            for (AlbumItem item : items) {
                // Items keep their loader order inside each day.
                AlbumSection section = getOrCreateGroup(item.mTime);
                section.items.add(item);
            }
        }
    }

    private AlbumSection getOrCreateGroup(long time) {
        // The key is the formatted date, so items from the same calendar day share one section
        // whatever their time of day.
        String strTime = formatDate(time);
        AlbumSection group;
        if (groupMap.containsKey(strTime)) {
            group = groupMap.get(strTime);
        } else {
            group = new AlbumSection();
            // The section's time is taken from the first item placed in it, and later items do not
            // change it.
            group.time = time;
            group.items = new ArrayList<>();
            groupMap.put(strTime, group);
        }
        return group;
    }

    public static String formatDate(long time) {
        // Creates a new formatter on each call, using the default locale and time zone.
        return new SimpleDateFormat(" yyyy年M月d日").format(new Date(time));
    }

    @Override
    public void loadAll(final ResultCallback<List<AlbumSection>> callback) {
        new Thread() {
            @Override
            public void run() {
                // Deletes the selected items in batches and blocks until every batch has answered.
                // Sections are rebuilt even when the result is a failure, so batches that did
                // succeed disappear.
                final int resultCode = loader.deleteSelected();
                final List<AlbumSection> sections = buildSections();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike loadPage, the sections are always passed, together with the
                        // delete result code.
                        callback.onResultCallback(resultCode, sections);
                    }
                });
            }
        }.start();
    }

    @Override
    public int countAll(List<AlbumSection> sections) {
        int count = 0;
        // Rows do not overlap, so summing row sizes counts each item once.
        for (AlbumSection group : sections) {
            count += group.items.size();
        }
        return count;
    }

    @Override
    public int countSelected(List<AlbumSection> sections) {
        int selectedCount = 0;
        for (AlbumSection group : sections) {
            for (AlbumItem item : group.items) {
                if (item.selected) {
                    selectedCount++;
                }
            }
        }
        return selectedCount;
    }

    @Override
    public List<AlbumSection> removeEntries(List<IPCAlbumEntry> entries) {
        // Matches by URL, so one entry that matches several items removes all of them.
        List<AlbumItem> del = new ArrayList<>();
        for (IPCAlbumEntry entry : entries) {
            for (AlbumItem album : loader.getItems()) {
                if (entry.getUrl().equals(album.getUrl())) {
                    del.add(album);
                }
            }
        }
        // Changes the loader's list directly on the caller's thread, then rebuilds the sections
        // synchronously.
        loader.getItems().removeAll(del);
        return buildSections();
    }
}
