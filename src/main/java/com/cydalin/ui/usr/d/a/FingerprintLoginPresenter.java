/*
 * Drives fingerprint login and then the password login that follows it. start registers a callback
 * on LoginModel and starts the sensor. The model passes each manager message to that callback as
 * (what, arg1). Code 1003 counts failed scans, 1000 carries a sub-code in the result, and 1002 is
 * a match that stops listening and calls tryLogin. tryLogin logs in directly or after the view's
 * ensureUnlocked. login uses the saved credentials and maps server codes to the view's error
 * codes, and success continues to family selection. Every callback returns early once the view is
 * detached.
 */
package com.cydalin.ui.usr.d.a;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.ui.Presenter;

import java.util.List;

public class FingerprintLoginPresenter extends Presenter<LoginContract.LoginView> implements LoginContract.LoginPresenter {
    private LoginModel model;
    /**
     * Counts 1003 failures. It is reset to 0 only in the delayed restart after sub-code 7, not on
     * success.
     */
    private int failCount = 0;

    public FingerprintLoginPresenter(LoginContract.LoginView loginView, LoginModel model) {
        super(loginView);
        this.model = model;
    }

    @Override
    public void start() {
        startFingerprint();
    }

    @Override
    public void releaseView() {
        super.releaseView();
    }


    @Override
    public void onResume() {
        // startFingerprintLogin calls the manager's startFingerprintLogin, so resuming restarts
        // fingerprint login.
        model.startFingerprintLogin();
        // If no fingerprint is enrolled, the view shows the add-fingerprint dialog and the hint
        // flag is set. Otherwise any open dialog is closed.
        updateFingerprintState();
    }

    private void updateFingerprintState() {
        if (!isAttached()) {
            return;
        }
        if (!model.isFingerprintAvailable()) {
            getAttachedView().showProgressDialog(true);
            model.setFingerprintEnabled(true);
        } else {
            getAttachedView().showProgressDialog(false);
        }
    }

    @Override
    public void onPause() {
        // stopFingerprintLogin calls the manager's stopListening, so fingerprint handling stops while
        // paused.
        model.stopFingerprintLogin();
    }

