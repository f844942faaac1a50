/*
 * Validates an edited nickname, submits it, and closes the screen with the result. The Intent
 * supplies the device id and the lock user id. submitNickname rejects empty text, and it skips the
 * request when the user id is not positive. Otherwise it calls NicknameModel and maps the
 * callback's status code to either success or a status-specific toast. Both success paths end in
 * finishWithNickname, which hands the nickname back to the caller.
 */
package com.cydalin.ui.doorlock.privilege.name;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;

public class SetNicknamePresenter extends BaseMvpPresenter<BaseDoorLockPresenter, NicknameContract.NicknameView> implements NicknameContract.NicknamePresenter {

    private String deviceId;
    private int userId;
    /**
     * Re-fetched at the start of submitNickname and finishWithNickname; the callback uses whatever
     * view was stored last.
     */
    private NicknameContract.NicknameView view;

    public SetNicknamePresenter(Intent intent) {
        super(intent);
        deviceId = intent.getStringExtra("deviceId");
        // A missing extra gives -1, and any value of 0 or less takes the no-request branch in
        // submitNickname.
        userId = intent.getIntExtra("doorlock_cur_user_id", -1);
    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return createNicknameModel(intent);
    }

    /**
     * The cast to NicknameModel in submitNickname relies on the model coming from this factory.
     */
    protected NicknameModel createNicknameModel(Intent intent) {
        return new NicknameModel(intent);
    }

    /**
     * 请求更新用户昵称
     */
    @Override
    public void submitNickname(final String nickName) {
        view = getView();
        // With no attached view there is nothing to report to, so neither validation nor the
        // request runs.
        if (view == null) {
            return;
        }
        if(TextUtils.isEmpty(nickName)){
            view.showTipToast(R.string.doorlock_set_nickname_null);
            return;
        }
        if (userId <= 0) {// no user id: return the nickname without a request
            finishWithNickname(nickName);
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.doorlock_set_nickname_loading));
        ((NicknameModel) model).requestSetNickname(deviceId, userId, nickName, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int state, String data) {
                view.showLoading();
                // On 200 the cached current lock info takes the new nickname, so screens reading
                // it see the change without refetching.
                if (state == 200) {
                    view.showError(ResourceUtil.getString(R.string.doorlock_set_nickname_succeed));
                    DoorLockManager.getInstance().getCurrentLockInfo().base.nickname = nickName;
                    finishWithNickname(nickName);
                } else {
                    // Codes 401, 403, 404, 505 and 506 each have their own message, and any other
                    // code gets the generic failure text; on failure the screen stays open so the
                    // user can edit the name and retry.
                    switch (state) {
                        case 401:
                            view.showTipToast(R.string.doorlock_set_nickname_fail_401);
                            break;
                        case 403:
                            view.showTipToast(R.string.doorlock_set_nickname_fail_403);
                            break;
                        case 404:
                            view.showTipToast(R.string.doorlock_set_nickname_fail_404);
                            break;
                        case 505:
                            view.showTipToast(R.string.doorlock_set_nickname_fail_505);
                            break;
                        case 506:
                            view.showTipToast(R.string.doorlock_set_nickname_fail_506);
                            break;
                        default:
                            view.showTipToast(R.string.doorlock_set_nickname_fail);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 提交用户编辑后的昵称
     */
    private void finishWithNickname(String nickName){
        // Fetched again because the callback may arrive after the view detached; in that case
        // nothing is returned or finished.
        view = getView();
        if (view == null) {
            return;
        }
        Intent intent = new Intent();
        // Uses the same key the Activity reads its initial text from, so the caller gets the
        // nickname back under "dlock_cur_nickname" with RESULT_OK.
        intent.putExtra("dlock_cur_nickname", nickName);
        ((Activity)view.getContext()).setResult(Activity.RESULT_OK, intent);
        ((Activity)view.getContext()).finish();
    }
}
