/*
 * Lets the user pick one of four alert modes for the app (sound and vibration, vibration only,
 * sound only, or neither) and shows a tick beside the active one. Each row's click handler writes
 * two flags through the shared settings manager and then calls refreshAlertState. That method
 * reads the flags back and redraws all four ticks, so the screen reflects what the manager stores
 * rather than the row last tapped. The views are bound in initData, and refreshAlertState must not
 * run before that binding.
 */
package com.cydalin.ui.message.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class AppAlertSettingActivity extends BaseSpotmauActivity
{
	private CustomTitlebar titlebar;

	/**
	 * Static and taken from the settings singleton, so every instance of this screen reads and
	 * writes the same stored flags.
	 */
	public static IAppSettingManager settingManager = AppSettings.getInstance();

	private RelativeLayout allLayout, vibrateLayout;
	private RelativeLayout soundLayout, noneLayout;
	private ImageView allIcon, vibrateIcon;
	private ImageView soundIcon, noneIcon;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Draws the initial tick from the stored flags; it dereferences the icons that initData
		// looks up, so that binding must already have happened.
		refreshAlertState();
	}

	@Override
	public void initData()
	{
		titlebar = (CustomTitlebar)findViewById(R.id.tb_app_alert_titlebarview);
		titlebar.showBackAndTitle(getString(R.string.app_alert_type));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() 
		{
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType btntype, View v) 
			{
				switch (btntype) 
				{
				// Only the left image button is handled, and it closes the screen; every other
				// titlebar button is ignored.
				case LeftimgBtn:
					finish();
					break;

				default:
					break;
				}
			}
		});

		allLayout = (RelativeLayout)findViewById(R.id.rl_app_alert_all);
		allLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Pairs written as (setSoundOn, setVibrate): all = (true, true), vibrate = (false,
				// true), sound = (true, false), none = (false, false).
				settingManager.setSoundOn(true);
				settingManager.setVibrate(true);
				refreshAlertState();
			}
		});
		vibrateLayout = (RelativeLayout)findViewById(R.id.rl_app_alert_vibrate);
		vibrateLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				settingManager.setSoundOn(false);
				settingManager.setVibrate(true);
				refreshAlertState();
			}
		});
		soundLayout = (RelativeLayout)findViewById(R.id.rl_app_alert_sound);
		soundLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				settingManager.setSoundOn(true);
				settingManager.setVibrate(false);
				refreshAlertState();
			}
		});
		noneLayout = (RelativeLayout)findViewById(R.id.rl_app_alert_none);
		noneLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				settingManager.setSoundOn(false);
				settingManager.setVibrate(false);
				refreshAlertState();
			}
		});

		allIcon = (ImageView)findViewById(R.id.iv_alert_all);
		soundIcon = (ImageView)findViewById(R.id.iv_alert_sound);
		vibrateIcon = (ImageView)findViewById(R.id.iv_alert_vibrate);
		noneIcon = (ImageView)findViewById(R.id.iv_alert_none);
	}

	/**
	 * Reads both flags fresh on each call instead of tracking which row was tapped, so the tick
	 * always matches the manager's current values.
	 */
	public void refreshAlertState()
	{
		// Exactly one tick is shown. Both readings true gives all, only isSoundEnabled gives sound,
		// only isVibrateEnabled gives vibrate, and neither gives none.
		if(settingManager.isSoundEnabled() && settingManager.isVibrateEnabled())
		{
			setAlertIcons(true, false, false, false);
		}
		else if(settingManager.isSoundEnabled())
		{
			setAlertIcons(false, true, false, false);
		}
		else if(settingManager.isVibrateEnabled())
		{
			setAlertIcons(false, false, true, false);
		}
		else
		{
			setAlertIcons(false, false, false, true);
		}
	}

	/**
	 * Arguments map in order to the all, sound, vibrate and none icons; each true argument gets
	 * the tick and each false one gets no image.
	 */
	private void setAlertIcons(boolean enableAll, boolean enableSound, boolean enableVibrate, boolean enableNone)
	{
		allIcon.setImageResource(toTickResource(enableAll));
		soundIcon.setImageResource(toTickResource(enableSound));
		vibrateIcon.setImageResource(toTickResource(enableVibrate));
		noneIcon.setImageResource(toTickResource(enableNone));
	}

	private int toTickResource(boolean display)
	{
		// Resource id 0 names no drawable, so a false value clears the icon instead of showing
		// another image.
		return display ? R.drawable.select_tick : 0;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_app_alert_settings;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

}
