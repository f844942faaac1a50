/*
 * Defines the two sides of the lock-user privilege edit screen. View holds display callbacks for
 * the loading state, the header (name, avatar, member info), the bottom bar buttons, refreshing,
 * the page result and messages. Presenter holds the actions the screen triggers and the queries it
 * reads back. Presenter extends DoorlockPresenter typed on View, which binds each presenter to
 * this view type.
 */
package com.cydalin.ui.doorlock.privilege.edit.v4;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * Groups View and Presenter so that implementations are named as PrivilegeEditContract.View and
 * PrivilegeEditContract.Presenter.
 */
public interface PrivilegeEditContract {

    /**
     * Extends MvpView, so any implementation also carries the base view methods declared there.
     */
    interface View extends MvpView {

        // ------------数据-----------
        /**
         * 显示加载中
         */
        void setLoadingState(Boolean isRefresh);

        // ------------头部-----------
        /**
         * 显示用户名字
         */
        void showName(String name);

        /**
         * 显示用户头像
         */
        void showAvatar(String avatarUrl);

        /**
         * 显示当前成员信息
         */
        void showMemberInfo(DLockAdapterInfo s);

        // ------------底部-----------
        /**
         * 更新底部条
         */
        void updateTabs(boolean hasMenu, boolean isOwner);

        /**
         * Takes the enabled flag and the expired flag together, so the view gets both states in
         * one call.
         */
        void setEnabledState(boolean isEnabled, boolean isExpired);

        /**
         * 设置删除按钮
         */
        void setDeleteEnabled(boolean enabled);

        /**
         * 设置邀请按钮
         */
        void setInviteEnabled(boolean enabled);

        /**
         * 设置保存按钮
         */
        void setSaveEnabled(boolean enabled);

        // --------刷新数据-----------
        void setRefreshing(boolean isrefresh);

        // --------返回数据-----------
        /**
         * 设置页面返回结果
         */
        void setFinishResult(boolean isSync, boolean success);

        /**
         * 关闭页面
         */
        void finishPage();

        /**
         * 隐藏输入对话框
         */
        void hideDialog();

        /**
         * 显示提示信息
         */
        void showToastMessage(String content);

        /**
         * 显示错误信息
         */
        void showErrorMessage(String message);

        /**
         * 显示空的错误状态
         */
        void showEmptyState();

    }

    /**
     * Presenter contract, bound to View through DoorlockPresenter.
     */
    interface Presenter extends DoorlockPresenter<View> {

        /**
         * 刷新
         */
        void refreshPrivilegeList();

        /**
         * 显示成员信息
         */
        void showMemberDetail();

        void onBackPressed();

        void saveMemberName(String name);

        /**
         * Takes a lock id, as deleteInvite below also does, while removeInvite takes an invite id.
         */
        void deleteMember(int lockId);

        void saveAvatar(String uploadUrl);

        // 邀请记录
        void loadInviteList();

        /**
         * Takes an invite id rather than a lock id.
         */
        void removeInvite(int inviteId);

        DLockAdapterInfo getMemberInfo();

        void changePrivilegeType(int enableGroup);

        void deleteInvite(int lockId);

        DLockAdapterInfo getCurrentInfo();

        void toggleEnable();

        void showAddMember();

        void onSaveClick();

        void onCancelClick();

        void onInviteClick();

        void onDeleteClick();

        void onEditClick();

        /**
         * False when the screen has no lock user to edit; the screen then closes.
         */
        boolean isDataReady();

        /**
         * Queried by the view rather than pushed to it, so the answer is read at the moment it is
         * needed.
         */
        boolean isBackLockingSupported();

        /**
         * True hides the remote unlock row.
         */
        boolean isRemoteSupported();

    }

}
