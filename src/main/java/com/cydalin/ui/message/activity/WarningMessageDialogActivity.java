/*
 * Shows a centered warning dialog filled from intent extras. Every intent replaces the title, body
 * and level, while the device id, event state and button labels change only when the intent
 * carries them. initData looks up the views and sets default labels, and handleIntent then
 * overwrites them. The right button either opens the device's home in MainActivity (event state 0)
 * or closes the dialog. A broadcast with the close action finishes the dialog while its receiver
 * is registered, between onCreate and onDestroy.
 */
package com.cydalin.ui.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.notify.go.PushGoAction;
import com.cydalin.util.ScreenMetrics;

public class WarningMessageDialogActivity extends BaseSpotmauActivity {

    private TextView leftButton;
    private TextView rightButton;
    private TextView titleView = null;
    private TextView contentText = null;
    private View divider = null;
    private View bottomLine = null;
    private String msgText;
    private String msgTitle;
    private String deviceId;
    private int eventState = -1;
    private int msgLevel;
    private String leftButtonName;
    private String rightButtonName;

    private DialogCloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is not dismissed by taps outside its window.
        this.setFinishOnTouchOutside(false);
        // handleIntent writes into the views that initData looks up, so they must already be
        // non-null here or the binding throws.
        handleIntent(getIntent());
        registerCloseReceiver();
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.CENTER;

        // The window width is 80% of the screen's shorter side, e.g. a short side of 1080 px gives
        // 864 px.
        lp.width = (int)(ScreenMetrics.shortSide * 0.8f);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching this instance rebinds the dialog in place, and extras it lacks
        // leave the previous device id, event state and button labels untouched.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        readIntentExtras(intent);
        bindTitle(msgTitle);
        bindContent(msgText);
        setLeftButtonText(leftButtonName);
        setRightButtonText(rightButtonName);
    }

    private void readIntentExtras(Intent intent) {
        // Title and text are replaced on every intent, with null when absent. The level falls back
        // to 3, which bindTitle draws in the main colour.
        msgTitle = intent.getStringExtra("key_msg_title");
        msgText = intent.getStringExtra("key_msg_text");
        msgLevel = intent.getIntExtra("msg_level", 3);

        // The remaining extras are optional and overwrite their fields only when present, so they
        // can carry over from an earlier intent.
        if (intent.hasExtra("deviceId")) {
            deviceId = intent.getStringExtra("deviceId");
        }
        if (intent.hasExtra("eventState")) {
            eventState = intent.getIntExtra("eventState", -1);
        }
        if (intent.hasExtra("left_btn_name")) {
            leftButtonName = intent.getStringExtra("left_btn_name");
        }
        if (intent.hasExtra("right_btn_name")) {
            rightButtonName = intent.getStringExtra("right_btn_name");
        }
        Logs.debug("WarningMessageDialog",
                "parseIntent:mMsgText=" + msgText + " mMsgText=" + msgText);
    }

    @Override
    public void initData() {
        contentText = (TextView) findViewById(R.id.control_customize_dialog_text);
        contentText.setGravity(Gravity.CENTER);

        titleView = (TextView) findViewById(R.id.control_customize_title);
        if (null != titleView) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_primary));
            // This default title is replaced by bindTitle whenever an intent is bound.
            titleView.setText(R.string.doorbellstart_another_call_title);
        }

        divider = findViewById(R.id.dialog_btn_devider);
        divider.setVisibility(View.VISIBLE);

        bottomLine = findViewById(R.id.title_bottom_line);
        bottomLine.setVisibility(View.VISIBLE);

        leftButton = (TextView) findViewById(R.id.dialog_left_button_text);
        leftButton.setText(R.string.btn_ignore);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightButton = (TextView) findViewById(R.id.dialog_right_button_text);
        rightButton.setText(R.string.btn_check);
        rightButton.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only event state 0 leads to the device's home; the default -1 or any other state
                // simply closes the dialog.
                if(eventState == 0){
                    goToDeviceHome(deviceId);
                }else{
                    finish();
                }
            }
        });
    }

    private void bindTitle(String title){
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).gravity = Gravity.CENTER;
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        // The level picks the title colour: 4 and above use the alert colour, 3 the main colour,
        // and anything lower the primary text colour.
        if (msgLevel >= 4) {
            titleView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_alert));
        } else if (msgLevel >= 3) {
            titleView.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        } else {
            titleView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_primary));
        }
    }

    private void bindContent(String content){
        contentText.setText(content);
    }

    private void setLeftButtonText(String name){
        // A null or empty name keeps the label set in initData.
        if(!TextUtils.isEmpty(name)){
            leftButton.setText(name);
        }
    }

    private void setRightButtonText(String name){
        if(!TextUtils.isEmpty(name)){
            rightButton.setText(name);
        }
    }

    /**
     * Registered in onCreate and undone by unregisterCloseReceiver in onDestroy.
     */
    public void registerCloseReceiver(){
        closeReceiver = new DialogCloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.spotmau.msg.warning.DIALOG_CLOSE");
        registerReceiver(closeReceiver, filter);
    }

    public void unregisterCloseReceiver(){
        // Clearing the field after unregistering turns a second call into a no-op, since
        // unregistering the same receiver twice throws.
        if(closeReceiver != null){
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    public class DialogCloseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.spotmau.msg.warning.DIALOG_CLOSE".equalsIgnoreCase(intent.getAction())){
                finish();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        unregisterCloseReceiver();
        super.onDestroy();
    }
    
    private void goToDeviceHome(String deviceId) {
        // Looks up the home that contains deviceId. The callback result is cast to FamilyInfo, so
        // the service must deliver that type or null.
        FamilyServiceHolder.getService().getHomeInfo(null, deviceId,
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int i, Object o) {
                        handle(i, (FamilyInfo) o);
                    }

                    public void handle(int arg0, FamilyInfo familyInfo) {
                        // When a home is found, every IPC connection is dropped before
                        // MainActivity starts with a ringing-message bundle for that home and
                        // device. Without one, only an error toast appears and the dialog stays
                        // open.
                        if (familyInfo != null) {
                            IpcManager.getInstance().disconnectAll();
                            Intent intent =  new Intent(WarningMessageDialogActivity.this, MainActivity.class);
                            intent.putExtra("key_msg_bundle",
                                    PushGoAction.toBundle(PushGoAction.createRingingMessage(familyInfo.id, deviceId)));
                            startActivity(intent);
                        } else {
                            showTipToast(R.string.switchHome_err);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_dialog;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
