/*
 * Shows up to three face slots for the current user and lets the user add, delete or enlarge a
 * face. Loading goes through the swipe layout: initData and startRefresh put it into the
 * refreshing state, and its refresh listener, onRefresh, calls loadFaces. loadFaces clears the
 * shared faces list, asks FaceRecogManager for the user's faces, and rebinds the slots through
 * refreshFaceViews both right away and when the result arrives. A successful delete and a new
 * intent both trigger another refresh. The layout's own pull gesture stays disabled until the
 * first load answers.
 */
package com.cydalin.ui.facerecog.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.facerecog.listener.FaceItemClickListener;
import com.cydalin.ui.facerecog.view.FaceItemView;
import com.cydalin.ui.mdb.view.CustomTipsView;
import com.cydalin.ui.usr.c.AvatarDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸识别
 */

public class FaceManagerActivity extends BaseSpotmauActivity implements OnRefreshListener, FaceItemClickListener {

    private CustomTitlebar titlebar;
    private CustomTipsView tipsView;
    private FaceItemView itemView1;
    private FaceItemView itemView2;
    private FaceItemView itemView3;
    private CustomSwipeToLoadLayout swipeLayout;
    /**
     * Shared between loadFaces, which clears and refills it, and refreshFaceViews, which binds
     * entries 0 to 2 to itemView1 to itemView3.
     */
    private List<FaceInfo> faces = new ArrayList<FaceInfo>();

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewSafely(R.id.tb_face_manager);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.facerecord_userinfo_manager));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // Only the left image button is handled; it closes the screen.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        tipsView = (CustomTipsView) findViewSafely(R.id.tv_facemag_tips);
        tipsView.setOnTipclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideDialog();
            }
        });

        itemView1 = (FaceItemView) findViewSafely(R.id.view_facemag_item1);
        itemView2 = (FaceItemView) findViewSafely(R.id.view_facemag_item2);
        itemView3 = (FaceItemView) findViewSafely(R.id.view_facemag_item3);

        itemView1.setOnFaceItemClickListener(FaceManagerActivity.this);
        itemView2.setOnFaceItemClickListener(FaceManagerActivity.this);
        itemView3.setOnFaceItemClickListener(FaceManagerActivity.this);


        swipeLayout = (CustomSwipeToLoadLayout) findViewSafely(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first load result re-enables it in the loadFaces
        // callback.
        swipeLayout.setTouchAble(false); //不可滑动
        // Posted so the refreshing state is set after the layout has been attached, which starts
        // the first load through onRefresh.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void showGuideDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(ResourceUtil.getString(R.string.facerecord_mag_guide_title));
        // The dialog body is a static guide layout; its single button only dismisses it.
        dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.view_face_recog_guide, null));

        dialog.showSingleButton();
        dialog.setButtonTexts("", ResourceUtil.getString(R.string.facerecord_mag_guide_btn));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType flag, CustomDialog alertDialog) {
                alertDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this existing instance reloads the faces.
        startRefresh();
    }

    private void startRefresh() {
        swipeLayout.setRefreshing(true);
    }

    /**
     * 加载人脸数据
     */
    private void loadFaces() {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        int userId = userSession.getUserId();

        // The list is emptied before the request, so the immediate refreshFaceViews call below
        // binds empty slots until the result arrives.
        faces.clear();
        FaceRecogManager.getInstance().getUserFaces(userId, new ResultCallback<List<FaceInfo>>() {
            @Override
            public void onResultCallback(int status, List<FaceInfo> faceInfos) {
                // Runs on every result regardless of status: refreshing stops and pulling is
                // re-enabled.
                swipeLayout.setTouchAble(true);
                swipeLayout.setRefreshing(false);//刷新结束
                // A null result leaves the list empty, so all three slots are bound with null. Any
                // non-null list is added whatever the status.
                if (null != faceInfos) {
                    faces.addAll(faceInfos);
                }
                refreshFaceViews();
            }
        });
        refreshFaceViews();
    }

    private void refreshFaceViews() {
        findViewSafely(R.id.swipe_target).setVisibility(View.VISIBLE);
        // An empty list binds null to all three slots, i.e. every slot is shown without a face.
        if (null == faces || faces.isEmpty()) {
            itemView1.bindFace(0, null);
            itemView2.bindFace(1, null);
            itemView3.bindFace(2, null);
            findViewSafely(R.id.swipe_target).setVisibility(View.VISIBLE);
            return;
        }

        int size = faces.size();
        itemView1.bindFace(0, faces.get(0));
        // A slot is rebound only when the list reaches it. For example, size 2 binds slots 0 and 1
        // and leaves itemView3 untouched.
        if (size >= 2) {
            itemView2.bindFace(1, faces.get(1));
        }
        if (size >= 3) {
            itemView3.bindFace(2, faces.get(2));
        }

        findViewSafely(R.id.swipe_target).setVisibility(View.VISIBLE);
    }


    @Override
    public void onFaceItemClick(FaceInfo faceInfo, int clickType) {
        // Click types: 1 opens face recording, 2 deletes the face, and 3 shows its image enlarged.
        // Other values do nothing.
        if (clickType == 1) {
            ActivityLauncher.startFaceRecord(this);
        }

        if (clickType == 2) {//删除人脸
            showMessage(ResourceUtil.getString(R.string.facerecord_mag_del_ing));
            List<String> ids = new ArrayList<>();
            // The delete request carries only this face's id.
            ids.add(faceInfo.id);

            UserSession userSession = ComponentHub.getComponent(UserSession.class);
            FaceRecogManager.getInstance().deleteUserFaces(userSession.getUserId(), ids, new ResultCallback<FaceRegisterInfo>() {
                @Override
                public void onResultCallback(int status, FaceRegisterInfo faceRegisterInfo) {
                    showLoading();
                    // Status 200 counts as success and every other status as failure. Only success
                    // triggers a reload.
                    showError(ResourceUtil.getString(status == 200 ? R.string.facerecord_mag_del_su : R.string.facerecord_mag_del_fail));
                    if (status == 200) {
                        startRefresh();
                    }
                }
            });

        }


        if (clickType == 3) {// 查看大图
            AvatarDialog avatarDialog = AvatarDialog.newInstance(faceInfo.url);
            // The enlarged image is shown as a dialog fragment added under the tag
            // "BigAvatarFragment".
            getSupportFragmentManager().beginTransaction()
                    .add(avatarDialog, "BigAvatarFragment").commit();
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe layout whenever it enters the refreshing state.
        loadFaces();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_manager;
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen uses no presenter.
        return null;
    }
}
