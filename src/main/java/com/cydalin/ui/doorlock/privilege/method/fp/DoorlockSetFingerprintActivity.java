/*
 * Drives the fingerprint enrollment screen for a door lock. After building the views, it either
 * sends the user to a validation page with request code 1001 when the presenter has no lock code,
 * or asks the presenter to start enrollment. The presenter reports back through the
 * FingerprintContract.View callbacks, which switch the screen between the hint layout and a
 * progress icon and show the remaining scan count, errors and success. A Timer repeats a
 * scale-and-fade animation while scanning; it is created in initData, reused across scans and
 * cancelled in onDestroy. Back presses and title bar buttons all go through the presenter's
 * cancelEnroll, which decides when the screen finishes.
 */
package com.cydalin.ui.doorlock.privilege.method.fp;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置指纹
 * @类描述 设置指纹
 */
public class DoorlockSetFingerprintActivity extends BaseMvpActivity implements FingerprintContract.View, View.OnClickListener {

    private CustomTitlebar titleBar;
    private View contentLayout;
    /**
     * fingerForeground is the image scaled by the scan animation around the pivot set in
     * initViews; fingerWindow is the one whose alpha pulses.
     */
    private ImageView fingerForeground, fingerWindow; // 指纹框
    private TextView hintText, subHintText, helpText;
    private Button actionButton;

