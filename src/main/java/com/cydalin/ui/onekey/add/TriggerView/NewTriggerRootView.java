/*
 * Shows one trigger as a row in the new-style list, with the device name (or a warning when the
 * device is gone), a trigger description, a delete icon and a bottom divider. The constructor
 * computes edit permission first because initViews needs it to wire the listeners and show the
 * delete icon. initData then looks the device up once and fills the texts. Delete and long-press
 * edit go to the TriggerOperateListener with childId -1, since this row always stands for a root
 * trigger.
 */
package com.cydalin.ui.onekey.add.TriggerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.smartctrl.scene.SceneUIUtils;
import com.cydalin.util.ScreenMetrics;

/**
 * 根最新触发规则View
 **/
public class NewTriggerRootView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    Context context;
    IntelligentBean bean;
    private TriggerView.TriggerOperateListener listener;
    private LinearLayout contentLayout;
    private ImageView deleteIcon;
    private TextView statusText;
    private TextView nameText;
    private View bottomLine;
    /**
     * Position code from TriggerView: 1 first, 2 last, 3 middle, 4 sole item; here it only decides
     * the divider.
     */
    int type;
    private boolean editable;
    /**
     * Set once in initData from DeviceCenter and never re-checked, so a device added or removed
     * later shows up only when the row is rebuilt.
     */
    private boolean online = false;

    /**
     * @param type 具体类型,如:1为第1个, 2为最后一个
     */
    public NewTriggerRootView(Context context, IntelligentBean bean, TriggerView.TriggerOperateListener listener, int type) {
        super(context);
        this.context = context;
        this.bean = bean;
        this.listener = listener;
        this.type = type;
        this.editable = checkEditable();
        initViews();
        initData();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_trigger_parent_new, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.llView);
        deleteIcon = (ImageView) rootView.findViewById(R.id.ivDel);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        bottomLine = rootView.findViewById(R.id.vLineBottom);

        // The content area's click listener reaches onClick, which ignores every id except the
        // delete icon, so only its long-press has an effect.
        if (editable) {
            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setOnClickListener(this);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }

        //修改来源属性值
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusText.getLayoutParams();
        // With no delete icon at the right edge, the status text gets a scaled 17dp right margin;
        // with the icon, the margin is zero.
        if (layoutParams != null) {
            if (editable) {
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.rightMargin = ScreenMetrics.dpToPxScaled(17.0F);
            }
            statusText.setLayoutParams(layoutParams);
        }


        addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    private void initData() {
        online = checkDeviceExists();
        refreshContent();
        refreshBottomLine();
    }

    private void refreshContent() {
        // When the device is missing, the name slot shows this warning in the alert color and the
        // description stays empty, since building it needs an existing device.
        String warning = ResourceUtil.getString(R.string.onekey_execute_device_innormal);
        String nameStr;
        if (online) {
            nameStr = DeviceCenter.getInstance().getDevice(bean.dev_id).name;
        } else {
            nameStr = warning;
        }

        nameText.setText(nameStr);
        nameText.setTextColor(ResourceUtil.getColor(
                online ? R.color.public_color_text_remind : R.color.public_color_text_alert));

        String description = online ? SceneUIUtils.buildTriggerDescription(bean) : "";
        statusText.setText(description);
    }


    private void refreshBottomLine() {
        // Types 2 (last of several) and 4 (only item) hide the divider so the list never ends with
        // a line; e.g. three triggers get types 1, 3, 2 and only the third loses it.
        boolean occupyLine = type == 2 || type == 4;
        bottomLine.setVisibility(occupyLine ? View.GONE : View.VISIBLE);
    }

    private boolean checkDeviceExists() {
        // A negative index means DeviceCenter does not know bean.dev_id.
        int index = DeviceCenter.getInstance().indexOfDevice(bean.dev_id);
        return index >= 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDel:
                listener.onDelete(bean.id, -1);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Editing needs the device, so a missing one gets a toast instead; returning true consumes
        // the press so no click follows it.
        if (online) {
            //长按编辑
            listener.onEdit(bean.id, -1);
        } else {
            ToastUtils.showShort(context, R.string.onekey_opreate_device_null);
        }
        return true;
    }

    /**
     * Editable when the user is the family head, or the current scene has a negative id and the
     * user manages any zone, or otherwise manages the zone the scene belongs to.
     */
    private boolean checkEditable() {
        boolean editable;
        ControlScene controlScene = SceneManager.getInstance().getCurrentScene();
        if (FamilyManager.isFamilyHead()) {
            editable = true;
        } else if (controlScene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone()) {
            editable = true;
        } else {
            editable = ComponentLocator.getDeviceSceneManager().isZoneManager(
                    ComponentLocator.getDeviceSceneManager().getZoneOfScene(controlScene.sceneId));
        }
        return editable;
    }
}
