/*
 * Shows three message alert levels for a family home (none, normal and all) and sends the chosen
 * level to the family service. A tap shows a progress message and sends a request with the home id
 * and the level. On a 200 reply it updates the stored setting, moves the tick and hands the
 * setting as JSON to the registered listener. setFamilyMsgLevelInfo must be called before any tap,
 * since the request reads the home id from it. The view must sit in a BaseSpotmauActivity, because
 * its context is cast to that type.
 */
package com.cydalin.ui.message.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyHomeSetting;
import com.cydalin.spotmau.family.bean.FamilyLevelSettingReq;
import com.cydalin.ui.BaseSpotmauActivity;

public class MsgLevelSettingView extends LinearLayout
{
	private RelativeLayout noneLayout, normalLayout, allLayout;
	private ImageView noneHint, normalHint, allHint;
	
	private FamilyHomeSetting levelInfo;
	
	private LevelChangeListener levelListener = null;
	
	public MsgLevelSettingView(Context context)
	{
		this(context, null);
	}
	
	public MsgLevelSettingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}
	
	private void initViews()
	{
		// Inflating with this view as root attaches the layout's rows directly to this
		// LinearLayout.
		View mainView = LayoutInflater.from(getContext()).inflate(R.layout.view_msg_level_setting, this);
		noneLayout = (RelativeLayout)mainView.findViewById(R.id.rl_level_none);
		noneLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				// Level codes used by the rows are 10 for none, 3 for normal and 2 for all;
				// updateLevelHints maps them back to ticks.
				setMsgAlertLevel(10);
			}
		});
		
		normalLayout = (RelativeLayout)mainView.findViewById(R.id.rl_level_normal);
		normalLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				setMsgAlertLevel(3);
			}
		});
		
		allLayout = (RelativeLayout)mainView.findViewById(R.id.rl_level_all);
		allLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				setMsgAlertLevel(2);
			}
		});
		
		noneHint = (ImageView)mainView.findViewById(R.id.iv_level_none_select_hint);
		normalHint = (ImageView)mainView.findViewById(R.id.iv_level_normal_select_hint);
		allHint = (ImageView)mainView.findViewById(R.id.iv_level_all_select_hint);
	}
	
	private BaseSpotmauActivity getActivityContext()
	{
		return (BaseSpotmauActivity)getContext();
	}
	
	private void setMsgAlertLevel(final int level)
	{
		getActivityContext().showMessage(getContext().getString(R.string.msg_box_alert_level_setting_loading));
		
		// Throws a NullPointerException if no home setting has been supplied yet.
		FamilyLevelSettingReq req = new FamilyLevelSettingReq(levelInfo.getHomeId(), level);
		FamilyServiceHolder.getService().setMessageLevel(null, req, new ResultCallback()
		{
			@Override
			public void onResultCallback(int code, Object feedback)
			{
				// Feedback is cast to Boolean, but only the code decides success.
				handleResult(code, (Boolean)feedback);
			}
			
			public void handleResult(int code, Boolean feedback)
			{
				getActivityContext().showLoading();
				// Only code 200 counts as success; on any other code the stored level and the
				// ticks stay as they were.
				if(code == 200)
				{
					Toast.makeText(getActivityContext(), R.string.msg_box_alert_level_setting_suc, Toast.LENGTH_SHORT).show();
					// The stored level is changed before the JSON is built, so the listener
					// receives the new value.
					levelInfo.setMsgAlertLevel(level);
					updateLevelHints(level);
					if(levelListener != null)
					{
						final String levelInfoString = JsonUtils.toJson(levelInfo);
						levelListener.onLevelSelected(levelInfoString);
					}
				}
				else
				{
					Toast.makeText(getActivityContext(), R.string.msg_box_alert_level_setting_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	private void updateLevelHints(int level)
	{
		// Example: a stored level of 10 ticks the none row, while an unknown value such as 5 falls
		// to the default and ticks the normal row.
		switch(level)
		{
		case 2:
			setHintImages(false, false, true);
			break;
			
		case 3:
			setHintImages(false, true, false);
			break;
			
		case 10:
			setHintImages(true, false, false);
			break;
			
		default:
			setHintImages(false, true, false);
			break;
		}
	}
	
	private void setHintImages(boolean enableNone, boolean enableNormal, boolean enableAll)
	{
		noneHint.setImageResource(toTickResource(enableNone));
		normalHint.setImageResource(toTickResource(enableNormal));
		allHint.setImageResource(toTickResource(enableAll));
	}
	
	/**
	 * Replaces the setting used by later requests and draws the tick for its current level without
	 * contacting the service.
	 */
	public void setFamilyMsgLevelInfo(FamilyHomeSetting levelInfo)
	{
		this.levelInfo = levelInfo;
		final int level = levelInfo.getMsgAlertLevel();
		updateLevelHints(level);
	}
	
	public void setOnMsgLevelChangedListener(LevelChangeListener listener)
	{
		this.levelListener = listener;
	}
	
	private int toTickResource(boolean display)
	{
		return display ? R.drawable.select_tick : 0;
	}
	
	public interface LevelChangeListener
	{
		public void onLevelSelected(String levelInfo);
	}
}
