/*
 * Callbacks the album list uses to update the activity's select-all label and edit mode.
 */
package com.cydalin.ui.ipc.album.list;

public interface AlbumSelectionView {
    /**
     * 根据是否全选更新全选按钮的文字。
     */
    void updateSelectAllText(boolean allSelected);

    /**
     * 要求View将UI切换到浏览模式。
     */
    void exitEditMode();
}
