/*
 * Implements every callback of the OPPO push SDK's PushCallback with an empty body. A subclass can
 * therefore override only the results it needs, while every other SDK response is silently
 * ignored.
 */
package com.cydalin.ui.message.push;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public class NoOpOppoCallback implements com.coloros.mcssdk.callback.PushCallback {

    @Override
    public void onRegister(int responseCode, String registerID) {

    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {

    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {

    }

    @Override
    public void onGetAliases(int responseCode, List<SubscribeResult> aliases) {

    }

    /**
     * Alias, tag and user-account results are all discarded, whether they report success or
     * failure.
     */
    @Override
    public void onSetAliases(int responseCode, List<SubscribeResult> aliases) {

    }

    @Override
    public void onUnsetAliases(int responseCode, List<SubscribeResult> aliases) {

    }

    @Override
    public void onGetTags(int responseCode, List<SubscribeResult> tags) {

    }

    @Override
    public void onSetTags(int responseCode, List<SubscribeResult> tags) {

    }

    @Override
    public void onUnsetTags(int responseCode, List<SubscribeResult> tags) {

    }

    @Override
    public void onGetUserAccounts(int responseCode, List<SubscribeResult> accounts) {

    }

    @Override
    public void onSetUserAccounts(int responseCode, List<SubscribeResult> accounts) {

    }

    @Override
    public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> accounts) {

    }

    @Override
    public void onSetPushTime(int responseCode, String pushTime) {

    }

    @Override
    public void onUnRegister(int responseCode) {

    }
}
