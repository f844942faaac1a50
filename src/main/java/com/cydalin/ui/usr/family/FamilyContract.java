/*
 * Declares the view and presenter roles for a screen that lists the user's families, pending join
 * applications and invitations. The presenter fetches and changes the data, and the view reports
 * loading, errors and the outcome of each action.
 */
package com.cydalin.ui.usr.family;

import android.util.SparseArray;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;

import java.util.List;

public class FamilyContract {
    public interface View extends MvpContract.HasContext<Presenter> {
        /**
         * Lists are keyed by item type as FamilyPresenter fills them: 1 for families, 2 for
         * applications, 3 for invitations.
         */
        void showData(SparseArray<List> data);

        void showError();

        void setLoading(boolean loading);

        //handle invite
        void setInviteLoading(boolean loading);

        void updateInviteState(boolean success, FamilyUserInvite invite);

        //handle apply
        void setApplyLoading(boolean applyLoading);

        void updateApplyState(boolean success, FamilyApply apply);
    }

    public interface Presenter extends MvpContract.BasePresenter<View> {
        void loadFamilies();

        void approveInvite(FamilyUserInvite invite);

        void rejectInvite(FamilyUserInvite invite);

        void cancelApply(FamilyApply apply);

        void rejectApply(FamilyApply apply);

        void registerListener();

        void unregisterListener();
    }
}
