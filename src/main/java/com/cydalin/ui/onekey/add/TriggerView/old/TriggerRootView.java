/*
 * Builds a top-level trigger row for one condition bean and defines the tree position constants
 * that the group and child rows also use. The constructor stores its inputs, works out editability
 * from the current scene and the family or zone permissions, inflates the row, and then fills in
 * the connector, association icon, selection frame, device name and trigger description. Listener
 * callbacks pass bean.id first and -1 second, the same form the group row uses for itself. Tapping
 * the association icon only rewrites bean.asso in place and redraws the icon.
 */
package com.cydalin.ui.onekey.add.TriggerView.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cydalin.ui.onekey.add.TriggerView.TriggerView;
import com.cydalin.ui.smartctrl.scene.SceneUIUtils;
import com.cydalin.util.ScreenMetrics;

public class TriggerRootView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    // Positions of a row in the trigger tree
    public final static int START = 1;
    public final static int END = 2;
    public final static int MIDDLE = 3;
    /**
     * Marks the only row of a list; such a row hides its connector and its association icon.
     */
    public final static int SINGLE_CHILD = 4;

    private ImageView treeLineView;
    private ImageView assoView;
    private ImageView deleteView;
    private TextView nameView;
    private TextView statusView;
    private View topLine;
    private LinearLayout container;
    private View contentView;

    /**
     * Set once in the constructor; when false, no click or long-click listener is attached and the
     * delete icon is gone.
     */
    private boolean editable;
    /**
     * True only when DeviceCenter finds bean.dev_id; it controls the device name, the status text
     * and whether editing is allowed.
     */
    private boolean deviceOnline = false;
    private boolean selectStatus;

    Context context;
    IntelligentBean bean;
    private TriggerView.TriggerOperateListener listener;
    int treePosition;

    public TriggerRootView(Context context, IntelligentBean bean, TriggerView.TriggerOperateListener listener, int position) {
        super(context);
        this.context = context;
        this.bean = bean;
        this.listener = listener;
        this.treePosition = position;

        editable = checkEditable();
        initViews();
        initData();
    }

    private void initViews() {
        // Inflated with no parent, so the root's layout attributes are dropped; the addView at the
        // end gives MATCH_PARENT width and WRAP_CONTENT height. The local holds the whole inflated
        // layout, while the field keeps only layout_content, whose background shows selection.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_trigger_parent, null);
        container = contentView.findViewById(R.id.llView);
        treeLineView = contentView.findViewById(R.id.ivTreeLine);
        assoView = contentView.findViewById(R.id.ivAsso);
        deleteView = contentView.findViewById(R.id.ivDel);
        nameView = contentView.findViewById(R.id.tvName);
        statusView = contentView.findViewById(R.id.tvStatus);
        topLine = contentView.findViewById(R.id.line_top);
        this.contentView = contentView.findViewById(R.id.layout_content);

        if (editable) {
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
            assoView.setOnClickListener(this);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(this);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        // The cast assumes the status text sits in a LinearLayout; a non-editable row has no
        // delete icon, so a 17dp scaled right margin takes its place.
        LayoutParams layoutParams = (LayoutParams) statusView.getLayoutParams();
        if (layoutParams != null) {
            if (editable) {
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.rightMargin = ScreenMetrics.dpToPxScaled(17.0F);
            }
            statusView.setLayoutParams(layoutParams);
        }

        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelectStatus(boolean status) {
        selectStatus = status;
        updateSelectBackground();
    }

    private void initData() {
        // Only START zeroes the top line margins here; SINGLE_CHILD keeps them, unlike in the
        // group row.
        if (treePosition == START) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLine.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            topLine.setLayoutParams(params);
        }

        // Must come before updateNameAndStatus, which reads it.
        deviceOnline = checkDeviceOnline();
        updateTreeLineIcon();
        updateAssoIcon();
        setSelectStatus(false);
        updateNameAndStatus();
    }

    private void updateAssoIcon() {
        assoView.setImageResource(bean.asso == IntelligentBean.OR ? R.drawable.scene_add_or : R.drawable.scene_add_and);
        // Any value other than OR shows the AND icon; INVISIBLE rather than GONE keeps the row
        // layout unchanged for the first and lone rows.
        assoView.setVisibility(treePosition == START || treePosition == SINGLE_CHILD ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateTreeLineIcon() {
        int res;
        switch (treePosition) {
            case START:
                res = R.drawable.icon_tree_first;
                break;

            case END:
                res = R.drawable.icon_tree_last;
                break;

            // default shares the MIDDLE branch, so SINGLE_CHILD and unknown values get the middle
            // icon; SINGLE_CHILD is then hidden while keeping its space.
            default:
            case MIDDLE:
                res = R.drawable.icon_tree_mid;
                break;
        }
        treeLineView.setImageResource(res);
        if (treePosition == SINGLE_CHILD) {
            treeLineView.setVisibility(INVISIBLE);
        }
    }

    private void updateNameAndStatus() {
        String unusualDesc = ResourceUtil.getString(R.string.onekey_execute_device_innormal);
        // getDevice is reached only after the online check has found the id; an offline row shows
        // a warning string in the alert colour and no status.
        String deviceName = deviceOnline ? DeviceCenter.getInstance().getDevice(bean.dev_id).name : unusualDesc;
        nameView.setText(deviceName);
        int color = ResourceUtil.getColor(deviceOnline ? R.color.public_color_text_remind : R.color.public_color_text_alert);
        nameView.setTextColor(color);

        String displayStatus = deviceOnline ? SceneUIUtils.buildTriggerDescription(bean) : "";
        statusView.setText(displayStatus);
    }

    private boolean checkDeviceOnline() {
        int index = DeviceCenter.getInstance().indexOfDevice(bean.dev_id);
        return index >= 0;
    }

    private void updateSelectBackground() {
        // A resource id of 0 clears the background, which removes the selection frame.
        int resId = selectStatus ? R.drawable.frame_trigger_sel : 0;
        contentView.setBackgroundResource(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAsso:
                toggleAssoMode();
                break;

            case R.id.ivDel:
                deleteChild();
                break;

            case R.id.llView:
                onItemClick();
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        onItemEdit();
        // Returning true consumes the long press, so the click handler does not also run for it.
        return true;
    }

    private void toggleAssoMode() {
        // OR becomes WITH, and WITH or any other value becomes OR; only the bean and its icon
        // change, and the listener is not told.
        int newMode = bean.asso == IntelligentBean.OR ? IntelligentBean.WITH : IntelligentBean.OR;
        bean.asso = newMode;
        updateAssoIcon();
    }

    private void deleteChild() {
        listener.onDelete(bean.id, -1);
    }

    private void onItemClick() {
        listener.onSelect(bean.id, -1);
    }

    private void onItemEdit() {
        // An offline device cannot be edited, so a toast is shown instead of the callback.
        if (!deviceOnline) {
            ToastUtils.showShort(context, R.string.onekey_opreate_device_null);
            return;
        }

        listener.onEdit(bean.id, -1);
    }

    private boolean checkEditable() {
        // Editable when the user is family head, when the scene id is negative and a managed zone
        // exists, or when the user manages this scene's zone; getCurrentScene must not return
        // null.
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        return FamilyManager.isFamilyHead() || (scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone()) ||
                ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId));
    }
}
