/*
 * Draws the curtain detail screen: one of three curtain icons, a progress slider with open/close
 * hints, a status line and a busy dialog. When the slider is released, the fragment moves the
 * visible icon to the new value and then passes the value to the presenter. The presenter pushes
 * the curtain type, progress, offline state or status text back through the view methods.
 * showCurtainType must run before slider releases or showOffline, because both switch on the
 * stored curtainType.
 */
package com.cydalin.ui.device.detail.curtain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DeviceDetailFragment;
import com.cydalin.ui.device.view.CurtainLRView;
import com.cydalin.ui.device.view.CurtainSingleView;
import com.cydalin.ui.device.view.CurtainUpDownView;
import com.cydalin.ui.device.view.ProgressView;
import com.cydalin.ui.view.CustomDialog;

public class CurtainFragment extends DeviceDetailFragment implements CurtainContract.CurtainView {

    private TextView stateText;
    private ProgressView progressView;
    private CurtainLRView lrView;   //开窗左右开
    private CurtainUpDownView upDownView;  //开窗上下开
    private CurtainSingleView singleView; //开窗单一方向的开窗
    /**
     * Stays null until the first non-null showCurtainType, which also uses it to skip repeated
     * calls with the same type.
     */
    private Curtain.CurtainType curtainType;  //开窗类型
    /**
     * Created on the first busy call and reused afterwards, so only one dialog instance exists.
     */
    private CustomDialog loadingDialog;  //等待会话窗

    /**
     * Delegates to newPresenter so a subclass can supply a different curtain presenter.
     */
    @Override
    protected DetailPresenter createPresenter(String deviceId) {
        return newPresenter(deviceId);
    }

    /**
     * The id is stored in the arguments under "deviceId", where the base fragment can read it
     * after a restart.
     */
    public static CurtainFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        CurtainFragment fragment = new CurtainFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_curtain;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View view) {
        // 窗帘：左右开
        lrView = (CurtainLRView) view.findViewById(R.id.view_curtain_detail_lr_icon);
        // 窗帘：单一方向的开关
        singleView = (CurtainSingleView) view.findViewById(R.id.view_curtain_detail_single_icon);
        // 窗帘：上下开
        upDownView = (CurtainUpDownView) view.findViewById(R.id.view_curtain_detail_up_icon);
        stateText = (TextView) view.findViewById(R.id.tv_curtain_detail_state);
        progressView = (ProgressView) view.findViewById(R.id.view_curtain_detail_progress);
        // The slider shows its numeric value next to the bar.
        progressView.setIsShowNumber(true);

        //进度条事件
        progressView.setOnProgressChangedListener(new ProgressView.ProgressListener() {
            @Override
            public void onProgressReleased(int progress) {
                // The icon is updated before the presenter is told, so it follows the finger right
                // away. LeftOpen and RightOpen share the single-direction icon.
                switch (curtainType) {
                    case LeftOpen:
                    case RightOpen: //窗帘单一方向的开窗
                        singleView.setCurtainStatus(progress);
                        break;
                    case UpDownOpen: //窗帘上下开窗
                        upDownView.setCurtainStatus(progress);
                        break;
                    case LROpen: //左右开窗的类型
                        lrView.setCurtainStatus(progress);
                        break;
                }
                ((CurtainContract.CurtainPresenter) presenter).onProgressChanged(progress);
            }

            // Intermediate drag values are ignored, so only the released value leads to a device
            // command.
            @Override
            public void onProgressChanged(int progress) {
            }
        });

    }

    @Override
    public void showInvalidDevice() {
        // Only the left/right icon is set offline here. The slider is hidden so that no command
        // can be dragged for an invalid device.
        lrView.setOffline();
        stateText.setText(R.string.global_invalid_device);
        stateText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    protected CurtainContract.CurtainPresenter newPresenter(String deviceId) {
        return new CurtainPresenterImpl(deviceId);
    }

    /**
     * 显示开窗类型
     *
     * @param curtainType 窗帘类型
     */
    @Override
    public void showCurtainType(Curtain.CurtainType curtainType) {
        // Refreshes call this every time, so an unchanged type returns early and the visibility
        // and hints are not redone. A null type leaves everything as it is.
        if (curtainType == null || curtainType.equals(this.curtainType)) {
            return;
        }
        this.curtainType = curtainType;

        switch (curtainType) {
            case LeftOpen:
            case RightOpen:
                singleView.setVisibility(View.VISIBLE);
                lrView.setVisibility(View.INVISIBLE);
                upDownView.setVisibility(View.INVISIBLE);
                // true makes the single icon open from the left and false from the right.
                // RightOpen gets false.
                singleView.setOpenOrientation(this.curtainType.equals(Curtain.CurtainType.LeftOpen));

                break;
            case UpDownOpen:
                upDownView.setVisibility(View.VISIBLE);
                lrView.setVisibility(View.INVISIBLE);
                singleView.setVisibility(View.INVISIBLE);
                break;
            case LROpen:
                lrView.setVisibility(View.VISIBLE);
                singleView.setVisibility(View.INVISIBLE);
                upDownView.setVisibility(View.INVISIBLE);
                break;
        }
        //根据类型显示文本
        if (this.curtainType.equals(Curtain.CurtainType.LeftOpen)) {
            progressView.setProgressOrientation(true);
            progressView.setLeftHintText(R.string.curtain_progress_open);
            progressView.setRightHintText(R.string.curtain_progress_close);
        } else {

            progressView.setProgressOrientation(false);
            progressView.setLeftHintText(R.string.curtain_progress_close);
            progressView.setRightHintText(R.string.curtain_progress_open);
        }


    }

    /**
     * 进度值显示
     *
     * @param progress 进度值
     */
    @Override
    public void showProgress(int progress) {
        // A progress update hides the status line, so text from setStatusText only lasts until the
        // next refresh.
        stateText.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
        progressView.notifyTouchEnd();
    }


    /**
     * 弹开起动画窗帘菜单等待会话窗
     */
    @Override
    public void showBusyDialog() {
        // The dialog is built with the activity, so this needs the fragment to be attached.
        if (loadingDialog == null) {
            loadingDialog = DeviceMenuHelper.createCurtainBoundDialog(getActivity());
        }
        // Skips show() if the dialog is already up, so repeated busy slider releases do not stack
        // dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void setStatusText(String text) {
        stateText.setText(text);
        stateText.setVisibility(View.VISIBLE);
    }

    /**
     * 设备离线显示
     */
    @Override
    public void showOffline() {
        // Only the icon for the current type is greyed out. The slider is hidden so nothing can be
        // sent while offline.
        switch (curtainType) {
            case LeftOpen:
            case RightOpen:
                singleView.setOffline();
                break;
            case LROpen:
                lrView.setOffline();
                break;
            case UpDownOpen:
                upDownView.setOffline();
                break;

        }
        progressView.setVisibility(View.INVISIBLE);
        stateText.setText(R.string.global_dev_offline);
        stateText.setVisibility(View.VISIBLE);

    }


}
