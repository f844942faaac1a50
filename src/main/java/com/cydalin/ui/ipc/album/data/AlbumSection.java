/*
 * Holds either a whole calendar day of album items or one page-sized slice of that day, as built
 * by GroupedAlbumDataProvider.
 */
package com.cydalin.ui.ipc.album.data;

import java.util.List;

public class AlbumSection {
    public AlbumSection() {
    }
    /**
     * 该分组中首个加入的 AlbumItem 的 mTime
     */
    public long time;
    /**
     * 每个item以及对应的文件地址
     */
    public List<AlbumItem> items;
    /**
     * 是否是头部
     */
    public boolean isHeader;
    /**
     * 所属数据中的第几项
     */
    public int groupIndex;

    /**
     * 所属项中关联AlbumSection偏移量（距离项头部）
     */
    public int offset;

}
