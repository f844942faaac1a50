/*
 * Turns fault broadcasts into fault reports. A failed device command or a login timeout opens a
 * feedback dialog on the resumed activity, and the report is built when the user submits. A crash
 * broadcast builds a report at once, with no dialog. Every report goes through sendReport, which
 * adds the user token, home id and app id before handing it to the log uploader. A static flag
 * keeps a second dialog from opening while one is on screen.
 */
package com.cydalin.ui.entrance.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.Log.model.FaultReport;
import com.cydalin.spotmau.Log.upload.LogUploader;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.view.CustomDialog;

import java.util.Locale;

/***
 * 根据广播Action
 * 弹出反馈界面
 *
 */
public class FaultReportReceiver extends BroadcastReceiver {
    // 标记是否正在显示对话框
    private static boolean isDialogShowing;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is read from the intent, so a null intent is ignored.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        //命令下控失败
        if ("com.yw.ywsmart.receiver.CMD_FAULT".equals(action)) {
            onCommandFault(intent);
        }
        //登陆超时
        else if ("com.yw.ywsmart.receiver.LOGIN_FAULT".equals(action)) {
            onLoginFault(intent);
        } else if ("com.yw.ywsmart.receiver.CRASH_FAULT".equals(action)) {
            //获取并上传崩溃日志
            FaultReport report = new FaultReport("shantui", "crash");
            // A crash report has no dialog, so its remark is never set.
            sendReport(report);
        }
    }

    private void onCommandFault(Intent intent) {
        showReportDialog(0);
    }

    private void onLoginFault(Intent intent) {
        showReportDialog(1);
    }

    //type: 0 - 控制失败 ，1 - 登陆超时
    private void showReportDialog(int type) {
        // A dialog needs a resumed activity. Without one, or while a dialog is already open, the
        // fault is dropped, not queued.
        Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if (activity == null || isDialogShowing) {
            return;
        }

        // Set before the dialog is built, so a second broadcast arriving meanwhile returns early.
        isDialogShowing = true;
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.hideTitle();
        dialog.showSingleButton();
        dialog.setButtonTexts("", ResourceUtil.getString(R.string.str_gobal_submit));

        View content = LayoutInflater.from(activity).inflate(R.layout.view_fault_report, null);
        final TextView countView = content.findViewById(R.id.tv_count_limit);
        final EditText contentView = content.findViewById(R.id.et_report_content);

        // 设置输入长度限制
        final int maxLength = 255;
        // The length filter caps input at 255 characters, so the counter tops out at "255/255".
        contentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // 添加TextWatcher
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 更新用户已输入长度的显示
                int length = s.length();
                // The counter is hidden while the box is empty. Typing "abc" shows it as "3/255".
                countView.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                countView.setText(String.format(Locale.getDefault(), "%d/%d", length, maxLength));
            }
        });

        //控制失败
        final String category;
        final String reason;
        // Only 0 picks the device-control values; any other type, including 1, falls into the
        // login-timeout branch.
        if (type == 0) {
            category = "device_ctrl";
            reason = "zhiling-shibai";
            contentView.setHint(R.string.fault_report_cmd_fault_hint);
        }
        //登陆超时
        else {
            category = "passport";
            reason = "denglu-chaoshi";
            contentView.setHint(R.string.fault_report_login_fault_hint);
        }

        dialog.setContentView(content);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    case rightButton:
                        // The remark is read at tap time and may be empty. Only the right (submit)
                        // button is handled.
                        FaultReport report = new FaultReport(reason, category);
                        report.remark = contentView.getText().toString();
                        sendReport(report);
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
        // Attached after show(). It runs on any dismissal, including the one after submit, and
        // that frees the flag for the next fault.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                isDialogShowing = false;
                // The inner dialog here is the outer CustomDialog local, not the dismiss
                // parameter, so the listener removes itself after its first run.
                dialog.setOnDismissListener(null);
            }
        });
    }

    private void sendReport(final FaultReport report) {
        // The identity fields are filled at send time, so crash and dialog reports carry the same
        // ones.
        report.user_token = TokenUtils.getUserToken();
        report.home_id = FamilyManager.getId();
        report.app_id = AppContext.getInstance().getAppConfig().getAppId();

        LogUploader uploader = ComponentLocator.getLogger();
        // With no uploader the report is dropped, and the error log is not marked as uploaded.
        if (uploader != null) {
            uploader.uploadReport(report, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    onReportResult(code, (Boolean) data);
                }

                public void onReportResult(int code, Boolean data) {
                    Logs.debug("FaultReportReceiver", "report fault" + " result:" + code);
                    // Only a true result marks the error log as uploaded and starts the log upload.
                    // Otherwise the logs remain, and the splash tries again on a later launch.
                    if (data) {
                        Logs.getConfig().setErrorLogUploaded(true);

                        ComponentLocator.getLogService().startUpload();
                    }
                }
            });
        }
    }


}
