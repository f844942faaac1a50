/*
 * Shows the faces in one stranger-face category in a three-column grid and lets the family head
 * select and delete them. The category id and name come from the intent, and initData builds the
 * grid and loads faces through FaceRecogManager for the current family id. The faces list is
 * shared with the adapter, so every change mutates it in place and then notifies the adapter. The
 * title bar's delete icon enters selection mode and its cancel text leaves it. Deletion runs
 * through a confirmation dialog to a single or batch delete call, and faces are removed locally on
 * success.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceItem;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.adapter.StrangeFaceAdapter;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class MdbStrangeFaceActivity extends BaseSpotmauActivity implements View.OnClickListener {

    private RecyclerView recyclerView; // 展示分类的recyclerview
    private StrangeFaceAdapter faceAdapter;
    private List<FaceItem> faces;
    private ProgressDialogHelper loadingDialog;
    private int categoryId;
    private String categoryName;
    private RelativeLayout deleteLayout;
    private Button selectAllButton, deleteButton;
    private LinearLayout errorLayout;
    private CustomTitlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initListener() {
        readIntent();
    }

    private void readIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to category 0 when the extra is missing; the name stays null in that case
            // or when there is no intent.
            categoryId = intent.getIntExtra("face_category_id", 0);
            categoryName = intent.getStringExtra("face_category_name");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_strange_face_category_layout;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

        initTitlebar();

        recyclerView = (RecyclerView) findViewById(R.id.face_category_list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Three faces per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        loadingDialog = new ProgressDialogHelper(this);
        faces = new ArrayList<FaceItem>();
        // The adapter holds this same list, which is why loading and deleting change it in place
        // rather than replace it.
        faceAdapter = new StrangeFaceAdapter(this, faces);
        recyclerView.setAdapter(faceAdapter);

        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        selectAllButton = (Button) findViewById(R.id.mdb_btn_select_all);
        deleteButton = (Button) findViewById(R.id.mdb_btn_delect);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        errorLayout = (LinearLayout) findViewById(R.id.error_layout);

        loadFaces();
    }

    private void loadFaces() {
        loadingDialog.show(getString(R.string.feedback_refresh_loading));
        FaceRecogManager recogManager = FaceRecogManager.getInstance();
        // The family id is sent as a string.
        recogManager.getStrangerHomeFaces(categoryId, FamilyManager.getId() + "", new ResultCallback<List<FaceItem>>() {
            @Override
            public void onResultCallback(int code, List<FaceItem> result) {

                handleResult(code, result);
            }

            public void handleResult(int code, List<FaceItem> faces) {

                loadingDialog.cancel();
                // A failed code, a null list and an empty list all show the empty state. A
                // successful load replaces the shown faces.
                if (code != 200) {
                    showEmptyState(true);
                    return;
                }

                if (faces == null) {
                    showEmptyState(true);
                    return;
                }

                if (faces.isEmpty()) {
                    showEmptyState(true);
                    return;
                }

                MdbStrangeFaceActivity.this.faces.clear();
                MdbStrangeFaceActivity.this.faces.addAll(faces);
                faceAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showEmptyState(boolean show) {
        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        // Besides swapping the grid and the error view, it disables the title bar's second right
        // icon whatever show is.
        titlebar.setRightIV2Enable(false);
        titlebar.setRightIV2Background(R.drawable.btn_title_icon_del);
    }

    private void initTitlebar() {

        titlebar = (CustomTitlebar) findViewById(R.id.title_bar);
        updateTitleBar(true);

        titlebar.setButtonOnClickCallback(new CustomTitlebar.OnButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {

                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        // 显示删除布局
                        deleteLayout.setVisibility(View.VISIBLE);
                        updateTitleBar(false);
                        // Entering selection mode shows the delete bar and a checkbox on every
                        // face.
                        setCheckboxVisible(true);
                        break;
                    case RighttvBtn:
                        // 隐藏删除布局
                        deleteLayout.setVisibility(View.GONE);
                        updateTitleBar(true);
                        setCheckboxVisible(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setCheckboxVisible(boolean visible) {

        for (FaceItem item : faces) {
            item.setShowCheckbox(visible);
        }

        faceAdapter.notifyDataSetChanged();
    }

    private void setAllChecked(boolean status) {

        for (FaceItem item : faces) {
            item.setCheckboxStatus(status);
        }

        faceAdapter.notifyDataSetChanged();
    }

    private void updateTitleBar(boolean normal) {

        // Only the family head gets the delete icon or the cancel text; everyone else sees back
        // and title only, so they cannot enter selection mode.
        if (!FamilyManager.isFamilyHead()) {
            titlebar.showBackAndTitle(categoryName);
            return;
        }

        if (normal) {
            titlebar.showBackTitleAndRightIcon(categoryName, R.drawable.btn_title_icon_del);
        } else {
            titlebar.showTitleAndRight(categoryName, getString(R.string.str_gobal_cancel));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mdb_btn_select_all:
                // The button's text serves as its state. While it reads "select all", a tap checks
                // every face and switches the text to cancel; otherwise it unchecks all and
                // switches back.
                if (getString(R.string.album_list_select_all).equals(selectAllButton.getText())) {
                    selectAllButton.setText(getString(R.string.album_list_cancel_select));
                    setAllChecked(true);
                } else {
                    selectAllButton.setText(getString(R.string.album_list_select_all));
                    setAllChecked(false);
                }
                break;
            case R.id.mdb_btn_delect:
                List<FaceItem> selected = faceAdapter.getSelectedItems();
                // With nothing selected, a tip toast replaces the dialog.
                if (selected.isEmpty()) {
                    ToastUtils.showLong(this, R.string.delete_face_tip);
                    return;
                }

                showDeleteConfirm();
                break;

            default:
                break;
        }
    }

    private void showDeleteConfirm() {

        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.common_dialog_title));
        dialog.setButtonTexts(getString(R.string.msg_dialog_switch_home_btn_left),
                getString(R.string.msg_dialog_switch_home_btn_right));
        dialog.setMessage(getString(R.string.facerecog_msg_delect_notice));
        dialog.setCallback(new CustomDialog.OnDialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Only the right button deletes. The selection is read again when confirmed.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    List<FaceItem> selected = faceAdapter.getSelectedItems();
                    System.out.print("----"+selected);
                    deleteFaces(selected);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteFaces(final List<FaceItem> selected) {

        if (selected.isEmpty()) {
            return;
        }

        loadingDialog.show(getString(R.string.feedback_refresh_loading));
        int devId = FamilyManager.getId();
        // One face uses the single delete call with its face id. Two or more send a list of face
        // ids in one batch call. The loading dialog closes on any response, and the list changes
        // only on code 200.
        if (selected.size() == 1) {
            FaceRecogManager.getInstance().deleteStrangerFace(selected.get(0).getFace_id(), devId + "", new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {

                    handleResult(code, result);
                }

                public void handleResult(int code, String result) {

                    loadingDialog.cancel();
                    if (code == 200) {
                        removeFaces(selected);
                    }
                }
            });
        } else {
            List faceTokens = new ArrayList<>();
            for (FaceItem faceItem : selected) {
                faceTokens.add(faceItem.getFace_id());
            }

            FaceRecogManager.getInstance().deleteStrangerFaces(devId + "", faceTokens, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {

                    handleResult(code, result);
                }

                public void handleResult(int code, String result) {

                    loadingDialog.cancel();
                    if (code == 200) {
                        removeFaces(selected);
                    }
                }
            });
        }
    }

    /**
     * Removes each deleted item from the shared list, then refreshes the adapter once.
     */
    private void removeFaces(List<FaceItem> faceItes) {

        for (FaceItem item: faceItes) {
            faces.remove(item);
        }

        faceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
