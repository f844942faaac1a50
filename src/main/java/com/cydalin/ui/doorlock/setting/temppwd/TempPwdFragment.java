/*
 * Shows and manages the temporary passwords of one door lock. The screen switches between an empty
 * state and a count of existing passwords, and its buttons generate, regenerate, delete or share
 * them. Each user action goes to a TempPasswordContract presenter, which calls back into the view
 * methods here (showPasswordCount, showTip, setStatus, showAlert, showDialog, refresh) to update
 * the screen. Generate, regenerate and delete first pass checkPwdAllowed, which may open a connect
 * prompt, a freeze notice or a user-validation screen instead. The device id comes from the
 * arguments set by newInstance, and initData must resolve it before the handlers cast the device
 * to DoorLock.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.setting.checkpwd.DoorlockUserValidateActivity;
import com.cydalin.ui.settings.dialog.ShareDialogFragment;
import com.cydalin.ui.settings.utils.ShareHelper;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener for all four buttons, so onClick tells them apart by view
 * id.
 */
public class TempPwdFragment extends BaseMvpFragment<TempPasswordContract.Presenter> implements View.OnClickListener, TempPasswordContract.View {

    Button deleteButton;
    Button shareButton;
    Button generateButton;
    Button regenerateButton;
    TextView existingCountView;
    TextView totalCountView;
    View noPwdView;
    View hasPwdView;
    /**
     * Looked up once in initData and later cast to DoorLock by checkPwdAllowed, showMessage and
     * Bluetooth connects, so the registered device must be a DoorLock.
     */
    DeviceBase device;
    String deviceId;
    /**
     * Kept so that refresh can dismiss the share sheet once the presenter reports a result; it
     * stays null until a share message has been built.
     */
    ShareDialogFragment shareDialog;

