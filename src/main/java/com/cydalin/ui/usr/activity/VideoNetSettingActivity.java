/*
 * Lets the user choose whether video uses Wi-Fi only or any network. The choice is stored as a
 * NetType code through AppSettings. updateSelection ticks the option that matches the stored code.
 * Choosing either row saves its code, updates the ticks and closes the screen.
 */
package com.cydalin.ui.usr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.NetType;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class VideoNetSettingActivity extends BaseSpotmauActivity{

    /**
     * A static field set once when the class loads, so every instance uses the same settings
     * manager.
     */
    public static IAppSettingManager settingManager = AppSettings.getInstance();

    private CustomTitlebar titlebar;
    private ImageView wifiCheckImage, allCheckImage;
    private RelativeLayout wifiOptionLayout, allOptionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_videonet_settings;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_msgbox_videonet_titlebarview);
        titlebar.showBackAndTitle(getString(R.string.msg_box_netvideo_title));
        wifiCheckImage = (ImageView) findViewById(R.id.iv_wifi);
        allCheckImage = (ImageView) findViewById(R.id.iv_all);

        // The ticks show the saved value before any row can be tapped.
        updateSelection();
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        wifiOptionLayout = (RelativeLayout) findViewById(R.id.rl_msg_box_netvideo_wifi);
        wifiOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The code is saved before finishing, so the next read of getVideoNet returns the
                // new choice.
                settingManager.setVideoNet(NetType.Wifi.getCode());
                updateSelection();
                finish();
            }
        });

        allOptionLayout = (RelativeLayout) findViewById(R.id.rl_msg_box_netvideo_all);
        allOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                settingManager.setVideoNet(NetType.All.getCode());
                updateSelection();
                finish();
            }
        });
    }

    public void updateSelection() {
        // Any stored code other than Wifi, including an unset one, ticks the "all" row. Setting
        // resource 0 clears the other row's tick.
        if (settingManager.getVideoNet() == NetType.Wifi.getCode()) {
            wifiCheckImage.setImageResource(R.drawable.select_tick);
            allCheckImage.setImageResource(0);
        } else {
            wifiCheckImage.setImageResource(0);
            allCheckImage.setImageResource(R.drawable.select_tick);
        }
    }
}
