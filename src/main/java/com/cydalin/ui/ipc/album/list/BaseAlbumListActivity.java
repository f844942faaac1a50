/*
 * Base screen for an album list with an edit mode. It reads the device id from the launching
 * intent, builds a title bar whose edit button only the family head sees, and shows an edit bar
 * with select-all, a selection count and delete. Button clicks go to the AlbumListController in
 * presenter, which subclasses must set, and the controller calls back through AlbumSelectionView
 * to update the select-all label or leave edit mode. Every presenter call is guarded against a
 * null presenter.
 */
package com.cydalin.ui.ipc.album.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * IPC相册列表Activity
 */
public class BaseAlbumListActivity extends BaseSpotmauActivity implements AlbumSelectionView {
    protected CustomTitlebar titleBar;
    private Context context;
    protected String deviceId;
    protected AlbumListController presenter;
    private RelativeLayout editBar;
    private TextView selectAllView;
    private TextView selectCountView;
    private TextView deleteView;
    /*
     * 放置相册Fragment的容器
     */
    protected ViewGroup editContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // deviceId is read before super.onCreate, so it is already set for anything the superclass
        // runs during creation.
        context = this;
        readDeviceId();
        super.onCreate(savedInstanceState);
    }

    private void readDeviceId() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
        }
        Logs.debug("WsIPCAlbumListActivity", "deviceId" + deviceId);
        // 此时没有设备ID是无法正常显示数据的。
        if (StringUtils.isEmpty(deviceId)) {
            ToastUtils.showShort(this, ResourceUtil.getString(R.string.playback_list_invalid_dev));
            finish();
        }
    }

    @Override
    public void initData() {
        editContainer = (ViewGroup) findViewById(R.id.layout_edit_content);
        titleBar = (CustomTitlebar) findViewById(R.id.tb_photoalbum_titlebar);
        // 只有房主才可以编辑相册
        if (FamilyManager.isFamilyHead()) {
            titleBar.showBackTitleAndRightIcon(getString(R.string.album_dev_list), R.drawable.global_icon_edit_selector);
        } else {
            titleBar.showBackAndTitle(getString(R.string.album_dev_list));
        }
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // The right icon button (shown only outside edit mode) enters edit mode, and the
                // right text button (shown during edit mode) leaves it.
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        // The head check is repeated at click time. Edit mode also needs the
                        // controller to report that it is selectable, for example when there are
                        // items.
                        if (FamilyManager.isFamilyHead()) {
                            if (presenter != null && presenter.isSelectable()) {
                                setEditMode(true);
                            }
                        } else {
                            ToastUtils.showLong(context, R.string.not_header_modify_scene);
                        }
                        break;
                    case RighttvBtn:
                        setEditMode(false);
                        break;
                }
            }
        });

        editBar = (RelativeLayout) findViewById(R.id.rl_photoalbum_edit);

        selectAllView = (TextView) findViewById(R.id.tv_photoalbum_selectall);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The direction is taken from the label now on screen. While it reads "select
                // all", true is passed and every item is selected; otherwise false clears the
                // selection. The controller is then expected to update the label through
                // updateSelectAllText.
                boolean all = getString(R.string.album_list_select_all).equals(selectAllView.getText());
                // 全选，就将非全选的项目选中。
                // 取消全选，就将全选取消掉。
                if (presenter != null) {
                    presenter.toggleSelectAll(all);
                }
            }
        });

        deleteView = (TextView) findViewById(R.id.iv_photoalbum_del);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog dialog = new CustomDialog(context);
                dialog.setMessage(R.string.album_delete_tip);
                dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
                dialog.setCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                        switch (buttonType) {
                            case leftButton:
                                dialog.dismiss();
                                break;
                            // The selected items are deleted only through the right (OK) button of
                            // the confirmation dialog, and the dialog is dismissed in both cases.
                            case rightButton:
                                if (presenter != null) {
                                    presenter.deleteSelected();
                                }
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });

        selectCountView = (TextView) findViewById(R.id.tv_select_count);
    }

    /**
     * 切换编辑模式。
     */
    public void setEditMode(boolean on) {
        if (!FamilyManager.isFamilyHead()) {
            return;
        }
        editBar.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on) {
            titleBar.showTitleAndRight(getString(R.string.album_dev_list), getString(R.string.album_list_edit_cancel));
        } else {
            titleBar.showBackTitleAndRightIcon(getString(R.string.album_dev_list), R.drawable.global_icon_edit_selector);
        }

        // The controller is switched first. On entering edit mode the label is reset to "select
        // all"; on leaving, the controller is told to clear all selections.
        if (presenter != null) {
            presenter.setEditMode(on);
        }

        if (on) {
            selectAllView.setText(getString(R.string.album_list_select_all));
        } else {
            if (presenter != null) {
                presenter.setSelectMode(false);
            }
        }
    }

    /**
     * 更新选中数量的显示。
     *
     * @param count 当前选中的数量。
     */
    public void updateSelectCount(int count) {
        // The count is put into the playback_title_select_hint format string as its only argument.
        selectCountView.setText(ResourceUtil.format(R.string.playback_title_select_hint, new Object[]{count}));
    }

    @Override
    public void updateSelectAllText(boolean allSelected) {
        selectAllView.setText(getString(allSelected ? R.string.album_list_cancel_select : R.string.album_list_select_all));
    }

    @Override
    public void exitEditMode() {
        setEditMode(false);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_ipcalbum;
    }

    @Override
    public BasePresenter getPresenter() {
        // The album controller lives in the presenter field; this generic presenter hook returns
        // null.
        return null;
    }


}