    /**
     * The id is stored under the "deviceId" key, the same key initData reads back, so the fragment
     * must be created through this method.
     */
    public static TempPwdFragment newInstance(String id) {
        TempPwdFragment fragment = new TempPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected TempPasswordContract.Presenter createPresenter() {
        // The presenter is built from the host activity's intent, not from this fragment's
        // arguments, so both must describe the same lock.
        return new TempPasswordPresenter(activity.getIntent());
    }

    @Override
    public void initData() {
        // getArguments() is null if the fragment was not created by newInstance, which would throw
        // here.
        deviceId = getArguments().getString("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device == null) {
            showError(ResourceUtil.getString(R.string.global_invalid_device));
            // The activity is finished when the id is unknown, so no later handler runs with a
            // null device.
            activity.finish();
            return;
        }
    }


    public void startUserValidation() {
        Intent intent = new Intent(getContext(), DoorlockUserValidateActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The validation screen returns under request code 1001, and onActivityResult reacts to
        // its RESULT_OK.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK refreshes the count, whatever the request code, so validation success and
        // other results share this path.
        if (resultCode == Activity.RESULT_OK) {
            showPasswordCount(presenter.getPasswordCount(), false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void initView(View view) {
        deleteButton = (Button) view.findViewById(R.id.del_pwd);
        shareButton = (Button) view.findViewById(R.id.share_pwd);
        generateButton = (Button) view.findViewById(R.id.generate_pwd);
        regenerateButton = (Button) view.findViewById(R.id.re_generate_pwd);

        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        regenerateButton.setOnClickListener(this);

        existingCountView = (TextView) view.findViewById(R.id.existing_count);
        totalCountView = (TextView) view.findViewById(R.id.total_count);
        // The total shown is the constant 10 formatted into the resource string, not a value read
        // from the lock.
        totalCountView.setText(String.format(getContext().getResources().getString(R.string.doorlock_total_temp_pwd), 10));

        noPwdView = view.findViewById(R.id.no_pwd);
        hasPwdView = view.findViewById(R.id.has_pwd);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_pwd:
                sharePwd(getActivity());
                break;
            case R.id.generate_pwd:
                if (checkPwdAllowed()) {
                    // Generate and regenerate differ only in the boolean passed to the presenter:
                    // false for the first generation and true for regeneration.
                    presenter.onCheckChanged(deviceId, false);
                }
                break;
            case R.id.re_generate_pwd:
                if (checkPwdAllowed()) {
                    presenter.onCheckChanged(deviceId, true);
                }
                break;
            case R.id.del_pwd:
                if (checkPwdAllowed()) {
                    showDeleteConfirm();
                }
                break;
        }
    }

    /**
     * The checks run in a fixed order, and each failure shows its own prompt and blocks the
     * action. With no remote connection, the user is offered a Bluetooth connect. A frozen lock
     * shows the freeze notice. A lock without a known lock code is sent to user validation.
     */
    private boolean checkPwdAllowed() {
        if (!presenter.isRemoteConnected()) {
            showMessage(true, getString(R.string.doorlock_temp_pwd_alert));
            return false;
        }
        if (isFrozen()) {
            return false;
        }
        // the user has to be validated first when no lock code is known
        if (((DoorLock) device).getLockCode() == null) {
            startUserValidation();
            return false;
        }
        return true;
    }

    @Override
    public void showPasswordCount(int count, boolean animated) {
        // A count of zero or below shows the empty state with only the generate button. Any
        // positive count shows the count text with the regenerate button.
        if (count <= 0) {
            noPwdView.setVisibility(View.VISIBLE);
            generateButton.setVisibility(View.VISIBLE);
            regenerateButton.setVisibility(View.GONE);
            hasPwdView.setVisibility(View.GONE);
        } else {
            String text = String.format(getResources().getString(R.string.doorlock_existing_temp_pwd), count);
            // highlight the count digits inside the formatted text
            if (count == 10) {
                // The span assumes the formatted number starts at index 6. For count 10 it covers
                // the two digits at indices 6 and 7; for a count of 3 it covers only index 6.
                existingCountView.setText(colorSpan(text, 6, 8));
            } else {
                existingCountView.setText(colorSpan(text, 6, 7));
            }
            hasPwdView.setVisibility(View.VISIBLE);
            regenerateButton.setVisibility(View.VISIBLE);
            noPwdView.setVisibility(View.GONE);
            generateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(boolean createPwd, String message) {
        CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.setCancelable(false);
        customDialog.setTitle(R.string.common_dialog_title);
        customDialog.setButtons(R.string.str_gobal_cancel, R.string.connect_start);
        customDialog.setMessage(message == null ? getString(R.string.doorlock_connect_ble_tips) : message);
        customDialog.applyMessageLayout();
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                if (type == CustomDialog.ButtonType.rightButton) {
                    // Only the right-hand button (connect_start) starts a Bluetooth connection to
                    // this lock. Both buttons then close the dialog.
                    BluetoothLockConnectHelper.getInstance().connect(getActivity(), (DoorLock) device, true);
                }
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    @Override
    public void showDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lock_temp_pwd_disclaimer_assert, null);
        CheckBox noticeCb = (CheckBox) view.findViewById(R.id.checkbox);
        final TextView agreeTv = (TextView) view.findViewById(R.id.agree_tv);
        // A transparent highlight hides the tint a ClickableSpan draws while it is pressed.
        // LinkMovementMethod, set below, is what makes the span receive clicks at all.
        agreeTv.setHighlightColor(Color.TRANSPARENT);
        agreeTv.setText(buildAgreementSpan(agreeTv.getText().toString()), TextView.BufferType.SPANNABLE);
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
        // confirming is only possible once the disclaimer is accepted
        noticeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dialog.enableRightButton();
                } else {
                    dialog.disableRightButton();
                }
            }
        });
        dialog.setContentView(view);
        dialog.setTitle(R.string.common_dialog_notice);
        dialog.setButtons(R.string.common_cancel, R.string.confirm);
        // The confirm button starts disabled, so the user must tick the checkbox before the
        // presenter is asked to act.
        dialog.disableRightButton();
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    case leftButton:
                        dialog.dismiss();
                        break;
                    case rightButton:
                        // The password is reset before a fresh generation is started with false,
                        // the same call the generate button makes.
                        presenter.resetPassword();
                        presenter.onCheckChanged(deviceId, false);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showTip(int event) {
        // Event 5 picks the generation-waiting text and event 6 the deletion-waiting text. Any
        // other event shows an empty string.
        String tip = "";
        if (event == 5) {
            tip = getString(R.string.doorlock_gen_pwd_waiting);
        } else if (event == 6) {
            tip = getString(R.string.doorlock_del_pwd_waiting);
        }
        activity.showMessage(tip);
    }

    public void showDeleteConfirm() {
        CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.setCancelable(false);
        customDialog.setTitle(R.string.common_dialog_title);
        customDialog.setButtons(R.string.str_gobal_cancel, R.string.confirm);
        customDialog.setMessage(getString(R.string.doorlock_del_pwd_alert));
        customDialog.applyMessageLayout();
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                if (type == CustomDialog.ButtonType.rightButton) {
                    // Confirming deletion saves a null password before switching the toggle. Both
                    // calls go to the presenter, which then reports progress through showTip and
                    // setStatus.
                    presenter.savePassword(true, null);
                    presenter.onToggleChanged(true, true);
                }
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    @Override
    public void setStatus(int status) {
        // Statuses 1 to 4 map to generate success, generate failure, delete success and delete
        // failure. Any other value keeps this default connect text. Every case is shown through
        // showError.
        String tip = getString(R.string.doorlock_temp_pwd_connect);
        switch (status) {
            case 1:
                tip = getString(R.string.doorlock_gen_pwd_suc);
                break;
            case 2:
                tip = getString(R.string.doorlock_gen_pwd_fai);
                break;
            case 3:
                tip = getString(R.string.doorlock_del_pwd_suc);
                break;
            case 4:
                tip = getString(R.string.doorlock_del_pwd_fai);
                break;
        }
        showError(tip);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlock_temporary_pwd;
    }


    @Override
    public void showAlert() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtons(R.string.str_gobal_cancel, R.string.confirm);
        dialog.setMessage(getString(R.string.doorlock_regenerate_alert));
        dialog.applyMessageLayout();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    // Confirming the regenerate alert starts a generation with false, so the
                    // presenter does not raise this alert again.
                    presenter.onCheckChanged(deviceId, false);
                }
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void refresh() {
        // isAdded guards against dismissing a share sheet that was never shown or is already gone.
        if (shareDialog != null && shareDialog.isAdded()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is read again on every resume, so returning from validation, sharing or
        // another screen shows the presenter's current value.
        showPasswordCount(presenter.getPasswordCount(), false);
    }

    private SpannableString buildAgreementSpan(String text) {
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan disclaimerSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityLauncher.openCustomWeb(getContext(), AppContext.getInstance().getAppConfig().getDisclaimerUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole text, so a tap anywhere on it opens the disclaimer page from
        // the app config.
        spannableString.setSpan(disclaimerSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void sharePwd(final Activity activity) {
        // Below Android M, storage permissions are granted at install, so the share sheet opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            String[] permissions = new String[list.size()];
            if (!list.isEmpty()) {
                // Only the missing permissions are requested. The reply comes back to
                // onRequestPermissionsResult under code 1003.
                requestPermissions(list.toArray(permissions), 1003);
            } else {
                showShareDialog(activity);
            }
        } else {
            showShareDialog(activity);
        }
    }

    private void showShareDialog(Activity activity) {
        ArrayList<Integer> shareTypes = new ArrayList<>();
        // These three share-type codes are passed unchanged to ShareDialogFragment.
        shareTypes.add(0);
        shareTypes.add(2);
        shareTypes.add(5);
        String pwd = presenter.getPassword();
        String msg = presenter.formatMessage(getString(R.string.doorlock_share_pwd_msg), pwd);
        // A null message from the presenter means nothing can be shared, so no sheet is shown and
        // shareDialog keeps its old value.
        if (msg != null) {
            shareDialog = ShareDialogFragment.newInstance(activity, ShareHelper.createTextShareParams(activity, msg), shareTypes);
            // The presenter must also implement ShareDialogFragment.ShareCallback, or this cast
            // throws ClassCastException.
            shareDialog.setCallback((ShareDialogFragment.ShareCallback) presenter);
            shareDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "share");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1003) {
            // Only the first grant result is checked. When two permissions were requested, the
            // sheet opens if the first one was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareDialog(getActivity());
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Colours and enlarges the characters from start up to end (exclusive) by 1.4 times. It
     * returns null for empty text, which setText then shows as nothing.
     */
    public static SpannableString colorSpan(String text, int start, int end) {
        SpannableString ss = new SpannableString(text);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_text_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.4f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    private boolean isFrozen() {
        // -2: the lock is waiting to be frozen
        if (presenter.getFreezeState() == -2) {
            showError(ResourceUtil.getString(R.string.dlock_freeze_wait));
            return true;
        }
        return false;
    }
}
