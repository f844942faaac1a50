/*
 * A clickable add button whose label and click action depend on an integer type (0 to 4). The type
 * comes from the AddButton styleable attribute or from setButtonType. Construction inflates the
 * button layout into this view and attaches one click listener. Each click first checks family
 * permission and shows a denial toast when it fails. Otherwise it dispatches on the type: open the
 * manual device list, open scene editing, open group management, or bind a room device.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.group.activity.GroupListManageActivity;
import com.cydalin.util.ScreenMetrics;

/**
 * 添加设备按钮
 */
public class AddDeviceButton extends LinearLayout {

    private TextView btnText;

    /**
     * Only 0 to 4 have meaning in the switches below; any other value leaves the label unchanged
     * and makes a permitted click do nothing.
     */
    private int btnType = 0;

    public AddDeviceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the AddButton styleable holds the type. Reading it here only stores btnType
        // and does not call setButtonType, so an XML-declared button keeps the label from its
        // layout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddButton);
        if (typedArray.hasValue(0)) {
            btnType = typedArray.getInt(0, 0);
        }
        // Recycling returns the TypedArray to the framework; it must come after every read from
        // it.
        typedArray.recycle();
        initView();
    }

    public AddDeviceButton(Context context) {
        this(context, null);
    }

    public AddDeviceButton(Context context, int type) {
        // Chaining through the one-argument constructor inflates the layout first, so btnText
        // exists before setButtonType sets its label.
        this(context);
        setButtonType(type);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up the label again once XML inflation is finished, using the same id createView
        // used.
        btnText = (TextView) findViewById(R.id.btn_add_device);
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        createView();
    }

    private View createView() {
        // With this view as root, inflate returns this view itself, so the click listener and
        // layout params below apply to the whole button.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.btn_add_dev, this);
        btnText = (TextView) view.findViewById(R.id.btn_add_device);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //家庭权限检测
                if (!FamilyManager.isFamilyHead()
                        && !(btnType == 2 && ComponentLocator.getDeviceSceneManager().hasManagedZone())) {
                    // Reached when the user is not family head, except that type 2 passes when the
                    // scene manager has a managed zone. Type 2 without a zone gets the scene
                    // permission toast, type 3 gets the not-header toast, and every other type
                    // gets the device deny toast.
                    if (btnType == 2 && !ComponentLocator.getDeviceSceneManager().hasManagedZone()) {
                        Toast.makeText(getContext(), R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
                    } else if (btnType == 3) {
                        Toast.makeText(getContext(), R.string.add_scene_not_header, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.add_device_deny_tip, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Types 0 and 1 both open the manual add list, and type 0 also logs a usage event.
                // Unknown types fall through with no action.
                switch (btnType) {
                    case 0:
                        onAddDeviceClick();
                        break;
                    case 1:
                        openDeviceAdd();
                        break;
                    case 2:
                        addScene();
                        break;
                    case 3:
                        openGroupManage();
                        break;
                    case 4:
                        bindRoomDevice();
                        break;
                }
            }
        });
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Margins are converted from dp through ScreenMetrics, giving 53 dp above and 46 dp below
        // the button.
        lp.bottomMargin = ScreenMetrics.dpToPxScaled(46.0F);
        lp.topMargin = ScreenMetrics.dpToPxScaled(53.0F);
        view.setLayoutParams(lp);
        return view;
    }

    private void openGroupManage() {
        Intent intent = new Intent(getContext(), GroupListManageActivity.class);
        getContext().startActivity(intent);
    }

    private void bindRoomDevice() {

    }

    private void onAddDeviceClick() {
        // The usage event is sent before navigating, so it is recorded even if the list screen
        // fails to open.
        UsageLogger.uploadBehaviorEvent("shebei-tianjia", "shebei-tianjia-sby", "shebei-tianjia-sby", 1, null);
        //添加设备，直接进入
        ActivityLauncher.openManualAddDeviceList(getContext());

    }

    private void openDeviceAdd() {
        //打开手动添加列表页面
        ActivityLauncher.openManualAddDeviceList(getContext());
    }

    private void addScene() {
        // When the scene manager refuses another scene, the user gets the too-many toast and the
        // editor is not opened.
        if (SceneManager.getInstance().canAddScene()) {
            ActivityLauncher.openOnekeyAdvancedEdit(getContext(), false);
        } else {
            Toast.makeText(getContext(), R.string.add_scene_toolong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置中间的文字
     *
     * @param resId 资源的id
     */
    public void setBtnText(int resId) {
        // btnText is set during construction, so these setters work only after a constructor has
        // run.
        btnText.setText(resId);
    }

    public void setBtnText(String text) {
        btnText.setText(text);
    }


    /**
     * Stores the type and sets the matching label. Type 3 also strips the label's compound
     * drawables. No other type restores them, so switching from 3 to another type keeps the label
     * without drawables.
     */
    public void setButtonType(int type) {
        btnType = type;
        switch (btnType) {
            case 0:
                setBtnText(R.string.add_dev_btn_text);
                break;
            case 1:
                setBtnText(R.string.add_dev_monitor_btn_text);
                break;
            case 2:
                setBtnText(R.string.onekey_add_btn_text);
                break;
            case 3:
                btnText.setCompoundDrawables(null, null, null, null);
                setBtnText(R.string.zone_add_btn_text);
                break;
            case 4:
                setBtnText(R.string.room_detail_dev_bind);
                break;
        }
    }
}
