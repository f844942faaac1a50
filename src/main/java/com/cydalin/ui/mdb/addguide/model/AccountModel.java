/*
 * Fetches the family profile from the user session's config and hands the code and profile
 * unchanged to the caller's callback. The device passed in goes only to the superclass; nothing
 * here reads it.
 */
package com.cydalin.ui.mdb.addguide.model;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.mdb.presenter.BaseDevicePresenter;

public class AccountModel extends BaseDevicePresenter {
    public AccountModel(MdbDevice mMdb) {
        super(mMdb);
    }

    public void loadLinkedAccounts(final ResultCallback<ThirdPartyProfile> callback) {
        ComponentHub.getComponent(UserSession.class).getUserConfig().fetchFamilyList(null, new ResultCallback<ThirdPartyProfile>() {
            @Override
            public void onResultCallback(int code, ThirdPartyProfile result) {
                onAccountLoaded(code, result);
            }

            public void onAccountLoaded(int code, ThirdPartyProfile info) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onResultCallback(code, info);
                }
            }
        });

    }
}
