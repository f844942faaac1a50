/*
 * Static helpers that build and show the scene dialogs and toasts. createRecordTimeDialog is a
 * bottom sheet with cyclic hour and minute wheels that reports a duration in seconds.
 * showSceneDeleteTip chooses between a delete confirmation and a plain tip, based on the scene
 * state and whether the user is the family head; the confirmation's callback deletes through
 * SceneManager behind a progress dialog. runSceneOrConfirm asks first when the scene has a
 * power-saving command, then runSceneManually executes it, maps the result code to a toast and
 * logs a usage event with the elapsed time.
 */
package com.cydalin.ui.smartctrl.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.common.view.wheelselection.WheelAdapter;
import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.common.view.wheelselection.WheelViewConfig;
import com.cydalin.main.AppBootstrap;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.smartctrl.addscene.AddSceneDialog;
import com.cydalin.ui.smartctrl.adapter.SceneState;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;

public class SceneDialogs {

    /**
     * Returned unshown and with no callback; the caller attaches one, such as the one from
     * createDeleteCallback, and shows it.
     */
    public static CustomDialog createDeleteHintDialog(Context context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(ResourceUtil.getString(R.string.smartctrl_del_dialog_hint));
        dialog.setButtonTexts(ResourceUtil.getString(R.string.cancel), ResourceUtil.getString(R.string.common_ok));
        return dialog;
    }

    /**
     * currentTime is in seconds, and on confirm the callback receives code 200 with the chosen
     * hours and minutes converted back to seconds.
     */
    public static Dialog createRecordTimeDialog(Context context, final long currentTime, final ResultCallback<Long> callback) {
        // One-element arrays let the anonymous listener and runnable below update the chosen hour
        // and minute despite capture requiring final variables.
        final int[] hour = {0};
        final int[] min = {0};
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_onekey_ipcrecortime, null);
        Window win = dialog.getWindow();
        // Bottom gravity, zero decor padding and MATCH_PARENT width together make the dialog a
        // full-width sheet along the screen bottom.
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.setContentView(view);

        final TextView cancelView = (TextView) view.findViewById(R.id.tv_onekeyipctime_cancel);
        final TextView sureView = (TextView) view.findViewById(R.id.tv_onekeyipctime_sure);
        final WheelView hourView = (WheelView) view.findViewById(R.id.wv_onekeyipctime_hour);
        final WheelView minView = (WheelView) view.findViewById(R.id.wv_onekeyipctime_minute);

        // Wheel values equal their indices, 0 to 23 for hours and 0 to 59 for minutes, so
        // setCurrentItem(n) selects value n.
        int[] hours = new int[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = i;
        }
        int[] mins = new int[60];
        for (int i = 0; i < 60; i++) {
            mins[i] = i;
        }

        // Keeps the duration from being 0:00 by rolling the minute wheel to 1 when both wheels sit
        // at 0; it checks the values as they are when it runs, not when it was posted.
        final Runnable roll = new Runnable() {
            @Override
            public void run() {
                if (hour[0] == 0 && min[0] == 0) {
                    minView.setCurrentItem(1, true);
                }
            }
        };

