package com.cydalin.ui.ipc.album.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.coap.message.CapacityResPayload;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.IpcFileName;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.bean.RecordsRequestType;
import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.ipc.CameraTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/** Camera album (job H2): the device's file pages become day sections of four, newer pages go first, selected files are deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlbumLoadingTest {

    @Before
    public void setUp() {
        CameraTestEnv.init();
    }

    /** A camera that answers record-list and delete requests at once from the pages it is given. */
    static class Camera extends IpcDevice {
        final LinkedList<List<RecordInfo>> pages = new LinkedList<>();
        final List<GetSpotmauRecordsReq> requests = new ArrayList<>();
        final List<String> deleted = new ArrayList<>();

        Camera() {
            super("cam1", 1);
        }

        @Override
        public void queryRecordList(RecordsRequestType request, ResultCallback<RecordListProvider> callback) {
            requests.add((GetSpotmauRecordsReq) request);
            final List<RecordInfo> page = pages.poll();
            callback.onResultCallback(200, new RecordListProvider() {
                @Override
                public List<RecordInfo> getRecordList() {
                    return page;
                }
            });
        }

        @Override
        public void queryCapacity(String[] names, ResultCallback<CapacityResPayload> callback) {
            deleted.addAll(Arrays.asList(names));
            callback.onResultCallback(200, null);
        }
    }

    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private static RecordInfo file(String name, long time, int type) {
        IpcFileName f = new IpcFileName();
        f.setFile(name);
        f.setStartTime(time);
        f.setType(type);
        return f;
    }

    private static List<AlbumSection> load(GroupedAlbumDataProvider provider, boolean newer) throws Exception {
        final List<List<AlbumSection>> out = new ArrayList<>();
        provider.loadPage(newer, new ResultCallback<List<AlbumSection>>() {
            @Override
            public void onResultCallback(int code, List<AlbumSection> sections) {
                assertEquals(200, code);
                out.add(sections);
            }
        });
        for (int i = 0; i < 200 && out.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out.get(0);
    }

    @Test
    public void pagesAreGroupedByDayNewestFirstInRowsOfFour() throws Exception {
        Camera camera = new Camera();
        List<RecordInfo> first = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            first.add(file("a" + i, at(3, 10 + i), 2));
        }
        first.add(file("b0", at(2, 9), 4));
        camera.pages.add(first);
        camera.pages.add(Arrays.asList(file("b0", at(2, 9), 4), file("c0", at(1, 8), 1)));
        GroupedAlbumDataProvider provider = new GroupedAlbumDataProvider(camera, RuntimeEnvironment.getApplication());

        List<AlbumSection> sections = load(provider, true);
        assertNull(camera.requests.get(0).getDatetime());
        assertEquals(3, sections.size());
        assertEquals(4, sections.get(0).items.size());
        assertTrue(sections.get(0).isHeader);
        assertEquals(1, sections.get(1).items.size());
        assertEquals(4, sections.get(1).offset);
        assertEquals(1, sections.get(2).groupIndex);
        assertEquals("b0", sections.get(2).items.get(0).getUrl());

        // Load-more asks for files older than the oldest loaded one, one second before it; known files are not added twice.
        sections = load(provider, false);
        GetSpotmauRecordsReq older = camera.requests.get(1);
        assertEquals(GetSpotmauRecordsReq.DirectType.older.code, older.getDirect());
        assertEquals(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(at(2, 9) - 1000), older.getDatetime());
        assertEquals(4, sections.size());
        assertEquals("c0", sections.get(3).items.get(0).getUrl());
        assertEquals(7, provider.countAll(sections));
    }

    @Test
    public void selectedFilesAreDeletedAndLeaveTheSections() throws Exception {
        Camera camera = new Camera();
        List<RecordInfo> page = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            page.add(file("f" + i, at(3, 1) + i * 1000L, 2));
        }
        camera.pages.add(page);
        GroupedAlbumDataProvider provider = new GroupedAlbumDataProvider(camera, RuntimeEnvironment.getApplication());
        for (AlbumSection s : load(provider, true)) {
            for (AlbumItem item : s.items) {
                item.selected = !item.getUrl().equals("f0");
            }
        }
        final List<List<AlbumSection>> out = new ArrayList<>();
        provider.loadAll(new ResultCallback<List<AlbumSection>>() {
            @Override
            public void onResultCallback(int code, List<AlbumSection> sections) {
                assertEquals(200, code);
                out.add(sections);
            }
        });
        for (int i = 0; i < 200 && out.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(11, camera.deleted.size());
        assertEquals(1, provider.countAll(out.get(0)));
        assertEquals("f0", out.get(0).get(0).items.get(0).getUrl());
    }
}
