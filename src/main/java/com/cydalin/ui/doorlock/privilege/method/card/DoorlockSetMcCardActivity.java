/*
 * Drives the card-setup screen. It binds the views, then either sends the user through a
 * validation screen or starts setup at once, and renders what the presenter reports. The presenter
 * calls startAnimation, stopAnimation, showSuccess and showFailure. startAnimation runs a Timer
 * task that posts a shrinking pulse of the card image to the UI thread every three seconds. Back,
 * the title-bar buttons and the retry button all go through the presenter, which decides whether
 * to finish and with what result. The Timer and the pulse task are shared by these callbacks and
 * are torn down in onDestroy.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
 * 设置卡的页面接口 .
 */
public class DoorlockSetMcCardActivity extends BaseMvpActivity implements View.OnClickListener, DoorlockSetMcCardContract.DoorlockSetMcCardView {

    private CustomTitlebar titlebar;
    private ImageView cardImage;
    private TextView hintText;
    private TextView hintText2;
    private TextView helpText;
    private Button actionButton;
    /**
     * Created in initData only after the intent check passes, so it stays null when the screen
     * finishes early, which is why onDestroy null-checks it.
     */
    Timer timer;
    /**
     * Non-null exactly while a pulse is scheduled. startAnimation checks it so it never stacks a
     * second repeating task, and stopAnimation clears it so a retry can schedule again.
     */
    PulseTask pulseTask;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        return createCardPresenter();
    }

    /**
     * Overridable factory whose result createPresenter returns. The view code casts the presenter
     * to the card presenter contract, so any override must still implement it.
     */
    protected DoorlockSetMcCardContract.DoorlockSetMcCardPresenter createCardPresenter(){
        return new DoorlockSetMcCardPresenterImpl(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_setcard;
    }

    @Override
    public void initData() {
        if(!hasIntent()){
            finish();
            return;
        }
        // initTitlebar must run first because it also looks up every view that initHintViews and
        // showHelpText write to.
        initTitlebar();
        initHintViews();
        showHelpText();
        timer = new Timer();
        // the user has to be validated before a card can be set
        if(!((DoorlockSetMcCardContract.DoorlockSetMcCardPresenter) presenter).hasLockCode()){
            ((DoorlockSetMcCardContract.DoorlockSetMcCardPresenter) presenter).requestCardVerify(1001);
            // Setup resumes in onActivityResult when the validation screen answers request 1001,
            // and a cancel there closes this screen.
            return;
        }
        beginSetup();
    }

    private boolean hasIntent() {
        return getIntent() != null;
    }

    private void initHintViews(){
        hintText.setText(ResourceUtil.getString(R.string.dlock_card_hint));
        hintText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        // This clears the error or success icon left by showFailure or showSuccess, so a retry
        // starts from the plain hint.
        hintText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        hintText2.setVisibility(View.VISIBLE);
        hintText2.setText(ResourceUtil.getString(R.string.dlock_card_status));
        actionButton.setVisibility(View.GONE);
    }
    //初始化头部
    private void initTitlebar(){
        titlebar = (CustomTitlebar) findViewById(R.id.tb_setcard_title);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.dlock_card_title));
        // Both the back image and the right text button, which appears only after showSuccess, go
        // through cancelSetup so the presenter can set RESULT_OK when a card was saved.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case RighttvBtn:
                    case LeftimgBtn:
                        cancelSetup();
                        break;
                }

            }
        });
        View contentView1 = findViewById(R.id.rl_setcard_content);
        View contentView2 = findViewById(R.id.rl_setfp_content);
        contentView1.setVisibility(View.VISIBLE);
        contentView2.setVisibility(View.GONE);
        cardImage = (ImageView) findViewById(R.id.iv_setcard_mc);
        hintText = (TextView) findViewById(R.id.tv_setcard_hint);
        hintText2 = (TextView) findViewById(R.id.tv_setcard_hint2);
        helpText = (TextView) findViewById(R.id.tv_setcard_help);
        actionButton = (Button) findViewById(R.id.btn_setcard);
        helpText.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Pivots from dimension resources set the point the pulse scales toward instead of the
        // view centre.
        cardImage.setPivotX(ResourceUtil.getDimension(R.dimen.dlcok_card_animator_x));
        cardImage.setPivotY(ResourceUtil.getDimension(R.dimen.dlcok_card_animator_y));
    }

    private void showHelpText() {
        SpannableString spannableString = new SpannableString(ResourceUtil.formatString(R.string.dlock_card_help, new Object[]{ResourceUtil.getString(R.string.doorlock_edit_mode_card)}));
        // The spans cover characters 13 up to 20 of the formatted text, so that text must be at
        // least 20 characters long or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new UnderlineSpan(), 13, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), 13, 20, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        helpText.setText(spannableString);
    }

    private void beginSetup(){
        // Resetting the hint views matters on retry, when showFailure has left the alert text,
        // icon and retry button showing.
        initHintViews();
        ((DoorlockSetMcCardContract.DoorlockSetMcCardPresenter) presenter).startSetup();
    }

    @Override
    public void startAnimation() {
        // Returns early if the presenter calls this again while a pulse is already scheduled.
        if(pulseTask != null){
            return;
        }
        pulseTask = new PulseTask();
        // With zero delay and a 3000 ms period, the first pulse plays at once, and each 2000 ms
        // shrink is followed by about one second at the shrunken size before the next pulse
        // restarts from full size.
        timer.schedule(pulseTask, 0, 3000);
    }

    @Override
    public void showFailure(String msg) {
        stopAnimation();
        hintText2.setVisibility(View.GONE);
        // The retry button is shown only on failure; its click calls beginSetup, which hides it
        // again.
        actionButton.setVisibility(View.VISIBLE);
        hintText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_alert));
        hintText.setText(msg);
        hintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_del_item,0,0,0);
    }

    @Override
    public void showSuccess() {
        stopAnimation();
        hintText2.setVisibility(View.GONE);
        hintText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        hintText.setText(R.string.dlock_card_status_succeed);
        hintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_complete, 0, 0, 0);
        // Swapping the title bar adds a right text button, handled by the same callback as back,
        // so finishing goes through cancelSetup.
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.dlock_card_title), ResourceUtil.getString(R.string.str_gobal_finish));
    }

    @Override
    public void stopAnimation() {
        if(pulseTask != null){
            // TimerTask.cancel stops later runs but leaves the Timer alive, so startAnimation can
            // schedule a fresh task on it.
            pulseTask.cancel();
            pulseTask = null;
        }
    }

    private void playPulseAnimation(){
        // Both axes go linearly from full size to 55 percent over two seconds. Because the start
        // value is explicit, each pulse jumps back to full size first.
        PropertyValuesHolder valuesHolderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.55f);
        PropertyValuesHolder valuesHolderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.55f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(cardImage, valuesHolderX, valuesHolderY).setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    private void cancelSetup() {
        ((DoorlockSetMcCardContract.DoorlockSetMcCardPresenter) presenter).cancelSetup();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_setcard) {
            beginSetup();
        } else if (id == R.id.tv_setcard_help) {
            // The FAQ link follows the presenter's firmware check: unsupported firmware opens the
            // Zigbee card page, and supported firmware opens the Wi-Fi page.
            ActivityLauncher.openCustomWeb(this, !((DoorlockSetMcCardContract.DoorlockSetMcCardPresenter) presenter).isFirmwareSupported() ? AppContext.getInstance().getAppConfig().getFaqZigbeeCardUrl() : AppContext.getInstance().getAppConfig().getFaqWifiCardUrl());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug("DoorlockSetMcCardActivity", "requestCode == " + requestCode + ",resultCode == " + resultCode + ",intent == " + (data != null));
        // Only request 1001 is handled. Result codes other than cancel and OK leave the screen as
        // it is.
        switch (requestCode) {
            case 1001:
                switch (resultCode) {
                    case RESULT_CANCELED:
                        finish();
                        break;
                    case RESULT_OK:
                        beginSetup();
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; cancelSetup finishes it,
        // possibly after a pending request is answered.
        cancelSetup();
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled before the Timer. Timer.cancel also discards scheduled tasks and
        // ends its thread.
        stopAnimation();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * TimerTask for repeat animation .
     */
    private class PulseTask extends TimerTask{
        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread, so the animation is posted to the
            // UI thread, where view properties may be changed.
            DoorlockSetMcCardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playPulseAnimation();
                }
            });
        }
    }
}
