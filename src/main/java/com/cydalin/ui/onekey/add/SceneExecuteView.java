/*
 * A LinearLayout that shows the actions of a one-key scene as rows in an ExpandableListView and
 * lets the user add, edit and delete them. onFinishInflate wires the list, adapter, add button and
 * hint view, so setScene must come after inflation; setScene then turns each instruction wrapper
 * of the scene into group rows. The adapter reports clicks and deletions back through
 * OnExecuteActionListener: a deletion updates the scene, the local rows and the scene's temporary
 * room map, while a click opens an editor activity chosen by device type. Each change ends in
 * refreshListHeight, which sizes the list to its visible rows and shows the hint only when it is
 * empty.
 */
package com.cydalin.ui.onekey.add;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.OnekeyExecuteGroupBean;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.onekey.execute.OneKeyAddOperationActivity;
import com.cydalin.ui.onekey.execute.OneKeyExecuteAdapter;
import com.cydalin.ui.onekey.execute.OnekeyAddExecuteActivity;
import com.cydalin.ui.onekey.execute.OnekeyEditExecuteMsgActivity;
import com.cydalin.ui.onekey.execute.device.OnekeyAddCurtainActivity;
import com.cydalin.ui.onekey.execute.device.OnekeyAddIPCExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneDLockExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneMdbExecuteActivity;
import com.cydalin.ui.smartctrl.scene.SceneUIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键场景编辑,执行项视图
 */
public class SceneExecuteView extends LinearLayout implements OneKeyExecuteAdapter.OnExecuteActionListener {

	/**
	 * Kept from the constructor and used for toasts and for starting the add and editor
	 * activities.
	 */
	private Context context;
	/**
	 * Set only by setScene; the add, delete and room-map paths read it and expect setScene to have
	 * run first.
	 */
	private ControlScene scene;
	private ExpandableListView executeList; // 执行项列表
	private OneKeyExecuteAdapter executeAdapter;
	/**
	 * Handed to the adapter at inflation and afterwards only cleared, filled or trimmed in place,
	 * never replaced, with notifyDataSetChanged after each change.
	 */
	private ArrayList<OnekeyExecuteGroupBean> executeItems;
	private View addButton;
	private View hintView;

	/**
	 * Computed once at inflation; both add entry points and nothing else consult it.
	 */
	private boolean hasPermission;

	public SceneExecuteView(Context context) {
		this(context, null);
	}