    /**
     * Shown in place of contentLayout once the first scan arrives; its image steps through the
     * progress drawables.
     */
    private ImageView fingerStatusIcon; // 动态点击指纹
    /**
     * Fingerprint slot number from the "fp_id" extra, default 1; only used to fill in the title
     * text.
     */
    private int fpId;
    /**
     * scanTimer lives for the whole activity. scanTask is non-null only while the animation is
     * scheduled, and that null check is what stops a second task from being scheduled.
     */
    Timer scanTimer;
    ScanTask scanTask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_setcard;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        return createFingerprintPresenter();
    }

    protected FingerprintContract.Presenter createFingerprintPresenter() {
        return new FingerprintPresenter(getIntent());
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        if (!hasIntent()) {
            finish();
            return;
        }

        initViews();
        refreshHints();
        setupHelpText();
        // Created before any enrollment starts because startScanAnimation schedules on it.
        scanTimer = new Timer();
        // Without a lock code, enrollment waits until the validation page returns to
        // onActivityResult with request code 1001.
        if (!((FingerprintContract.Presenter) presenter).hasLockCode()) {
            ((FingerprintContract.Presenter) presenter).openEditPage(1001);
        } else {
            startVerification();
        }
    }

    /**
     * Timer callbacks run on the timer's background thread, so each tick hands the animation to
     * the UI thread.
     */
    private class ScanTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playScanAnimation();
                }
            });

        }
    }

    private boolean hasIntent() {
        return getIntent() != null;
    }

    private void initViews() {

        fpId = getIntent().getIntExtra("fp_id", 1);
        titleBar = findViewById(R.id.tb_setcard_title);
        titleBar.showBackAndTitle(ResourceUtil.formatString(R.string.dlock_fp_title_los15, fpId));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                // Both the right text button, shown after success, and the back image route to
                // cancelEnrollment. The presenter then decides whether to undo a pending
                // enrollment or to finish with a result.
                switch (type) {
                    case RighttvBtn:
                    case LeftimgBtn:
                        cancelEnrollment();
                        break;
                    default:
                        break;
                }
            }
        });

        contentLayout = findViewById(R.id.rl_setfp_content);
        fingerWindow = findViewById(R.id.iv_setfp_window);
        fingerForeground = findViewById(R.id.iv_setfp_fg);
        hintText = findViewById(R.id.tv_setcard_hint);
        subHintText = findViewById(R.id.tv_setcard_hint2);
        helpText = findViewById(R.id.tv_setcard_help);
        actionButton = findViewById(R.id.btn_setcard);

        helpText.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // The pivot fixes the point the foreground image shrinks toward during playScanAnimation.
        fingerForeground.setPivotX(ResourceUtil.getDimension(R.dimen.dlcok_fp_animator_x));
        fingerForeground.setPivotY(ResourceUtil.getDimension(R.dimen.dlcok_fp_animator_y));

        fingerStatusIcon = findViewById(R.id.finger_status_icon);
    }

    /**
     * Resets the hint to its idle state: main colour, no icon, action button hidden. The second
     * hint shows the presenter's fingerprint count through showRemainingCount when it is above
     * zero, otherwise a generic status string.
     */
    private void refreshHints() {
        hintText.setText(ResourceUtil.getString(R.string.dlock_card_hint));
        hintText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        hintText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (hasEnrolledFingers()) {
            showRemainingCount(((FingerprintContract.Presenter) presenter).getFingerprintCount());
        } else {
            subHintText.setText(ResourceUtil.getString(R.string.dlock_fp_status));
        }
        subHintText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
    }

    /**
     * 指纹页面UI显示隐藏切换
     */
    private void setContentVisible(boolean visible) {
        // true hides contentLayout and shows the progress icon; false does the reverse.
        // onEnrollProgress passes true on the first scan, and onEnrollError passes false to bring
        // the hints back.
        contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        fingerStatusIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupHelpText() {
        SpannableString spanStr = new SpannableString(ResourceUtil.formatString(R.string.dlock_card_help, ResourceUtil.getString(R.string.doorlock_edit_mode_fp)));
        // Underline and colour cover characters 13 up to but not including 21 of the formatted
        // help string. These offsets are fixed, so setSpan throws if the formatted text is shorter
        // than 21 characters.
        spanStr.setSpan(new UnderlineSpan(), 13, 21, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), 13, 21, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        helpText.setText(spanStr);
    }

    /**
     * 显示剩余的扫描次数
     */
    private void showRemainingCount(int remainCount) {
        SpannableString spanStr = new SpannableString(ResourceUtil.formatString(R.string.dlock_hint_voc2, remainCount));
        // Only the single character at index 4 is enlarged 1.3 times and coloured, so the
        // formatted string needs at least five characters.
        spanStr.setSpan(new RelativeSizeSpan(1.3f), 4, 5, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), 4, 5, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        subHintText.setText(spanStr);
    }

    /**
     * Also the retry action of actionButton, so it resets the hints before asking the presenter to
     * enroll again.
     */
    private void startVerification() {
        refreshHints();
        ((FingerprintContract.Presenter) presenter).startEnroll();
    }

    @Override
    public void startScanAnimation() {
        // Repeated calls while a task is scheduled do nothing, so the presenter can call this from
        // more than one path.
        if (scanTask != null) {
            return;
        }
        scanTask = new ScanTask();
        // Runs at once and then every 3000 ms. Each run animates for 2000 ms, which leaves a
        // one-second pause between pulses.
        scanTimer.schedule(scanTask, 0, 3000);
        hintText.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopScanAnimation() {
        // Only the task is cancelled; the Timer stays usable so startScanAnimation can schedule a
        // new task later.
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    @Override
    public void onEnrollProgress(int times, int amount) {
        // The first report switches from the hint layout to the progress icon.
        if (times == 1) {
            setContentVisible(true);
        }
        hintText.setText(getString(R.string.dlock_hint_voc_put_finger));
        // Reports with times above amount only update the hint text. Example: amount 5, times 2
        // shows 3 remaining and the second progress image, while times 5 shows 0 and goes straight
        // to the success state.
        if (times <= amount) {
            showRemainingCount(amount - times);
            if (times == amount) {
                onEnrollResult(true); // 录入完成
            } else {
                switch (times) {
                    case 1: {
                        fingerStatusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint1);
                        break;
                    }
                    case 2: {
                        fingerStatusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint2);
                        break;
                    }
                    case 3: {
                        // With four scans in total, the third scan already shows the fourth image,
                        // one step before the last.
                        if (amount == 4) {
                            fingerStatusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint4);
                        } else {
                            fingerStatusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint3);
                        }
                        break;
                    }
                    case 4: {
                        fingerStatusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint4);
                        break;
                    }
                    case 5: {
                        fingerStatusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint5);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onEnrollError(String errText) {
        // Stops the pulses, restores the hint layout and shows actionButton, whose click calls
        // startVerification to retry.
        stopScanAnimation();
        setContentVisible(false);
        subHintText.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        hintText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_alert));
        hintText.setText(errText);
        hintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_del_item, 0, 0, 0);
    }

    @Override
    public void onEnrollResult(boolean success) {
        stopScanAnimation();
        // success true keeps the progress icon with its final image. false, as sent by the
        // presenter's save-only path, shows the hint layout again. Either way the hint shows the
        // success text and the title bar swaps its back button for a finish text button.
        setContentVisible(success);
        if (success) {
            fingerStatusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint6);
        }
        actionButton.setVisibility(View.GONE);
        subHintText.setVisibility(View.GONE);
        hintText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        hintText.setText(R.string.dlock_fp_status_succeed);
        hintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_complete, 0, 0, 0);
        titleBar.showTitleAndRight(ResourceUtil.formatString(R.string.dlock_fp_title_los15, fpId), ResourceUtil.getString(R.string.str_gobal_finish));
    }

    /**
     * 开始扫描时候播放的动画
     */
    private void playScanAnimation() {
        // The foreground shrinks linearly from full size to 60 percent in 2000 ms. In the same
        // time the window's alpha goes 1, 0.2, 1, 0.2, 1, giving two dips.
        final PropertyValuesHolder scaleHolder1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.6f);
        final PropertyValuesHolder scaleHolder2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.6f);
        final ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                fingerForeground, scaleHolder1, scaleHolder2).setDuration(2000);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.start();

        final PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0.2f, 1, 0.2f, 1);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(fingerWindow, alphaHolder).setDuration(2000);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.start();
    }

    private void cancelEnrollment() {
        ((FingerprintContract.Presenter) presenter).cancelEnroll();
    }

    /**
     * True when the presenter reports at least one fingerprint.
     */
    private boolean hasEnrolledFingers() {
        return ((FingerprintContract.Presenter) presenter).getFingerprintCount() > 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setcard:
                startVerification();
                break;

            case R.id.tv_setcard_help:
                // The FAQ link depends on isFirmwareSupported: false opens the Zigbee fingerprint
                // page, true opens the Wi-Fi one.
                ActivityLauncher.openCustomWeb(this,
                        !((FingerprintContract.Presenter) presenter).isFirmwareSupported() ? AppContext.getInstance().getAppConfig().getFaqZigbeeFingerUrl()
                                : AppContext.getInstance().getAppConfig().getFaqWifiFingerUrl());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug("DoorlockSetFingerprintActivity", "requestCode == " + requestCode + ",resultCode == " + resultCode + ",intent == " + (null != data));
        // Only the validation page started from initData uses 1001. OK begins enrollment, cancel
        // closes this screen, and any other result leaves the screen waiting.
        if (requestCode == 1001) {
            switch (resultCode) {
                case RESULT_OK:
                    startVerification();
                    break;

                case RESULT_CANCELED:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Skipping super keeps the activity open. The presenter's cancelEnroll finishes it, after
        // first removing the pending fingerprint if one is in progress.
        cancelEnrollment();
    }

    @Override
    protected void onDestroy() {
        // The task is stopped before the timer is cancelled and dropped, so no further ticks are
        // scheduled after destruction.
        stopScanAnimation();

        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        super.onDestroy();
    }
}
