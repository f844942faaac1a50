/*
 * Hosts the message alert level view for one family home, which is passed in as JSON, and returns
 * the updated home settings to its caller. The view reports each successful change through
 * onLevelSelected, which stores the new JSON as the activity result.
 */
package com.cydalin.ui.message.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyHomeSetting;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class MsgLevelSettingActivity extends BaseSpotmauActivity implements MsgLevelSettingView.LevelChangeListener
{
	private CustomTitlebar titlebar;
	private MsgLevelSettingView levelView;
	
	private FamilyHomeSetting msgLevelInfo; 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Parses the intent's JSON before the title is set, because refreshTitle reads the home
		// name from the parsed object.
		loadLevelInfo();
		// If the extra is missing, or JsonUtils yields no object, the screen shows an invalid
		// device message and closes without drawing a title.
		if(msgLevelInfo == null)
		{
			Toast.makeText(this, R.string.global_invalid_device, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		refreshTitle();
	}
	
	private void refreshTitle()
	{
		titlebar.showBackAndTitle(msgLevelInfo.getHomeName());
	}
	
	private void loadLevelInfo()
	{
		msgLevelInfo = JsonUtils.fromJson(getIntent().getStringExtra("family_level_info"), FamilyHomeSetting.class);
		if(msgLevelInfo != null)
		{
			// The view keeps this same object, so level changes the view applies are made to this
			// instance.
			levelView.setFamilyMsgLevelInfo(msgLevelInfo);
		}
	}

	@Override
	public void initData() 
	{
		titlebar = (CustomTitlebar)findViewById(R.id.msg_level_setting_titlebar);
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() 
		{
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType btntype, View v) 
			{
				switch (btntype) 
				{
				case LeftimgBtn:
					finish();
					break;
				default:
					break;
				}
			}
		});
		levelView = (MsgLevelSettingView)findViewById(R.id.msg_level_setting_view);
		levelView.setOnMsgLevelChangedListener(this);
	}
	
	@Override
	public void onLevelSelected(String newLevelInfo)
	{
		// Called after each successful change; each call replaces the previous result, so the
		// caller receives the latest level when the screen closes.
		Intent intent = new Intent();
		intent.putExtra("tag_level_level", newLevelInfo);
		setResult(RESULT_OK, intent);
	}

	@Override
	public int getLayoutId() 
	{
		return R.layout.activity_family_level_setting;
	}

	@Override
	public BasePresenter getPresenter() 
	{
		return null;
	}
}