	public SceneExecuteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SceneExecuteView(Context context, AttributeSet attrs, int theme) {
		super(context, attrs, theme);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In a layout preview setup stops here, so none of the views or listeners below are wired.
		if (isInEditMode())
			return;
		
		// Taken from SceneManager's current scene, not from the scene later passed to setScene.
		hasPermission = isSceneEditable();
		executeList = (ExpandableListView) findViewById(R.id.elExecute);
		// Expanding or collapsing a group changes the number of visible rows, so the list height
		// is recomputed each time.
		executeList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int i) {
				refreshListHeight();
			}
		});
		executeList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int i) {
				refreshListHeight();
			}
		});
		executeItems = new ArrayList<>();
		executeAdapter = new OneKeyExecuteAdapter(context, executeItems, executeList);
		executeList.setGroupIndicator(null); // 去掉分组指示图标
		executeList.setAdapter(executeAdapter);
		executeAdapter.setListener(this);
		addButton = findViewById(R.id.iv_execute_add);
		// The add button and the hint view lead to the same permission-gated add flow.
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPermission())
					openAddExecute();
			}
		});

		hintView = findViewById(R.id.rl_execute_hint);
		hintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPermission())
					openAddExecute();
			}
		});
	}

	private void openAddExecute(){
		// A scene whose checkOperation() fails gets a toast and no add screen.
		if(!scene.checkOperation()){
			Toast.makeText(context,R.string.onekey_edit_add_exute_invalidate_hint,Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, OnekeyAddExecuteActivity.class);
		context.startActivity(intent);
	}

	private boolean checkPermission(){
		// When permitted it returns true at once; otherwise it toasts and returns false, so
		// callers only need to branch on the result.
		if(hasPermission)
			return true;

		// 无法编辑
		Toast.makeText(context, R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Rebuilds every row from the new scene, redraws the list and resizes it to fit.
	 */
	public void setScene(ControlScene scene) {
		this.scene = scene;
		buildExecuteItems();
		executeAdapter.notifyDataSetChanged();
		refreshListHeight();
		executeList.setFocusable(false);
	}

	private void refreshListHeight() {
		// Group 0 is measured as a template, so every row is taken to be as tall as the first; a
		// measure spec of 0 is UNSPECIFIED, giving its natural height.
		View itemView = executeAdapter.getGroupView(0,false,null,executeList);
		itemView.measure(0,0);
		int itemHeight = itemView.getMeasuredHeight();
		int visiableCount = executeAdapter.countVisibleRows();
		// One divider is added per row, e.g. 3 visible rows of 60 px with a 2 px divider give 3*60
		// + 3*2 = 186 px; 0 visible rows give 0 and bring up the hint.
		int totalHeight = itemHeight * visiableCount + ((visiableCount) * executeList.getDividerHeight());
		ViewGroup.LayoutParams params = executeList.getLayoutParams();
		params.height = totalHeight;
		executeList.setLayoutParams(params);
		hintView.setVisibility(totalHeight==0?VISIBLE:GONE);
	}

	private void buildExecuteItems(){
		if(executeItems!=null)
			executeItems.clear();
		ArrayList<ControlScene.InstructionWrapper> instructions = scene.getCmds();
		for(int i=0;i < instructions.size(); i++) {
			ControlScene.InstructionWrapper wrapper = instructions.get(i);
			if(wrapper==null)
				continue;
			final String devId = wrapper.devId;
			// Ids unknown to DeviceCenter: the virtual ids "sendSms" and "sendNotice" give one row
			// per instruction, and any other id gives a single abnormal-device row.
			if(DeviceCenter.getInstance().indexOfDevice(devId)<0){
				if("sendSms".equals(devId)){
					List<Instruction> inss = wrapper.instructions;
					// Entry 0 is used as the row title and entry 1 as its status text, so the
					// array needs at least two entries.
					String[] smsTexts = ResourceUtil.getStringArray(R.array.onekey_addexecute_sms);
					String title = smsTexts[0];
					String action = smsTexts[1];
					for (Instruction ins : inss) {
						executeItems.add(createSmsItem(devId,ins,title, action));
					}
				}else if("sendNotice".equals(devId)){
					List<Instruction> insList = wrapper.instructions;
					String[] channels = ResourceUtil.getStringArray(R.array.onekey_addexecute_notification);
					for (Instruction noticeIns : insList) {
						executeItems.add(createSmsItem(devId,noticeIns, channels[0], channels[1]));
					}
				}else{
					executeItems.add(createUnknownItem(devId));
				}
				continue;
			}
			final DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
			// A CBox never gets a combined row; each of its instructions becomes its own row.
			if (device instanceof CBox) {
				// cbox特殊处理,每条指令转成一条记录
				for (Instruction ins : wrapper.instructions) {
					OnekeyExecuteGroupBean item = SceneUIUtils.buildSystemMessageInfo(ins, device);
					executeItems.add(item);
				}
			} else {
				// 列表项
				final OnekeyExecuteGroupBean group = SceneUIUtils.buildExecuteInfo(wrapper);
				executeItems.add(group);
				// 对于插座,需更新子项名称
				if (CategoryType.valueOf(group.categoryId) == CategoryType.Switcher && device instanceof SwitcherDevice) {
					((SwitcherDevice) device).reqExtendData(new ResultCallback() {
						@Override
						public void onResultCallback(int status, Object data) {
							onExtendDataResult(status, (DeviceMarker) data);
						}

						public void onExtendDataResult(int status, DeviceMarker devMarker) {
							refreshChannelNames(group, (SwitcherDevice) device);
							executeAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
	}

	// 设备不存在,显示成异常项
	private OnekeyExecuteGroupBean createUnknownItem(String devId){
		OnekeyExecuteGroupBean bean = new OnekeyExecuteGroupBean();
		bean.devName = ResourceUtil.getString(R.string.onekey_execute_device_innormal);
		bean.devStatus = "";
		bean.devId = devId;
		return bean;
	}
	private OnekeyExecuteGroupBean createSmsItem(String devId,Instruction ins,String devName,String devStatus) {
		OnekeyExecuteGroupBean noticeSmsItem = new OnekeyExecuteGroupBean();
		noticeSmsItem.devId = devId;
		noticeSmsItem.productId = -1;
		noticeSmsItem.categoryId = CategoryType.Unknown.id;
		noticeSmsItem.action = ins.action;
		noticeSmsItem.devName = devName;
		noticeSmsItem.devStatus = devStatus;
		return noticeSmsItem;
	}
	/**
	 * 刷新插座名称
	 */
	private void refreshChannelNames(OnekeyExecuteGroupBean item, SwitcherDevice device) {
		try {
			// If the device, the item or its child list is null, nothing is renamed and a debug
			// line is logged.
			if (device != null && item != null && item.executeChildList != null) {
				for (int j = 0; j < item.executeChildList.size(); j++) {
					if(!item.executeChildList.get(j).childName.equals("小夜灯")){ // 小夜灯的名称不更改
						item.executeChildList.get(j).childName = device.getChannelName(item.executeChildList.get(j).childId);
					}
				}
			} else {
				Logs.debug("SceneExecuteView", "query switch status or inf exception");
			}
		} catch (Exception e) {
			Logs.error(e.getMessage());
		}
	}

	@Override
	public void onDelete(String devId, String childId, String action) {
		Log.d("SceneExecuteView","onClickDelExecute : " + devId + " : " + childId + " action:" + action);
		// The scene is updated first; the loop below mirrors the removal in the displayed rows.
		scene.removeInstructionsBy(devId,action,childId);
		// 有可能是删除设备
		for (int i = executeItems.size() - 1; i >= 0; i--) {
			OnekeyExecuteGroupBean wrapper = executeItems.get(i);
			// An empty childId means a whole row: the last row whose action and devId match, with
			// empty values matching anything, is removed and the scan stops.
			if(StringUtils.isEmpty(childId)
					&& (StringUtils.isEmpty(action) || action.equals(wrapper.action))
					&& (StringUtils.isEmpty(devId) || devId.equals(wrapper.devId))){
				executeItems.remove(wrapper);
				removeFromTempRoomMap(devId);
				break;
			}
			// Otherwise only rows of the same device are searched for the child, and the scan goes
			// on after a match, so every such row is updated.
			if (!wrapper.devId.equals(devId))
				continue;
			List<OnekeyExecuteGroupBean.ExecuteChild> childList = wrapper.executeChildList;
			if (childList == null)
				continue;
			for (int j = childList.size() - 1; j >= 0; j--) {
				OnekeyExecuteGroupBean.ExecuteChild child = childList.get(j);
				if(child == null)
					continue;
				if (!child.childId.equals(childId))
					continue;
				childList.remove(child);
				// Removing the last child removes the whole row and prunes the device from the
				// room map.
				if (childList.isEmpty()){
					executeItems.remove(wrapper);
					removeFromTempRoomMap(devId);
					continue;
				}
				// 还有其他的选项,只需处理状态描述
				String[] statusItems = wrapper.devStatus.split("/");
				StringBuilder sb = new StringBuilder();
				for (int fi = 0; fi < statusItems.length; fi++) {
					if (fi == j)
						continue;
					sb.append(statusItems[fi]);
					sb.append('/');
				}
				// Drops the trailing "/" left by the loop above.
				sb.deleteCharAt(sb.length() - 1);
				wrapper.devStatus = sb.toString();
			}
		}
		executeAdapter.notifyDataSetChanged();
		refreshListHeight();
	}

	// 从房间集合中移除设备
	private void removeFromTempRoomMap(String devId){
		// Walks from the last entry down so removeAt does not shift entries still to be visited;
		// each list loses devId and lists left empty are dropped.
		for(int i = scene.mTempRooIdMap.size()-1;i>=0;i--){
			ArrayList<String> devList = scene.mTempRooIdMap.valueAt(i);
			devList.remove(devId);
			if(devList.isEmpty())
				scene.mTempRooIdMap.removeAt(i);
		}
	}
	@Override
	public void onItemClick(String devId, String childId,String action) {

		// childId is not used; the editor opens per device and action.
		openExecuteEditor(devId, action);
	}

	// 编辑一个指令,打开设备指令编辑页面
	private void openExecuteEditor(String devId, String action) {

		DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
		// The virtual SMS and notice ids get an UnknownDevice placeholder so they reach the
		// message editor; any other missing device only shows a toast.
		if(device == null){
			if("sendNotice".equals(devId) || "sendSms".equals(devId)){
				device = new UnknownDevice(devId, -1);
			}else {
				ToastUtils.showShort(context, R.string.onekey_opreate_device_null);
				return ;
			}
		}
		// Only the family head may open a door lock's editor.
		if (!FamilyManager.isFamilyHead() && device instanceof DoorLock) {
			ToastUtils.showShort(context, R.string.onekey_opreate_device_doorlock);
			return;
		}

		Intent intent;
		if (device instanceof Curtain) {
			intent = new Intent(context, OnekeyAddCurtainActivity.class);
		} else if (device instanceof UnknownDevice) {
			intent = new Intent(context, OnekeyEditExecuteMsgActivity.class);
			// from_type is 1 for "sendSms" and 0 for "sendNotice"; the action tells the editor
			// which message row was tapped.
			intent.putExtra("from_type","sendSms".equals(devId) ? 1 : 0);
			intent.putExtra("scene_msg_action",action);
		} else if(device instanceof MdbDevice){
			intent = new Intent(context, SceneMdbExecuteActivity.class);
		} else if(device instanceof IpcDevice){
			intent = new Intent(context, OnekeyAddIPCExecuteActivity.class);
		} else if(device instanceof DoorLock){
			intent = new Intent(context, SceneDLockExecuteActivity.class);
		} else{
			intent = new Intent(context, OneKeyAddOperationActivity.class);
		}
		// Every editor, whichever branch chose it, receives the device id.
		intent.putExtra("device_id", devId);
		context.startActivity(intent);
	}

	/**
	 * 判断当前场景是否可以编辑
	 */
	private boolean isSceneEditable(){
		// The local variable shadows the scene field and is read from SceneManager.
		ControlScene scene = SceneManager.getInstance().getCurrentScene();

		// A family head may always edit; anyone else needs zone rights.
		if(FamilyManager.isFamilyHead())
			return true;

		// 新建场景(sceneId < 0)或已有场景的编辑权限
		return (scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone())
				||	ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId));
	}
}
