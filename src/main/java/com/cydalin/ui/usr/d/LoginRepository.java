/*
 * Provides the single entry point for the login flow's outside services. It wraps the login
 * helper, network check, saved credentials, home-zone layout, family list, current family and
 * fingerprint setting. Each method delegates to one static helper or service, with no state of its
 * own. LoginModel extends this class to add fingerprint control.
 */
package com.cydalin.ui.usr.d;

import android.content.Context;

import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.Log.upload.LogUploader;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.bean.ZoneLayoutInfo;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.usr.utils.FingerprintHelper;
import com.cydalin.ui.usr.utils.LoginHelper;

import java.util.List;

public class LoginRepository {
    public void login(String account, String password, boolean autoLogin, ResultCallback<UserInfo> callback) {
        LogUploader logger = ComponentLocator.getLogger();
        // The log uploader may be absent. When present, it gets status 0 before the login is sent
        // to LoginHelper.
        if (logger != null) {
            logger.notifyStatus(0);
        }
        LoginHelper.login(account, password, autoLogin, callback);
    }

    public boolean checkNetwork(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public String getSavedAccount() {
        return TokenUtils.getLoginName();
    }

    public String getSavedPassword() {
        return TokenUtils.getLoginPassword();
    }

    public void clearLoginInfo() {
        // Only the saved password is cleared; the saved account name stays, so getSavedAccount
        // still returns it afterwards.
        TokenUtils.saveLoginPassword(null);
    }

    public void loadHomeZoneItems(ResultCallback<List<ZoneLayoutInfo>> callback) {
        // The callback is passed through unchanged. The fingerprint presenter passes null here to
        // warm the layout cache only.
        HomeZoneManager.getInstance().loadHomeZoneItems("getHomeZoneItems", callback);
    }

    public void loadFamilies(final ResultCallback<List<FamilyInfo>> callback) {
        // The wrapper lets callers pass a null callback and forwards state and data as received.
        FamilyServiceHolder.getService().getHomesByUser("gethomebyusr", new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int state, List<FamilyInfo> data) {
                if (callback != null) {
                    callback.onResultCallback(state, data);
                }
            }
        });
    }

    public FamilyInfo getCurrentFamily() {
        return FamilyManager.loadFamilyInfo();
    }

    public boolean isLocalLoginEnabled() {
        return FingerprintHelper.isFingerprintLoginEnabled();
    }
}