        WheelAdapter hourAdapter = new WheelAdapter(hours);
        WheelAdapter minAdapter = new WheelAdapter(mins);
        OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // One listener serves both wheels, so the view id decides which value to update;
                // either change schedules the zero check 500 ms later.
                if (wheel.getId() == R.id.wv_onekeyipctime_hour) {
                    hour[0] = newValue;
                    minView.postDelayed(roll, 500);
                } else if (wheel.getId() == R.id.wv_onekeyipctime_minute) {
                    min[0] = newValue;
                    minView.postDelayed(roll, 500);
                }
            }
        };

        // The same config object is applied to both wheels, so a change here affects both.
        WheelViewConfig config = new WheelViewConfig();
        config.visibleItemCount = 2;
        config.lineWidth = 16;
        config.lineSpacing = 20;
        config.textSize = 3;
        config.showLine = true;

        hourView.setConfig(config);
        hourView.setAdapter(hourAdapter);
        hourView.setCyclic(true);
        hourView.setLabel("时");
        hourView.addChangingListener(wheelChangedListener);
        minView.setConfig(config);
        minView.setAdapter(minAdapter);
        minView.setCyclic(true);
        minView.setLabel("分");
        minView.addChangingListener(wheelChangedListener);

        // Durations under a minute open at 0 h 1 min. Otherwise seconds are split, e.g. 5430 gives
        // 5430 / 3600 = 1 hour and (5430 - 3600) / 60 = 30 minutes, and leftover seconds are
        // dropped.
        if (currentTime < 60) {
            hourView.setCurrentItem(0);
            minView.setCurrentItem(1);
        } else {
            long hourCount = currentTime / 3600;
            hourView.setCurrentItem((int) hourCount);
            minView.setCurrentItem((int) ((currentTime - hourCount * 3600) / 60));
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // For example 1 hour and 30 minutes gives 3600 + 1800 = 5400 seconds.
                    long time = 3600 * hour[0] + 60 * min[0];
                    callback.onResultCallback(200, time);
                }
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * 根据场景状态显示删除提示
     */
    public static void showSceneDeleteTip(SceneState state, Context context, ControlScene scene) {
        // Only the abnormal old scene and the enabled old scene or old timing states produce a
        // dialog; any other state shows nothing.
        if (state == SceneState.OldSceneAbnormal) {
            if (FamilyManager.isFamilyHead()) {
                showDeleteConfirm(R.string.scene_error_delete_tip, context, scene);
            } else {
                showTipDialog(R.string.scene_error_delete_tip_m, context);
            }
        } else if (state == SceneState.OldSceneEnable || state == SceneState.OldTimingEnable) {
            if (FamilyManager.isFamilyHead()) {
                showDeleteConfirm(R.string.scene_old_delete_tip, context, scene);
            } else {
                showTipDialog(R.string.scene_old_delete_tip_m, context);
            }
        }
    }

    /**
     * 场景删除确认弹出框
     *
     * @param msgId 提示内容, 传入字符串 id
     */
    private static void showDeleteConfirm(int msgId, Context context, ControlScene scene) {
        // When FamilyManager.isFamilyHead() is false, nothing is shown and no delete is offered.
        if (!FamilyManager.isFamilyHead()) {
            return;
        }
        // Left button cancels and right button deletes, both handled by the callback from
        // createDeleteCallback.
        CustomDialog confirmDialog = new CustomDialog(context);
        confirmDialog.setMessage(ResourceUtil.getString(msgId));
        confirmDialog.setButtonTexts(ResourceUtil.getString(R.string.scene_old_delete_cancel), ResourceUtil.getString(R.string.scene_old_delete_ok));
        confirmDialog.setCallback(createDeleteCallback(context, scene));
        confirmDialog.show();
    }

    private static void showTipDialog(int msgId, Context context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(ResourceUtil.getString(msgId));
        // An empty left text together with showSingleButton leaves one OK button, and any button
        // press only dismisses.
        dialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
        dialog.showSingleButton();
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The left button only cancels. The right button starts an asynchronous delete and closes the
     * confirmation at once, while a progress dialog stays up until the result arrives.
     */
    public static CustomDialog.DialogCallback createDeleteCallback(final Context context, final ControlScene scene) {
        return new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    case leftButton: // 取消
                        customDialog.cancel();
                        break;
                    case rightButton: // 确定
                        // The context passed in must be an Activity, or this cast throws
                        // ClassCastException.
                        final ProgressDialogHelper dialogHelper = new ProgressDialogHelper((Activity) context);
                        dialogHelper.show(ResourceUtil.getString(R.string.scene_del_ing_hint));
                        SceneManager.getInstance().deleteScene(scene.sceneId, new ResultCallback() {
                            @Override
                            public void onResultCallback(int resultCode, Object data) {
                                // data must be a Boolean or null for this cast to succeed.
                                handleResult(resultCode, (Boolean) data);
                            }

                            public void handleResult(int resultCode, Boolean isSuccess) {
                                dialogHelper.hideLoading();
                                // The toast depends only on whether resultCode is 200; the Boolean
                                // argument does not affect it.
                                ToastUtils.showShort(context, resultCode == 200 ? R.string.scene_del_suc : R.string.scene_del_fail);

                            }
                        });
                        // Runs right after the delete is started, without waiting for its result.
                        customDialog.cancel();
                        break;
                }
            }
        };
    }


    /**
     * 场景含有节电中的设备时先提示确认, 否则直接执行
     */
    public static void runSceneOrConfirm(final Context context, final ControlScene scene) {
        // Scenes with a power-saving command need user confirmation; all others execute
        // immediately.
        if (SceneManager.getInstance().hasPowerSavingCommand(scene)) {
            showPowerSavingConfirm(context, scene);
        } else {
            runSceneManually(scene);
        }
    }

    /**
     * 显示场景下含有节电设备的提示框
     */
    private static void showPowerSavingConfirm(final Context context, final ControlScene scene) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(ResourceUtil.getString(R.string.scene_tip_title));
        dialog.setMessage(ResourceUtil.getString(R.string.scene_tip_content_mdb_power_saving_execute));
        dialog.setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                // Only the right button runs the scene; every button press dismisses the dialog.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    runSceneManually(scene);
                }
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void runSceneManually(final ControlScene scene) {
        // Start time for the duration in milliseconds that is reported in the usage event below.
        final long start = System.currentTimeMillis();
        SceneManager.getInstance().executeSceneById(scene.sceneId, new ResultCallback() {
            @Override
            public void onResultCallback(int resultCode, Object data) {
                handleResult(resultCode, ((Boolean) data));
            }

            public void handleResult(int resultCode, Boolean isSuccess) {
                String typeState;
                int msgId;
                // Maps each known result code to a message and a log state: 200 is yes, 5801 (some
                // devices failed) is half, and every other code, including unknown ones, is no.
                if (200 == resultCode) {
                    msgId = R.string.run_succ;
                    typeState = "scene-manual-yes";
                } else if (resultCode == 1308) {
                    msgId = R.string.no_center_box_execute_disable;
                    typeState = "scene-manual-no";
                } else if (resultCode == 604) {
                    msgId = R.string.device_xbox_offline;
                    typeState = "scene-manual-no";
                } else if (resultCode == 5900) {
                    msgId = R.string.run_err_unable_unlocking;
                    typeState = "scene-manual-no";
                } else if (resultCode == 5902) {
                    msgId = R.string.run_err_unable_saving;
                    typeState = "scene-manual-no";
                } else if (resultCode == 5800) {
                    msgId = R.string.run_err_unable;
                    typeState = "scene-manual-no";
                } else if (resultCode == 5901) {
                    msgId = R.string.run_err_unable_open_saving;
                    typeState = "scene-manual-no";
                } else if (resultCode == 5801) {
                    msgId = R.string.run_err_part_unable;
                    typeState = "scene-manual-half";
                } else {
                    msgId = R.string.run_err;
                    typeState = "scene-manual-no";
                }

                // Only code 5801 shows the specific message; other codes fall back to the generic
                // success or failure toast, keyed only on whether the code is 200.
                if (resultCode == 5801) { // 部分设备执行失败时显示对应文字提示
                    ToastUtils.showShort(AppBootstrap.getInstance().getAppContext(), msgId);
                } else {
                    // 显示成功或者失败提示
                    showRunResultToast(200 == resultCode);
                }

                // Failure and partial events carry the result code as text and success carries an
                // empty string; the elapsed milliseconds are cast to int.
                UsageLogger.uploadBehaviorEvent("scene-manual", typeState, !"scene-manual-yes".equals(typeState) ? String.valueOf(resultCode) : "", (int) (System.currentTimeMillis() - start), null);
            }
        });
    }


    /**
     * Built from the application context so it can be shown without an Activity; both the text and
     * the icon follow isSuc.
     */
    public static void showRunResultToast(boolean isSuc) {
        View v = View.inflate(AppBootstrap.getInstance().getAppContext(), R.layout.view_custom_toast, null);
        TextView result = (TextView) v.findViewById(R.id.tv_custom_toast_text);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_custom_toast_icon);
        result.setText(isSuc ? R.string.run_succ : R.string.run_err);
        icon.setImageResource(isSuc ? R.drawable.share_carryout : R.drawable.share_error);
        ToastUtils.showCustomView(AppBootstrap.getInstance().getAppContext(), v, Gravity.CENTER, 0);
    }

    /**
     * Shows AddSceneDialog through the activity's support fragment manager under the tag
     * showSelectAddDialog.
     */
    public static void showAddSceneDialog(BaseSpotmauActivity activity) {
        AddSceneDialog dialog = new AddSceneDialog();
        dialog.show(activity.getSupportFragmentManager(), "showSelectAddDialog");
    }
}
