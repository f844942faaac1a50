package com.cydalin.ui.doorlock.privilege.bind.v4;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

import java.util.ArrayList;

/**
 * 门锁用户绑定契约接口
 */
public interface DoorlockBindContract {

    /**
     * View side of the bind screen, implemented by DoorlockPrivilegeBindActivity.
     */
    interface BindView extends MvpView {

        /**
         * 设置下拉刷新的状态
         */
        void setRefreshing(boolean refreshing);

        /**
         * 显示家庭成员
         */
        void showMembers(ArrayList<FamilyMemberInfo> members);

        /**
         * 显示替换提示框
         *
         * @param position 所选联系人
         */
        void showReplaceDialog(Integer oldId, Integer newId, int position);

        /**
         * 绑定成功之后
         */
        void onBindConfirmed();

    }

    /**
     * Presenter side of the bind screen. Every userId parameter is a list index, not a user id. It
     * is null when no row is selected, in which case bindUser and selectUser do nothing and
     * replaceUser skips clearing the old mark.
     */
    interface BindPresenter extends DoorlockPresenter<BindView> {
        /**
         * 界面刷新
         */
        void refresh();

        /**
         * 选择成员
         *
         * @param userId   当前选中项的列表索引
         * @param position 点击的列表索引
         */
        void selectMember(Integer userId, int position);

        /**
         * 替换绑定用户
         *
         * @param userId   当前选中项的列表索引
         * @param position 点击的列表索引
         */
        void replaceUser(Integer userId, int position);

        /**
         * 绑定或替换用户
         *
         * @param userId 当前选中项的列表索引
         */
        void bindUser(Integer userId);

        /**
         * 选择用户
         *
         * @param userId 当前选中项的列表索引
         */
        void selectUser(Integer userId);
    }

}
