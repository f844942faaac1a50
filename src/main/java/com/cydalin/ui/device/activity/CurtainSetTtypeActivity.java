/*
 * Lets the user choose how a curtain opens (both sides, left or right) and sends that choice to
 * the device. onCreate resolves the curtain from the intent's device id, closes the screen if it
 * is not a Curtain, and reads its current type. initData sets up the title bar and the three
 * option rows. A row click updates the check icons at once, logs a usage event and calls
 * setCurtainType behind a progress dialog. Success closes the screen; failure reads the curtain's
 * type back so the icons show it again.
 */
package com.cydalin.ui.device.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomTitlebar;

public class CurtainSetTtypeActivity extends BaseSpotmauActivity implements View.OnClickListener{

    private CustomTitlebar titleBar;
    private Curtain curtain;
    private Curtain.CurtainType curtainType;
    private ImageView doubleSelIcon;
    private ImageView leftSelIcon;
    private ImageView rightSelIcon;
    private ProgressDialogHelper progressDialog;

    /**
     * 初始化数据 界面
     */
    @Override
    public void initData() {
        titleBar = findViewById(R.id.tb_curtaintype_titlebar);
        titleBar.showBackAndTitle("窗帘类型");
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View v) {
                switch (id){
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        doubleSelIcon = findViewById(R.id.iv_curtaintype_doublesel);
        leftSelIcon = findViewById(R.id.iv_curtaintype_leftsel);
        rightSelIcon = findViewById(R.id.iv_curtaintype_rightsel);
        findViewById(R.id.rl_curtaintype_double).setOnClickListener(this);
        findViewById(R.id.rl_curtaintype_left).setOnClickListener(this);
        findViewById(R.id.rl_curtaintype_right).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // loadCurtain ends in refreshTypeIcons, which uses the icon views found in initData, so
        // those views must already be assigned when this runs.
        loadCurtain();
    }

    private void loadCurtain(){
        // The same helper shows the wait message and the result toast in applyCurtainType, so it
        // must exist before any row can be clicked.
        progressDialog = new ProgressDialogHelper(this);

        String curID = getIntent().getStringExtra("deviceId");
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(curID);
        // instanceof is also false for a null result, so an unknown id and a non-curtain device
        // both close the screen before curtain is ever used.
        if (!(deviceBase instanceof Curtain)){
            finish();
            return;
        }
        curtain =(Curtain)deviceBase;
        loadCurtainType();
    }

    private void loadCurtainType(){
        curtainType = curtain.getCurtainType();
        refreshTypeIcons();
    }

    /**
     * Each branch shows exactly one check icon and hides the other two. A type that matches none
     * of the three leaves the icons as they were.
     */
    private void refreshTypeIcons(){
        if (curtainType == Curtain.CurtainType.LROpen) {
            doubleSelIcon.setVisibility(View.VISIBLE);
            leftSelIcon.setVisibility(View.GONE);
            rightSelIcon.setVisibility(View.GONE);
        }
        if(curtainType == Curtain.CurtainType.LeftOpen){
            doubleSelIcon.setVisibility(View.GONE);
            leftSelIcon.setVisibility(View.VISIBLE);
            rightSelIcon.setVisibility(View.GONE);
        }
        if(curtainType == Curtain.CurtainType.RightOpen){
            doubleSelIcon.setVisibility(View.GONE);
            leftSelIcon.setVisibility(View.GONE);
            rightSelIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View btn){

        // Only the three rows registered in initData use this listener, so each click sets one of
        // the three types before the shared steps below.
        switch (btn.getId()){

            case R.id.rl_curtaintype_double:{
                //左右开
                curtainType = Curtain.CurtainType.LROpen;
                UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-cl","shebei-shezhi-cl-shuangkai",1,curtain.id);
            }
            break;
            case R.id.rl_curtaintype_left: {
                //左开
                curtainType = Curtain.CurtainType.LeftOpen;
                UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-cl","shebei-shezhi-cl-zuokai",1,curtain.id);
            }
            break;
            case R.id.rl_curtaintype_right: {
                curtainType = Curtain.CurtainType.RightOpen;
                UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-cl","shebei-shezhi-cl-youkai",1,curtain.id);
            }
            break;
        }
        // The icons are redrawn before the request is sent, so the new choice is visible while
        // waiting. applyCurtainType puts back the curtain's own type if the request fails.
        refreshTypeIcons();
        applyCurtainType();
    }

    private void applyCurtainType(){
        progressDialog.show("正在设置窗帘类型");
        // Only status 200 counts as success. Any other status shows a retry toast and calls
        // loadCurtainType, which reads the type from the curtain again and redraws the icons over
        // the unsaved choice. The dialog is cancelled first in both cases.
        curtain.setCurtainType(curtainType, new ResultCallback<Boolean>(){
            @Override
            public void onResultCallback(int status, Boolean result) {
                progressDialog.cancel();
                if (200 == status){
                    progressDialog.showToastText("窗帘类型设置成功");
                    finish();
                }else{
                    progressDialog.showToastText("设置失败，请重试");
                    loadCurtainType();
                }
            }
        });
    }

    /**
     * 获取当前界面布局文件的ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_curtain_settype;
    }

    /**
     * 获取当前界面的presenter,无则为null
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }


}
