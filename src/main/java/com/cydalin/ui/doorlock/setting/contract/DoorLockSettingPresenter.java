/*
 * Carries out door lock setting changes for a settings screen. Each public action re-reads the
 * view from the wrapped SafeSettingsPresenter and returns early when there is none. Most actions
 * then log a usage event with the lock id and send one request through the shared SettingModel.
 * The model answers through a ResultCallback: result code 200 shows a success message, and any
 * other code goes to showError and, for most toggles, sets the switch back. Model and view both
 * come from the SafeSettingsPresenter passed in, so this class holds no setting values of its own.
 */
package com.cydalin.ui.doorlock.setting.contract;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;

public class DoorLockSettingPresenter extends BasePresenter {

    /**
     * Reassigned from presenter at the start of every action. The callbacks read this field when
     * the reply arrives, not a copy taken when the request was sent.
     */
    private SettingContract.View view;

    private SafeSettingsPresenter presenter;
    /**
     * Taken once in the constructor and never refreshed, unlike view.
     */
    private SettingModel model;

    /**
     * presenter must already hold its model, because getModel is read here. The view read here may
     * be null and is read again before each action anyway.
     */
    public DoorLockSettingPresenter(BaseMvpActivity activity, SafeSettingsPresenter presenter) {
        super(activity);
        this.presenter = presenter;
        this.model = presenter.getModel();
        this.view = presenter.getView();
    }


    /**
     * Both lifecycle hooks do nothing, so attaching and detaching leave view and model as they
     * are.
     */
    @Override
    public void onAttach(BaseActivity activity) {

    }

    @Override
    public void onDetach() {

    }

