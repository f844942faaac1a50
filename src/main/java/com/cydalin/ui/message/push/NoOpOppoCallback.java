package com.cydalin.ui.message.push;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

/**
 * Every method is empty, so a subclass overrides only the callbacks it needs and the rest are
 * ignored.
 */
public class NoOpOppoCallback implements com.coloros.mcssdk.callback.PushCallback {

    @Override
    public void onRegister(int i, String s) {

    }

    @Override
    public void onGetPushStatus(int i, int i1) {

    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {

    }

    @Override
    public void onGetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetPushTime(int i, String s) {

    }

    @Override
    public void onUnRegister(int i) {

    }
}
