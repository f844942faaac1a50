/*
 * Lets the user set how far a curtain should close as one step of the scene being edited. The
 * curtain is looked up through the "device_id" intent extra, and a missing intent or a device that
 * is not a Curtain ends the screen at once. The closing percentage is read from an embedded
 * fragment. Finish writes it into the current scene and then closes the screen, while the left
 * button closes without saving.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CloseReqPayload;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.trigger.device.OneKeyCurtainFragment;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class OnekeyAddCurtainActivity extends BaseSpotmauActivity {

    private CustomTitlebar titleBar;
    private Curtain curtain;
    /**
     * Created or recovered in showFragment; saveCloseInstruction reads the closing percentage from
     * it, so it must be set before Finish is pressed.
     */
    private OneKeyCurtainFragment deviceFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_oneket_add_curtain;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_addcutrain_titlebar);
        titleBar.showTitleAndRight("", ResourceUtil.getString(R.string.str_gobal_finish));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                // The left button leaves the scene untouched; the right one saves first and then
                // finishes even when no scene was current and nothing was saved.
                if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (type == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveCloseInstruction();
                    finish();
                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleBar must already be assigned by initData when this runs, since showTitle writes the
        // curtain name into it.
        loadCurtain();
    }

    private void loadCurtain() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String deviceId = intent.getStringExtra("device_id");
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        if (deviceBase == null || !(deviceBase instanceof Curtain)) {
            finish();
            return;
        }

        curtain = (Curtain) deviceBase;

        showTitle();

        showFragment();
    }

    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After the activity is recreated the fragment manager may already hold the fragment in
        // this container; reusing it avoids stacking a second copy.
        if (deviceFragment == null && fm.findFragmentById(R.id.fragment_onekey_addcurtain) instanceof OneKeyCurtainFragment) {
            deviceFragment = (OneKeyCurtainFragment) fm.findFragmentById(R.id.fragment_onekey_addcurtain);
        }
        if (deviceFragment == null) {
            deviceFragment = OneKeyCurtainFragment.newInstanceByDeviceId(curtain.id);
        }

        // A fragment that is already added is only shown, because adding it again would throw.
        if (deviceFragment.isAdded()) {
            ft.show(deviceFragment);
        } else {
            ft.add(R.id.fragment_onekey_addcurtain, deviceFragment);
        }
        ft.commit();
    }

    private void showTitle() {
        titleBar.setTitleTxt(curtain.name);
    }

    private void saveCloseInstruction(){
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        if (scene != null){
            // A null list from the scene is treated as empty, so the new closing instruction
            // becomes the only one stored for this curtain.
            List<Instruction> instructions = scene.getInstructionsBy(curtain.id);
            if ( instructions == null ){
                instructions =  new ArrayList<>() ;
            }

            // Update an existing closing instruction if there is one
            if ( !instructions.isEmpty() ){
                boolean find = false;
                for (Instruction instruction : instructions){
                    if (instruction == null){
                        continue;
                    }
                    // The action is compared with its leading slash, in the same form used when a
                    // new instruction is built below. Only the first matching instruction is
                    // changed.
                    if (("/"+ CoapPath.REQ_CTRL_CLOSING.getPath()).equals(instruction.action)){
                        instruction.payload = new CloseReqPayload(deviceFragment.getCurtainPercent()).toJson();
                        find = true;
                        break;
                    }
                }
                // Hand the edited list back and store the scene again, then stop so that a
                // duplicate closing instruction is not appended.
                if ( find ){
                    scene.updateInstructions(curtain.id,instructions);
                    SceneManager.getInstance().setCurrentScene(scene);
                    return;
                }
            }

            // Reached when the curtain has no closing instruction. The new one is added after any
            // other instructions the curtain already has.
            Instruction instruction = new Instruction();
            instruction.payload = new CloseReqPayload(deviceFragment.getCurtainPercent()).toJson();
            instruction.action = "/"+CoapPath.REQ_CTRL_CLOSING.getPath();
            instruction.dev_id = curtain.id;

            instructions.add(instruction);
            scene.updateInstructions(curtain.id,instructions);
            SceneManager.getInstance().setCurrentScene(scene);
        }
    }
}
