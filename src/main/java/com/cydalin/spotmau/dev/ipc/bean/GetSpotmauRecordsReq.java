/*
 * Builds a JSON request that asks a device for a page of recorded files around a point in time.
 * Constructors fill in a formatted datetime, a list of file type ids, a direction code and a page
 * size. The deprecated constructors set a page number instead of a direction. newResPayload hands
 * back the SpotmauRecordsRes created with the request, so that same object receives the reply.
 * valid always reports 0.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.dev.ipc.IPCFileType;

import java.text.SimpleDateFormat;

/**
 * recorded files request query
 */
public class GetSpotmauRecordsReq extends JsonPayload implements RecordsRequestType {
    /**
     * default page size
     */
    public final static int DEFAULT_PAGE_COUNT = 10;
    /**
     * formatted as yyyyMMddHHmmss, {@code null} when not set.
     */
    private String datetime = null;
    /**
     * {@link IPCFileType} ids
     */
    private int[] types;
    /**
     * Direction code taken from DirectType: 1 for older files, 2 for newer. The deprecated page
     * constructors never set it, so it stays 0 there.
     */
    private int direct;
    /**
     * Number of files per page, DEFAULT_PAGE_COUNT (10) unless a constructor or setCount says
     * otherwise.
     */
    private int count;
    /**
     * Response object returned by newResPayload. One instance is made per request, and because the
     * field is public a caller may swap it.
     */
    public JsonResult configResPayload = new SpotmauRecordsRes();
    /**
     * Set only by the deprecated constructors; every other constructor leaves it null.
     */
    @Deprecated
    private Integer page = null;

    public GetSpotmauRecordsReq() {
        super();
        this.datetime = null;
        this.types = IPCFileType.getFileTypes();
        this.direct = DirectType.older.code;
        this.count = DEFAULT_PAGE_COUNT;
    }

    @Deprecated
    public GetSpotmauRecordsReq(long datetime, int page) {
        this.datetime = formatDateTime(datetime);
        this.types = IPCFileType.getFileTypes();
        this.page = page;
        this.count = DEFAULT_PAGE_COUNT;
    }

    @Deprecated
    public GetSpotmauRecordsReq(long datetime, int page, int count) {
        this.datetime = formatDateTime(datetime);
        this.types = IPCFileType.getFileTypes();
        this.page = page;
        this.count = count;
    }

    /**
     * A datetime of -1 leaves datetime null, meaning no reference time. Any other value is read as
     * epoch milliseconds and formatted in the default time zone.
     */
    public GetSpotmauRecordsReq(long datetime, DirectType dt) {
        if (datetime != -1) {
            this.datetime = formatDateTime(datetime);
        }
        this.types = IPCFileType.getFileTypes();
        this.direct = dt.code;
        this.count = DEFAULT_PAGE_COUNT;
    }

    public GetSpotmauRecordsReq(long datetime, DirectType dt, int count) {
        if (datetime != -1) {
            this.datetime = formatDateTime(datetime);
        }
        this.types = IPCFileType.getFileTypes();
        this.direct = dt.code;
        this.count = count;
    }

    @Deprecated
    public GetSpotmauRecordsReq(long datetime, int[] types, int page, int count) {
        this.datetime = formatDateTime(datetime);
        this.types = types;
        this.page = page;
        this.count = count;
    }

    public GetSpotmauRecordsReq(long datetime, int[] types, DirectType dt, int count) {
        if (datetime != -1) {
            this.datetime = formatDateTime(datetime);
        }
        this.types = types;
        this.direct = dt.code;
        this.count = count;
    }

    @Deprecated
    public GetSpotmauRecordsReq(long datetime, IPCFileType type, int page) {
        this(datetime, new int[]{type.code}, page, DEFAULT_PAGE_COUNT);
    }

    /**
     * The reference time is now plus 3600 * 1000 ms, one hour ahead of the local clock.
     */
    @Deprecated
    public GetSpotmauRecordsReq(IPCFileType type, int page) {
        this(System.currentTimeMillis() + 3600 * 1000L, new int[]{type.code}, page, DEFAULT_PAGE_COUNT);
    }


    /**
     * Wraps the single type in an array and delegates, so -1 also means no reference time here.
     */
    public GetSpotmauRecordsReq(long timestamp, IPCFileType type, DirectType dt) {
        this(timestamp, new int[]{type.code}, dt, DEFAULT_PAGE_COUNT);
    }

    /**
     * Epoch-millisecond overload. Unlike the constructors, it formats -1 like any other value
     * instead of leaving the time unset.
     */
    public void setDatetime(long datetime) {//yyyyMMddHHmmss
        this.datetime = formatDateTime(datetime);
    }

    /**
     * Example: 0 ms formats as 19700101000000 when the default zone is UTC. The output shifts with
     * the device's default time zone.
     */
    private String formatDateTime(long datetime) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(datetime);
    }

    public String getDatetime() {
        return datetime;
    }

    /**
     * Stores the string as given with no format check; null returns the request to the no-time
     * state.
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    /**
     * Returns the internal array itself, so a caller that edits it changes the request.
     */
    public int[] getType() {
        return types;
    }

    public void setType(int[] type) {
        this.types = type;
    }

    @Override
    public JsonResult newResPayload() {
        return configResPayload;
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public int valid() {
        return 0;
    }

    /**
     * The code of the chosen constant is what the constructors store in direct.
     */
    public enum DirectType {
        /**
         * older files
         */
        older(1),
        /**
         * newer files
         */
        newer(2);
        public final int code;

        DirectType(int c) {
            this.code = c;
        }
    }

}
