/*
 * Pairs the member-binding screen with its presenter: the view forwards refreshes and row taps by
 * position, and the presenter answers with loading state, the member list and a finished-bind
 * signal.
 */
package com.cydalin.ui.doorlock.privilege.bind.v1;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

import java.util.ArrayList;

public interface DoorlockUserBindContract {

    /** Presenter */
    interface UserBindPresenter extends DoorlockPresenter<UserBindView> {
        /** 刷新 */
        void onRefresh();
        /** 选择项 */
        void onItemClick(int pos);
    }

    /** View */
    interface UserBindView extends MvpView {
        /**
         * 显示加载和刷新中状态
         */
        void showLoading(boolean hide);
        /**
         * 显示成员列表
         */
        void showMembers(ArrayList<FamilyMemberInfo> members);
        /**
         * 绑定完成
         */
        void onBindFinished();
    }
}
