package com.cydalin.ui.ipc.album.list;

/**
 * The album fragment implements this. The activity forwards title bar and edit bar actions to it.
 */
public interface AlbumListController {
    /**
     * 设置所有项的选中状态。
     *
     * @param selectMode 是否选中。
     */
    void setSelectMode(boolean selectMode);

    /**
     * 设置编辑模式。
     *
     * @param on true-切换到编辑模式，
     *           false-切换到浏览模式。
     */
    void setEditMode(boolean on);

    /**
     * 当前是否可以进入编辑模式
     */
    boolean isSelectable();

    /**
     * 根据当前的选择状态，进行全选和取消选择。
     */
    void toggleSelectAll(boolean select);

    /**
     * 删除当前选中的项。
     */
    void deleteSelected();
}
