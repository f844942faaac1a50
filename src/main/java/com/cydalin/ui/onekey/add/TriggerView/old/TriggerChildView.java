/*
 * Builds one row of a trigger tree for a single condition bean nested in a group, showing the
 * device name, a trigger description, a tree connector icon and an AND/OR association icon. The
 * constructor stores its inputs, works out editability from the current scene and the family or
 * zone permissions, inflates the row, and then fills it from the bean. Editability has to be known
 * before inflation because it decides which listeners are attached and whether the delete icon
 * shows. User actions go to the TriggerOperateListener as (index, bean.id), where index is the id
 * of the owning group. The association toggle is the exception: it only rewrites bean.asso in
 * place and redraws the icon.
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

public class TriggerChildView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    private ImageView treeLineView;
    private ImageView assoView;
    private ImageView deleteView;
    private TextView statusView;
    private TextView nameView;
    private View topLine;
    private View contentView;
    private LinearLayout container;

    /**
     * Set once in the constructor; when false, no click or long-click listener is attached, so the
     * row is display-only.
     */
    private boolean editable;
    /**
     * True only when DeviceCenter lists bean.dev_id; it decides the name text and colour, the
     * status text, and whether a long press opens editing.
     */
    private boolean deviceOnline = false;
    private boolean selectStatus;

    private Context context;
    /**
     * Id of the owning group, sent as the first argument of every listener callback.
     */
    private int index;
    private IntelligentBean bean;
    private TriggerView.TriggerOperateListener listener;
    /**
     * One of the TriggerRootView position constants; it drives the connector icon, the top line
     * and the visibility of the association icon.
     */
    private int treePosition;


    public TriggerChildView(Context context, int index, IntelligentBean bean, TriggerView.TriggerOperateListener listener, int position) {
        super(context);
        this.context = context;
        this.index = index;
        this.bean = bean;
        this.listener = listener;
        this.treePosition = position;

        editable = checkEditable();
        initViews();
        initData();
    }

    private void initViews() {
        // Inflated with no parent, so the layout's own root layout attributes are not applied; the
        // addView at the end supplies MATCH_PARENT width and WRAP_CONTENT height. The local
        // contentView is the whole inflated layout, while the field gets the inner layout_content
        // view whose background marks selection.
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
        // The cast assumes the status text sits in a LinearLayout; without the delete icon, a 17dp
        // scaled margin keeps the text off the right edge.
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
        // Must run before updateNameAndStatus, which reads deviceOnline.
        deviceOnline = checkDeviceOnline();
        // The first row of a list and a lone row have nothing above them, so the connecting top
        // line is removed entirely.
        if (treePosition == TriggerRootView.START || treePosition == TriggerRootView.SINGLE_CHILD) {
            topLine.setVisibility(GONE);
        }
        updateTreeLineIcon();
        updateAssoIcon();
        setSelectStatus(false);
        updateNameAndStatus();
    }

    private void updateAssoIcon() {
        // Any asso value other than OR shows the AND icon; the first or lone row hides the icon
        // with INVISIBLE so the row keeps its width.
        assoView.setImageResource(bean.asso == IntelligentBean.OR ? R.drawable.scene_add_or : R.drawable.scene_add_and);
        assoView.setVisibility(treePosition == TriggerRootView.START || treePosition == TriggerRootView.SINGLE_CHILD ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateTreeLineIcon() {
        int res;
        switch (treePosition) {
            case TriggerRootView.START:
                res = R.drawable.icon_tree_first;
                break;

            case TriggerRootView.END:
                res = R.drawable.icon_tree_last;
                break;

            // default shares the MIDDLE branch, so SINGLE_CHILD and any unknown value get the
            // middle icon; SINGLE_CHILD is then hidden below while keeping its space.
            default:
            case TriggerRootView.MIDDLE:
                res = R.drawable.icon_tree_mid;
                break;
        }
        treeLineView.setImageResource(res);
        if (treePosition == TriggerRootView.SINGLE_CHILD) {
            treeLineView.setVisibility(INVISIBLE);
        }
    }

    private void updateNameAndStatus() {
        String unusualDesc = ResourceUtil.getString(R.string.onekey_execute_device_innormal);
        // getDevice is reached only after the online check has found the id; an offline device
        // shows a warning string in the alert colour and an empty status.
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
        handleLongClick();
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    private void toggleAssoMode() {
        // OR becomes WITH, and WITH or any other value becomes OR; only the bean and its icon
        // change, and the listener is not told.
        int newMode = bean.asso == IntelligentBean.OR ? IntelligentBean.WITH : IntelligentBean.OR;
        bean.asso = newMode;
        updateAssoIcon();
    }

    private void deleteChild() {
        listener.onDelete(index, bean.id);
    }

    private void onItemClick() {
        listener.onSelect(index, bean.id);
    }

    private void onItemEdit() {
        listener.onEdit(index, bean.id);
    }

    private void handleLongClick() {
        // Editing is offered only for a device that DeviceCenter still lists; otherwise a short
        // toast is shown.
        if (deviceOnline) {
            onItemEdit();
        } else {
            ToastUtils.showShort(context, R.string.onekey_opreate_device_null);
        }
    }

    private boolean checkEditable() {
        // Editable when the user is family head, when the scene id is negative and some zone is
        // managed, or when the user manages the zone of this scene; getCurrentScene must return a
        // non-null scene.
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        return FamilyManager.isFamilyHead() || (scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone()) ||
                ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId));
    }
}
