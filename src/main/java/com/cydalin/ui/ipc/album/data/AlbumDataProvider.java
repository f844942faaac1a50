/*
 * Contract between the album list screen and its data source. Paged and full loads report back
 * through ResultCallback, while counting and removal run synchronously on the list the screen
 * already holds.
 */
package com.cydalin.ui.ipc.album.data;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

import java.util.List;

public abstract class AlbumDataProvider<TData> {
    /**
     * 提供数据分页，<b>必须</b>回调在UI线程
     * @param isLoadNew 是否是最新？false - 更旧；
     * @param callback 回调
     */
    public abstract void loadPage(boolean isLoadNew, ResultCallback<List<TData>> callback);

    /**
     * 加载所有 和 删除选中的项的操作是耦合在一起的。
     * 执行完删除所有选中项的操作后返回最新所有项。
     */
    public abstract void loadAll(ResultCallback<List<TData>> callback);

    public abstract int countAll(List<TData> items);
    public abstract int countSelected(List<TData> items);

    /**
     * Drops the entries matching the given ones and returns the rebuilt list for the screen to
     * show.
     */
    public abstract List<TData> removeEntries(List<IPCAlbumEntry> entries);

}
