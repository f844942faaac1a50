/*
 * Defines the fingerprint login screen as a pair of interfaces. The presenter receives lifecycle
 * calls, login and retry, and the view exposes status, error display, family navigation and
 * dialogs. Both sides use plain integer codes, where negative values are failures and 0 is
 * success.
 */
package com.cydalin.ui.usr.d.a;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.family.bean.FamilyInfo;

import java.util.List;

public class LoginContract {
    public interface LoginPresenter extends MvpContract.ViewHoldingPresenter<LoginView> {
        void onResume();
        void onPause();
        void login();
        void onCancel();
    }

    public interface LoginView extends MvpContract.HasContext<LoginPresenter> {
        void showFingerprintStatus(int status);
        void showLoginError(int error);

        void showWaiting();
        boolean isFingerprintSupported();
        int getFamilyIdFromIntent();
        void onFamilySelected(FamilyInfo familyInfo);
        void showFamilyChoices(List<FamilyInfo> familyInfoList);
        void showProgressDialog(boolean show);
        void ensureUnlocked();
    }
}
