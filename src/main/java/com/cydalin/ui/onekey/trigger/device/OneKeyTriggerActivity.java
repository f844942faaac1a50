/*
 * Edits one trigger condition of the current one-key scene for a single device. loadTrigger runs
 * from onCreate and either builds a fresh IntelligentBean for the device id in the intent (adding)
 * or clones the scene's trigger at the given indexes (editing). It then shows the fragment for the
 * device's category, holding that same bean. When the finish button is pressed, onConfirm drops
 * zero-valued security conditions and saves the bean into the scene through saveTrigger. If no
 * conditions remain, it closes instead, and when editing it returns a result asking the caller to
 * delete the trigger.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.onekey.trigger.device.doorbell.DoorBellFragment;
import com.cydalin.ui.view.CustomTitlebar;

//*  一键触发界面  *
public class OneKeyTriggerActivity extends BaseSpotmauActivity {
    private DeviceBase device;

    /**
     * 衍生设备名称
     */
    private String deviceName;


    /**
     * The bean handed to the fragment; onConfirm later reads and saves this same object.
     */
    private IntelligentBean trigger;
    private Fragment fragment;


    private int categoryId;    //设备类型

    /*触发条件索引 */
    private int triggerRoot = -1;
    private int triggerChild = -1;
    /**
     * 0 编辑已有触发、1 添加触发、2 添加第二组触发
     */
    private int addType = 0;

    private CustomTitlebar titleBar;    //工具栏  名称  右侧完成，左侧返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTrigger();
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_onekey_trigger);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        onConfirm();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadTrigger() {

        Intent intent = this.getIntent();
        triggerRoot = getIntent().getIntExtra("trigger_root", -1);
        triggerChild = getIntent().getIntExtra("trigger_child", -1);
        addType = getIntent().getIntExtra("trigger_add_type", 0);
        deviceName = getIntent().getStringExtra("extend_name");
        // Any non-zero add type creates an empty trigger for the device in the intent; only type 0
        // looks up an existing trigger by triggerRoot and triggerChild.
        if (addType != 0) {
            String deviceId = intent.getStringExtra("device_id");
            device = DeviceCenter.getInstance().getDevice(deviceId);
            categoryId = device.category.id;
            trigger = new IntelligentBean(deviceId);
        } else {
            IntelligentBean bean = SceneManager.getInstance().getCurrentScene().getTrigger(triggerRoot, triggerChild);
            // The stored trigger is cloned rather than handed over directly; if the lookup or the
            // clone throws, device stays null and no fragment is shown.
            try {
                trigger = bean.clone();
                String deviceId = trigger.dev_id;
                device = DeviceCenter.getInstance().getDevice(deviceId);
                categoryId = device.category.id;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Without a device the title is left blank and no fragment is attached.
        if (device != null) {
            titleBar.showTitleAndRight(device.name, ResourceUtil.getString(R.string.str_gobal_finish));
            showTriggerFragment(categoryId);
        } else {
            titleBar.showTitleAndRight("", ResourceUtil.getString(R.string.str_gobal_finish));
        }
    }

    /**
     * Picks the fragment by device category and puts it in the container; a category not listed
     * shows an error toast and attaches nothing.
     */
    private void showTriggerFragment(int categoryId) {
        switch (CategoryType.valueOf(categoryId)) {
            case Switcher:
            case Outlet:
            case SensorDoorContact:
            case SensorInfrared:
            case IPC:
            case LedLight:
            case SmartDoor:
                fragment = TriggerListFragment.newInstance(trigger);
                break;
            case Doorbell:
            case DoorbellYW:
                fragment = DoorBellFragment.newInstance(trigger);
                break;
            case DoorLock:  //门锁
            case DoorLockYW:
                fragment = LockTriggerFragment.newInstance(trigger);
                break;
            case Curtain:
                fragment = OneKeyCurtainFragment.newInstanceByBean(trigger);
                break;
            case GasSensor:
            case WaterSensor:
            case SmokeSensor:
                fragment = SensorTriggerFragment.newInstance(trigger);
                break;
            case MDB:
                fragment = MdbTriggerFragment.newInstance(trigger);
                break;
            case SensorTemperHumidity:
                fragment = TemperHumidFragment.newInstance(trigger, deviceName);
                break;
            default:
                Toast.makeText(this, R.string.str_global_apperr, Toast.LENGTH_SHORT).show();
                return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_contain_trigger, fragment).commit();
    }

    private void onConfirm() {
        // With no conditions there is nothing to save. Editing (type 0) returns RESULT_OK with
        // isDel so the caller can remove the trigger at these indexes, while adding simply closes.
        if (trigger.getCndList() == null || trigger.getCndList().isEmpty()) {
            if (addType == 0) {
                Intent intent = new Intent(this, OnekeyEditActivity.class);
                intent.putExtra("trigger_root", triggerRoot);
                intent.putExtra("trigger_child", triggerChild);
                intent.putExtra("isDel", true);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            return;
        }
        // If removing zero security conditions empties the list, the second call takes the empty
        // branch above and ends without saving. Example: a trigger whose only condition is
        // security=0 closes as if nothing had been set.
        removeZeroSecurityConditions();
        if (trigger.getCndList().isEmpty()) {
            onConfirm();
            return;
        }
        saveAndFinish();
    }

    /**
     * 移除值为0的安防条件
     */
    private void removeZeroSecurityConditions() {
        // Walks backwards so removing index i does not shift entries not yet visited.
        for (int i = trigger.getCndList().size() - 1; i >= 0; i--) {
            CndBean cndBean = trigger.getCndList().get(i);
            if (cndBean.key.equals("security")) {
                // The value is read through its string form as a Double, so both 0 and "0.0" count
                // as zero; "1" gives 1 and the condition stays.
                Number val = Double.valueOf(String.valueOf(cndBean.val));
                if (val.intValue() == 0) {
                    trigger.getCndList().remove(i);
                }
            }
        }
    }


    private void saveTrigger() {
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        if (scene != null) {
            // Every saved trigger takes the scene's current association: WITH when the scene uses
            // AND, otherwise OR.
            int associate = scene.isAndAssociate() ? IntelligentBean.WITH : IntelligentBean.OR;
            trigger.asso = associate;
            // Type 1 adds a first-level trigger at triggerRoot, type 2 adds one under triggerRoot
            // and triggerChild, and any other type overwrites the trigger at those indexes.
            if (addType == 1) {
                scene.addFirstTrigger(triggerRoot, trigger);}
            else  if (addType == 2){
                scene.addSecondTrigger(triggerRoot, triggerChild, trigger);
            } else {
                scene.setTrigger(triggerRoot, triggerChild, trigger);
            }
            scene.updateSceneMode();
        }
        // The activity closes even when there is no current scene and nothing was saved.
        finish();
    }

    /**
     * 保存触发条件并退出*
     */
    private void saveAndFinish() {
        saveTrigger();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the shown fragment so the requests it started get their
        // answers.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_trigger;
    }
    @Override   //没有presenter
    public BasePresenter getPresenter() {
        return null;
    }

}
