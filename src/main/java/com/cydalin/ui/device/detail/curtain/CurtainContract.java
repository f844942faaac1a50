/*
 * Defines the three roles of the curtain detail screen and how they talk. The view reports a
 * released slider value to the presenter. The presenter shows a busy dialog or passes the value to
 * the model. The model sends the move command and returns failure or permission text through
 * onDeviceStateText.
 */
package com.cydalin.ui.device.detail.curtain;

import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.ui.device.detail.base.DetailModel;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DetailView;

public interface CurtainContract {

    interface CurtainModel extends DetailModel<CurtainPresenter> {
        /**
         * The type picks which curtain icon the view shows and whether slider values are mirrored
         * before they are sent to the device.
         */
        Curtain.CurtainType getCurtainType();

        /**
         * 按UI上进度条的值设置窗帘开关进度
         *
         * @param progress 进度值
         */
        void setProgress(int progress);

        /**
         * 开关的进度，百分比数字（UI上进度条的值）
         */
        int getProgress();

        /**
         * 返回开关是否当前操作不能，
         */
        boolean isBusy();

    }


    interface CurtainPresenter extends DetailPresenter<CurtainView> {

        /**
         * 窗帘拖动回调（UI上的进度）
         *
         * @param progress 进度值
         */
        void onProgressChanged(int progress);

        /**
         * The model calls this with a failure or no-permission message, and the view shows it as a
         * one-off status line.
         */
        void onDeviceStateText(String stateText);
    }

    interface CurtainView extends DetailView {
        /**
         * 显示窗帘类型（开关方向的类型）
         *
         * @param curtainType 窗帘类型
         */
        void showCurtainType(Curtain.CurtainType curtainType);

        /**
         * 显示窗帘进度（UI上的进度条）
         *
         * @param progress 进度值
         */
        void showProgress(int progress);

        /**
         * 显示窗帘下线
         */
        void showOffline();

        /**
         * 设备繁忙，弹开起动画窗帘菜单等待会话窗
         */
        void showBusyDialog();

        /**
         * Shows a one-off text in the status line.
         */
        void setStatusText(String text);
    }

}
