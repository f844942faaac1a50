/*
 * Loads linked accounts through the model when started, then tells the account view whether any
 * linked account matches the Wechat host from the app config, passing the profile's phone and name
 * when one does. The view is held weakly, and each view call first checks isViewAttached.
 * refreshOnLoad is cleared before the request and set again once the answer arrives.
 */
package com.cydalin.ui.mdb.addguide.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.ui.mdb.addguide.model.AccountModel;
import com.cydalin.ui.mdb.addguide.view.AccountView;
import com.cydalin.ui.mdb.contract.BaseView;
import com.cydalin.ui.mdb.presenter2.BasePresenter;

import java.lang.ref.WeakReference;

public class AccountPresenter extends BasePresenter {

    private AccountModel accountModel;

    public AccountPresenter(AccountView view, AccountModel model) {
        super(model, view);
        accountModel = model;
        bindView(view);
    }

    @Override
    public void bindView(BaseView view) {
        // A WeakReference does not keep the view reachable by itself, so every use of view.get()
        // below is guarded by isViewAttached.
        this.view = new WeakReference<>((AccountView) view);
    }


    /**
     * A no-op. Account data loads only in start or through an explicit loadAccount call.
     */
    @Override
    public void refreshAll() {
    }

    @Override
    public void start() {
        super.start();
        // Each start issues one account request right after the base start.
        loadAccount();
    }

    public void loadAccount() {
        refreshOnLoad = false;
        // The same loading flag gates dismissLoading when the answer arrives, so the snackbar and
        // its dismissal go together.
        if (loading && isViewAttached()) {
            view.get().showSnackbar(R.string.global_loading);
        }

        accountModel.loadLinkedAccounts(new ResultCallback<ThirdPartyProfile>() {
            @Override
            public void onResultCallback(int code, ThirdPartyProfile result) {
                onAccountLoaded(code, result);
            }

            public void onAccountLoaded(int code, ThirdPartyProfile info) {
                refreshOnLoad = true;
                if (loading && isViewAttached()) {
                    view.get().dismissLoading();
                }
                boolean hasBind = false;
                // Only code 200 can mark the account as bound; any other code, a null list or an
                // empty list ends up showing no account.
                if (code == 200) {
                    if (info.linked_accounts != null && !info.linked_accounts.isEmpty()) {
                        for (ThirdPartyProfile.LinkedAccount acc : info.linked_accounts) {
                            // The configured host is the receiver of equals, so a linked account
                            // with a null host just fails to match.
                            if (AppContext.getInstance().getAppConfig().getWechatHost().equals(acc.host)) {
                                hasBind = true;
                                break;
                            }
                        }
                    }
                }
                // The phone and name shown come from the top-level profile, not from the matching
                // linked account.
                if (hasBind) {
                    applyAccount(info);
                } else {
                    applyAccount(null);
                }

            }
        });
    }

    /**
     * A null info means not bound, and the view then gets false with a null phone and name.
     */
    private void applyAccount(ThirdPartyProfile info) {
        if (isViewAttached()) {
            if (info == null) {
                ((AccountView) view.get()).showAccountInfo(false, null, null);
            } else {
                ((AccountView) view.get()).showAccountInfo(true, info.phone, info.name);
            }
        }
    }

}