    private void startFingerprint() {
        model.startFingerprintLogin();
        model.setCallback(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer result) {
                if (!isAttached()) {
                    return;
                }
                switch (code) {
                    case 1003:
                        // For example, the fifth failure raises the count to 5 and sends -2, which
                        // makes the view return to password login. Failures one to four send -1.
                        FingerprintLoginPresenter.this.failCount++;
                        // 连续失败5次后回到密码登录
                        if (FingerprintLoginPresenter.this.failCount >= 5) {
                            getAttachedView().showFingerprintStatus(-2);
                        } else {
                            getAttachedView().showFingerprintStatus(-1);
                        }
                        break;
                    case 1000:
                        // The result here is the message's arg1.
                        handleFingerprintCode(result);
                        break;
                    case 1002:
                        model.stopFingerprintLogin();
                        getAttachedView().showFingerprintStatus(0);
                        model.setFingerprintEnabled(false);
                        tryLogin(); // 登陆
                        break;
                }
            }
        });
    }

    private void handleFingerprintCode(int code) {
        switch (code) {
            // Sub-code 3 shows as -4 and restarts listening at once. Sub-code 7 shows as -3 and
            // restarts after 30,000 ms on the model's handler, setting the failure count back to
            // 0. Sub-code 7 is ignored when five failures have already sent the view back to
            // password login.
            case 3:
                getAttachedView().showFingerprintStatus(-4);
                model.startFingerprintLogin();
                break;
            case 7:
                if (failCount >= 5) return;
                getAttachedView().showFingerprintStatus(-3);
                model.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        model.startFingerprintLogin();
                        failCount = 0;
                    }
                }, 30 * 1000);
                break;
        }
    }

    public void tryLogin() {
        if (!isAttached()) {
            return;
        }
        // When isFingerprintSupported is false, login runs at once. Otherwise the view decides,
        // and only its callback calls login.
        if (!getAttachedView().isFingerprintSupported()) {
            login();
        } else {
            getAttachedView().ensureUnlocked();
        }
    }

    @Override
    public void login() {
        if (!isAttached()) {
            return;
        }
        getAttachedView().showWaiting();
        // showWaiting comes before the network check, so the -1 error path must hide the loading
        // tip, which showLoginError does.
        final boolean connected = model.checkNetwork(getAttachedView().getContext());
        if (!connected) {
            getAttachedView().showLoginError(-1);
            return;
        }

        String account = model.getSavedAccount();
        String password = model.getSavedPassword();
        // The saved account and password are sent with autoLogin set to true.
        model.login(account, password, true, new ResultCallback<UserInfo>() {
            @Override
            public void onResultCallback(int code, UserInfo user) {
                if (!isAttached()) {
                    return;
                }

                // Maps server codes to view codes: 200 continues, 505 gives -2 and clears the
                // saved password, and 1004 gives -3. 1003 and 1002 give -4, 507 gives -5, 404
                // gives -6 and 202 gives -7. Anything else gives -14.
                if (code == 200) {
                    model.clearSession();
                    selectFamily();
                } else if (code == 505) {
                    getAttachedView().showLoginError(-2);
                    model.clearLoginInfo();
                } else if (code == 1004) {
                    getAttachedView().showLoginError(-3);
                } else if (code == 1003 || code == 1002) { // 网络连不上 或者服务器无响应
                    getAttachedView().showLoginError(-4);
                } else if (code == 507) {
                    getAttachedView().showLoginError(-5);
                } else if (404 == code) {
                    getAttachedView().showLoginError(-6);
                } else if (202 == code) {
                    getAttachedView().showLoginError(-7);
                } else {
                    getAttachedView().showLoginError(-14);
                }
            }
        });
    }

    private void selectFamily() {
        // The null callback only fills the layout cache; the result is not waited for.
        model.loadHomeZoneItems(null); // 缓存布局信息
        FamilyInfo currentFamily = model.getCurrentFamily();
        final int familyId = getAttachedView().getFamilyIdFromIntent();
        // The saved family is used when it has a positive id and the intent asks for none or for
        // the same one. For example, a saved id of 12 with an intent id of -1 or 12 opens the main
        // screen directly. An intent id of 7 loads the family list.
        if (currentFamily != null && currentFamily.id > 0 &&
                (familyId <= 0 || familyId == currentFamily.id)) {
            getAttachedView().showLoginError(0);
            getAttachedView().onFamilySelected(currentFamily); // 切换到当前家庭
        } else {
            model.loadFamilies(new ResultCallback<List<FamilyInfo>>() {
                @Override
                public void onResultCallback(int res, List<FamilyInfo> familyInfoList) {
                    if (!isAttached()) {
                        return;
                    }
                    // Code 0 only hides the loading tip before navigation.
                    getAttachedView().showLoginError(0);
                    // A single family is chosen even if it differs from the requested id. Next
                    // comes the requested id if it is in the list; otherwise, including a null
                    // list, the user chooses.
                    if (familyInfoList != null && familyInfoList.size() == 1) {
                        getAttachedView().onFamilySelected(familyInfoList.get(0)); // 切换唯一的家庭
                    } else if (familyId > 0 && findFamilyById(familyInfoList, familyId) != null) {
                        getAttachedView().onFamilySelected(findFamilyById(familyInfoList, familyId)); // 切换到指定的家庭
                    } else {
                        getAttachedView().showFamilyChoices(familyInfoList); // 选择家庭
                    }
                }
            });
        }
    }

    /**
     * A linear search that returns the first family with a matching id, or null for a null or
     * empty list or no match.
     */
    public FamilyInfo findFamilyById(List<FamilyInfo> familyInfoList, int familyId) {
        if (familyInfoList == null || familyInfoList.size() <= 0) {
            return null;
        }
        for (FamilyInfo familyInfo : familyInfoList) {
            if (familyId == familyInfo.id) {
                return familyInfo;
            }
        }
        return null;
    }

    @Override
    public void onCancel() {
        // Restarts fingerprint listening after the user taps to retry.
        model.startFingerprintLogin();
    }
}
