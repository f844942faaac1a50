package com.cydalin.ui.doorlock.privilege.method.fp;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * @类描述 录入指纹契约类
 */
public interface FingerprintContract {

    /**
     * Implemented by the enrollment page. The presenter posts progress and progress errors to the
     * main thread before calling these.
     */
    interface View extends MvpView {

        /**
         * 启动扫描动画
         */
        void startScanAnimation();

        /**
         * 停止扫描动画
         */
        void stopScanAnimation();

        /**
         * 扫描一次后的提示。
         *
         * @param times 当前扫描的第N次
         * @param amount 扫描总共的次数
         */
        void onEnrollProgress(int times, int amount);

        /**
         * 错误是显示提示
         *
         * @param errText 错误描述字符串
         */
        void onEnrollError(String errText);

        /**
         * 录入成功提示
         *
         * @param result 是否显示指纹状态图标
         */
        void onEnrollResult(boolean result);

    }

    /**
     * The activity also calls getEnrollTimes, isUserValidated and usesLockId, inherited through
     * DoorlockPresenter.
     */
    interface Presenter extends DoorlockPresenter<View> {

        /**
         * 打开用户验证页面
         * @param requestCodeValidate
         */
        public void openEditPage(int requestCodeValidate);
        /**
         * 开始录入指纹动作。
         */
        void startEnroll();
        /*
         * 取消录入指纹
         */
        void cancelEnroll();
    }

}