    /**
     * Sends the request through model.disableThreat. A progress message is shown before the
     * request, and showLoading is called on the reply whatever its result.
     */
    public void disableDoubleLock() {
        view = presenter.getView();
        if (view == null)
            return;

        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms","shebei-shezhi-ms-xiepoguanbi",1,model.getDoorLock().id);
        view.showMessage(ResourceUtil.getString(R.string.doorlock_thread_loading));

        // The reply payload is cast to JsonResult but not read; only the result code decides the
        // outcome.
        model.disableThreat(new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                final JsonResult reply = (JsonResult) data;

                handleResult(result, reply);

            }

            public void handleResult(int result, JsonResult reply) {
                // Called first on every reply, success or failure, matching the showMessage call
                // made before the request.
                view.showLoading();
                if (result == 200) {
                    // showError carries success messages as well as failures throughout this
                    // class. Here the status text is updated too.
                    view.showError(ResourceUtil.getString(R.string.doorlock_thread_disable_succeed));
                    view.showText(ResourceUtil.getString(R.string.doorlock_userlist_thread_status_1));
                } else {
                    showError(result);
                }
            }
        });
    }

    /**
     * 设置双锁
     */
    public void setDoubleLock(final int state) {
        view = presenter.getView();
        if (view == null)
            return;
        // A state of 0 picks the event name ending in guan; any other value picks the plain one.
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms",state==0?"shebei-shezhi-ms-shuangchongguan":"shebei-shezhi-ms-shuangchong",1,model.getDoorLock().id);

        model.setDoubleLock(state, new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                final JsonResult reply = (JsonResult) data;
                handleResult(result, reply);
            }

            public void handleResult(int result, JsonResult reply) {
                if (result == 200) {
                    if (state == 0) view.showTipToast(R.string.dlock_manager_multi_one);
                    else view.showTipToast(R.string.dlock_manager_multi_double);
                } else {
                    showError(result);
                    // Puts the switch back. A failed request for state 1 leaves it unchecked, and
                    // a failed request for state 0 leaves it checked.
                    view.setVerifyChecked(state == 0);
                }
            }
        });
    }


    /**
     * 设置门锁常开
     */
    public void setAlwaysOpen(final boolean state) {
        view = presenter.getView();
        if (view == null)
            return;

        // state is the switch's value before the change, which is why false selects the changkai
        // event.
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms",!state?"shebei-shezhi-ms-changkai":"shebei-shezhi-ms-changkaiguan",1,model.getDoorLock().id);
        // The request sends the opposite of state. For example, state false asks to turn the
        // setting on: success shows the enopenalways_su text and checks the switch, while failure
        // sets it back to false.
        model.setAlwaysOpen(!state, new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                final JsonResult reply = (JsonResult) data;
                handleResult(result, reply);
            }

            public void handleResult(int result, JsonResult reply) {
                if (result == 200) {
                    //设置成功toast
                    if (state) {
                        view.showError(ResourceUtil.getString(R.string.doorlock_safesettings_disopenalways_su));
                    } else {
                        view.showError(ResourceUtil.getString(R.string.doorlock_safesettings_enopenalways_su));
                    }

                    view.setAlwaysOpenChecked(!state);

                } else {
                    showError(result);
                    view.setAlwaysOpenChecked(state);
                }
            }
        });
    }

    /**
     * 设置远程开锁
     */
    public void setRemoteUnlock(final boolean state) {
        view = presenter.getView();
        if (view == null)
            return;

        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms",!state?"shebei-shezhi-ms-yuanchengkai":"shebei-shezhi-ms-yuanchengguan",1,model.getDoorLock().id);
        // Same inversion as setAlwaysOpen: the model receives !state, success checks the switch to
        // !state, and failure restores state.
        model.setRemoteUnlock(!state, new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                // This callback expects a Boolean payload rather than a JsonResult. The value is
                // not used.
                final Boolean reply = (Boolean) data;
                handleResult(result, reply);

            }

            public void handleResult(int result, Boolean reply) {
                if (result == 200) {
                    if (state) {
                        view.showError(ResourceUtil.getString(R.string.doorlock_safesettings_disremote_su));
                    } else {
                        view.showError(ResourceUtil.getString(R.string.doorlock_safesettings_enremote_su));
                    }

                    view.setRemoteChecked(!state);

                } else {
                    showError(result);
                    view.setRemoteChecked(state);
                }
            }
        });
    }

    /**
     * 密码隐私
     */
    public void setPrivilege(final int state) {
        view = presenter.getView();
        if (view == null)
            return;

        // Unlike the other actions, this one logs no usage event and shows no progress message.
        model.setPrivilege(state, new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                final JsonResult reply = (JsonResult) data;
                handleResult(result, reply);

            }

            public void handleResult(int result, JsonResult reply) {
                if (result == 200) {

                    // Both branches format dlock_privilege_200 with a word chosen by state; 0
                    // picks dlock_privilege_unenable.
                    if (state == 0) {
                        String mgs = ResourceUtil.getString(R.string.dlock_privilege_unenable);
                        view.showError(ResourceUtil.formatString(R.string.dlock_privilege_200, mgs));
                    } else {
                        String mgs = ResourceUtil.getString(R.string.dlock_privilege_enable);
                        view.showError(ResourceUtil.formatString(R.string.dlock_privilege_200, mgs));
                    }

                    // Success checks the alarm switch for any nonzero state, and failure sets the
                    // opposite.
                    view.setAlarmChecked(state != 0);
                } else {
                    showError(result);
                    view.setAlarmChecked(state == 0);
                }
            }
        });
    }

    /**
     * 设置门锁工作模式
     */
    public void setLockMode(final int state) {
        view = presenter.getView();
        if (view == null)
            return;

        // state 1 picks the normal-mode event name; every other value picks the other one.
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms",state==1?"shebei-shezhi-ms-moshizhengchang":"shebei-shezhi-ms-moshishengdian",1,model.getDoorLock().id);
        view.showMessage(ResourceUtil.getString(R.string.doorlock_mode_setmode_ing));

        // The second argument is passed as null.
        model.setLockMode(state, null, new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                final JsonResult reply = (JsonResult) data;
                handleResult(result, reply);
            }

            public void handleResult(int result, JsonResult reply) {
                // As in disableDoubleLock, showLoading follows the progress message on every
                // reply.
                view.showLoading();
                if (result == 200) {
                    String mgs = ResourceUtil.getString(R.string.dlock_privilege_setting);
                    view.showError(ResourceUtil.formatString(R.string.dlock_privilege_200, mgs));

                    // Only a successful switch to state 1 opens the normal-mode dialog, and the
                    // selection follows state == 1.
                    if (state == 1)
                        view.showNormalModeDialog();
                    view.setNormalModeSelected(state == 1);
                } else {
                    showError(result);
                    // Failure selects normal mode unless the request was for state 1.
                    view.setNormalModeSelected(state != 1);
                }
            }
        });
    }

    /**
     * 门锁状态
     */
    public void setRelockState(final boolean state) {
        view = presenter.getView();
        if (view == null)
            return;
        // true is sent as 3 and false as 0.
        model.setRelockState(state ? 3 : 0, new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object data) {
                final JsonResult reply = (JsonResult) data;
                handleResult(result, reply);
            }

            public void handleResult(int result, JsonResult reply) {
                // On success the switch is not touched, because it already shows the requested
                // value. Only failure sets voice2 back to !state.
                if (result == 200){
                    String mgs = ResourceUtil.getString(R.string.dlock_privilege_setting);
                    view.showError(ResourceUtil.formatString(R.string.dlock_privilege_200, mgs));
                }
                else {
                    showError(result);
                    view.setVoice2Checked(!state);
                }
            }
        });
    }

    /**
     * 根据错误码提示用户
     */
    private void showError(int requestResult) {
        // Turns a failing result code into a user message. Codes that share a message are grouped,
        // and every unlisted code falls to the generic formatted message in default.
        switch (requestResult) {
            case 4600:
            case 515:
                view.showTipToast(R.string.doorlock_already_freezed);
                break;
            case 501:
                view.showTipToast(R.string.dlock_privilege_501);
                break;
            // Codes 1000 and 11001 show the dev_err_dev_timeout toast and then also the same
            // formatted message that default shows.
            case 1000:
                view.showTipToast(R.string.dev_err_dev_timeout);
                String s = ResourceUtil.formatString(R.string.dlock_privilege_other, ResourceUtil.getString(R.string.dlock_privilege_setting));
                view.showError(s);
                break;
            case 11000:
                view.showTipToast(R.string.dlock_privilege_501);
                break;
            case 11001:
                view.showTipToast(R.string.dev_err_dev_timeout);
                // s was declared in the case 1000 branch. A switch body is one scope, so it is
                // assigned here without a new declaration.
                s = ResourceUtil.formatString(R.string.dlock_privilege_other, ResourceUtil.getString(R.string.dlock_privilege_setting));
                view.showError(s);
                break;
            case 11002:
                view.showTipToast(R.string.dlock_privilege_526);
                break;
            case 11003:
                view.showTipToast(R.string.dlock_privilege_528);
                break;
            case 518:
                view.showTipToast(R.string.doorlock_threatpwd_manager_pwderr);
                // Codes 518 and 4602 also report the password error to the model. They are the
                // only codes here that change model state.
                model.markPasswordError();
                break;
            case 416:
                view.showTipToast(R.string.dlock_privilege_416);
                break;
            case 526:
                view.showTipToast(R.string.dlock_privilege_526);
                break;
            case 527:
                view.showTipToast(R.string.dlock_privilege_527);
                break;
            case 528:
                view.showTipToast(R.string.dlock_privilege_528);
                break;
            // Codes 502 and 4601 share one toast, as 4600 and 515 do above.
            case 502:
            case 4601:
                view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
                break;
            case 4602:
                view.showTipToast(R.string.doorlock_threatpwd_manager_pwderr);
                model.markPasswordError();
                break;
            default:
                String msg = ResourceUtil.formatString(R.string.dlock_privilege_other, ResourceUtil.getString(R.string.dlock_privilege_setting));
                view.showError(msg);
                break;
        }
    }


}
