/*
 * Builds an expandable list for one device in which each group is a channel, a night light or the
 * whole device, and each child is an operation for that group. When the adapter is built, the
 * device category decides which groups exist and which operation-name array every group shares. It
 * also reads each group's starting selection from the instructions the current scene already holds
 * for the device. The user taps a child to toggle it through toggleOperation, and a try button
 * sends that command straight to the device. saveInstructions then turns the selections into
 * Instruction objects and writes them back to the scene held by SceneManager.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.dev.led.LedLightDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class OnekeyOperationAdapter extends BaseExpandableListAdapter {

    /**
     * One entry per group, so group position i is items.get(i). An item's status holds the
     * selected operation's text, or "" when nothing is selected.
     */
    private ArrayList<ChannelItem> items = new ArrayList<>();

    /**
     * Every group shares this array, and getChildrenCount returns its length. It stays empty, so
     * no children appear, when the device is null or its category is not one of the four the
     * constructor handles.
     */
    private String[] operationNames = new String[0];

    private DeviceBase device;
    private ControlScene scene;
    private Context context;
    private LayoutInflater inflater;
    private ProgressDialogHelper toaster;

    /**
     * All try buttons share this callback. A result of 200 shows the success toast, and any other
     * code shows the error toast.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResultCallback(int result, Object object) {
            handleResult(result, (Boolean)object);
        }

        private void handleResult(int result, Boolean object) {

            if (result == 200) {
                toaster.showToast(R.string.run_succ);
            } else {
                toaster.showToast(R.string.run_err);
            }
        }
    };

    private ExpandableListView listView;

    /**
     * The context is cast to BaseSpotmauActivity, so it must be one. The scene is read once here,
     * and saveInstructions later changes and stores that same object. Outlet, sensor and LED
     * groups are built before this returns. Switch groups arrive later, in a callback.
     */
    public OnekeyOperationAdapter(Context context, ExpandableListView listView, String id) {
        this.context = context;
        this.listView = listView;
        this.toaster = new ProgressDialogHelper((BaseSpotmauActivity)context);
        this.inflater = LayoutInflater.from(context);
        this.device = DeviceCenter.getInstance().getDevice(id);
        this.scene = SceneManager.getInstance().getCurrentScene();
        // With no device found, items and operationNames stay empty, so the list shows nothing.
        if(device != null) {
            switch (device.category) {
                case Switcher:
                    loadSwitchChannels();
                    break;
                case Outlet:
                    loadOutletChannels();
                    break;
                case SensorInfrared:
                case SensorDoorContact:
                    // getInfraredStatus also sets operationNames as a side effect, which the child
                    // views depend on.
                    String status = getInfraredStatus();
                    items.add(new ChannelItem(device.id, device.name, status));
                    break;
                case LedLight:
                    items.add(new ChannelItem(device.id, device.name, getLedStatus()));
                    break;
            }

        }
    }

    /**
     * Picks the white-light or the normal operation array from the device's flag. It then returns
     * the status text for the device's first scene instruction, or "" when there is no scene or no
     * instruction.
     */
    private String getLedStatus() {
        LedLightDevice ledLightDevice = (LedLightDevice)device;
        if(ledLightDevice.isWhiteLight()){
            operationNames = context.getResources().getStringArray(R.array.onkey_trigger_ledlight_operation_white);
        }else{
            operationNames = context.getResources().getStringArray(R.array.onkey_trigger_ledlight_operation);
        }

        if(scene != null){
            List<Instruction> list = scene.getInstructionsBy(device.id);
            for (Instruction instruction:list) {
                // The return inside the loop means only the first instruction for the device is
                // looked at.
                SceneExecute.LedExecute execute = SceneExecute.LedExecute.getLedExecute(instruction.action, instruction.payload);
                return execute.statusText;
            }
        }
        return "";
    }

    /**
     * Builds the outlet groups synchronously. Product 2403 counts only the regular channels. Other
     * outlets add the USB channels too, so 2 USB plus 3 regular gives 5 groups.
     */
    private void loadOutletChannels()  {
        operationNames = context.getResources().getStringArray(R.array.onkey_trigger_outlet_operation);
        final OutletDevice outletDevice = (OutletDevice)device;
        int chanelCount = 0;
        if (2403 == outletDevice.productId) {
            chanelCount = outletDevice.getChannelNumber();
        } else {
            chanelCount = outletDevice.getUsbChannelNumber() + outletDevice.getChannelNumber();
        }

        // Counts down, so the groups run ch5, ch4 … ch1, unlike the switch list, which counts up.
        for (int i = chanelCount; i > 0; i--) {
            String key = "ch" + i;
            String label = outletDevice.getChannelName(key);
            String status = getOutletStatus(key);
            items.add(new ChannelItem(key, label, status));
        }
        // The night-light item uses the key "light" and looks up its status by a payload
        // containing "{}" rather than a channel key.
        if (outletDevice.isHasNightLight()) {
            //夜灯单独一个
            items.add(new ChannelItem("light", ResourceUtil.getString(R.string.onekey_opreate_common_lightname),
                    getOutletStatus("{}")));
        }
    }
    /**
     * Returns the status text of the first instruction for this device whose payload text contains
     * the key and whose action maps to an OutletExecute. It returns "" when there is no scene, no
     * instruction list or no match.
     */
    private String getOutletStatus(String key){
        if (scene != null) {
            List<Instruction> instructionList = scene.getInstructionsBy(device.id);
            if (instructionList == null) {
                return "";
            }
            for (Instruction instruction : instructionList) {
                if (!instruction.payload.contains(key)) {
                    continue;
                }
                SceneExecute.OutletExecute outletExecute = SceneExecute.OutletExecute.getExecute(instruction.action);
                if(outletExecute != null){
                    return outletExecute.statusText;
                }
            }
        }
        return "";
    }

    /**
     * Shows a progress dialog and asks the device for its extended data. The groups are built only
     * inside the callback, so the list stays empty until the reply comes.
     */
    public void loadSwitchChannels()  {
        final SwitcherDevice switcher = (SwitcherDevice)device;
        // A null device casts to null, so this guard stops the calls below.
        if (switcher == null) {
            return;
        }
        operationNames = context.getResources().getStringArray(R.array.onkey_trigger_switch_operation);
        toaster.show("正在获取" + device.name + "的操作");
        switcher.reqExtendData(new ResultCallback() {
            @Override
            public void onResultCallback(int result, Object object)  {
                handleExtendData(result, (DeviceMarker)object);
            }

            private void handleExtendData(int result, DeviceMarker object)  {
                toaster.cancel();
                // The channels are built whatever result code the request returns, using the
                // channel count and names the switcher reports.
                for (int i = 1; i <= switcher.getChannelNumber(); i++) {
                    String key = "ch" + i;
                    String label = switcher.getChannelName(key);
                    String status = getSwitchStatus(key);
                    items.add(new ChannelItem(key, label, status));
                }
                if (switcher.isHasNightLight()) {
                    //夜灯单独一个
                    items.add(new ChannelItem("light", ResourceUtil.getString(R.string.onekey_opreate_common_lightname),
                            getSwitchStatus("{}")));
                }
                // The list is already bound, so it must be told about the new groups. Re-expanding
                // is needed because new groups show collapsed.
                notifyDataSetChanged();
                expandAll();
            }
        });
    }

    /**
     * Does the same search as getOutletStatus, but maps each action through SwitchExecute.
     */
    private String getSwitchStatus(String key){
        if (scene != null) {
            List<Instruction> instructionList = scene.getInstructionsBy(device.id);
            if (instructionList == null) {
                return "";
            }
            for (Instruction instruction : instructionList) {
                if (!instruction.payload.contains(key)) {
                    continue;
                }
                SceneExecute.SwitchExecute switchExecute = SceneExecute.SwitchExecute.getExecute(instruction.action);
                if(switchExecute != null){
                    return switchExecute.statusText;
                }
            }
        }
        return "";
    }

    /**
     * Expands every group, but only once the list view has an adapter. It is called after each
     * data change so the children stay visible.
     */
    public void expandAll(){
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter != null){
            int count = getGroupCount();
            for(int i = 0; i < count; i++){
                listView.expandGroup(i);
            }
        }
    }


    /**
     * Sets the defense operation array. It returns the status text of the first instruction for
     * this device in the scene, or "" when there is no scene.
     */
    public String getInfraredStatus(){
        operationNames = context.getResources().getStringArray(R.array.onkey_trigger_defense_operation);
        if(scene != null){
            List<Instruction> list = scene.getInstructionsBy(device.id);
            for (Instruction instruction:list) {
                SceneExecute.InfraredExecute execute = SceneExecute.InfraredExecute.getExecuteByAction(instruction.action);
                return execute.statusText;
            }
        }
        return "";
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Object getGroup(int i) {
        return getItem(i);
    }

    /**
     * Every group has the same number of children, whatever the channel.
     */
    @Override
    public int getChildrenCount(int i) {
        return operationNames.length;
    }

    @Override
    public Object getChild(int i, int j) {
        return getOperationName(i, j);
    }

    /**
     * Ids are just positions. hasStableIds reports true even though they are positional.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int j) {
        return j;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public ChannelItem getItem(int i) {
        return items.get(i);
    }

    /**
     * channelIndex is ignored, because all groups share one name array.
     */
    public String getOperationName(int channelIndex, int operationIndex) {
        return operationNames[operationIndex];
    }

    /**
     * Keeps at most one selection per item. Choosing the selected operation again clears it to "",
     * and choosing another replaces it. For example, tapping "open" twice leaves no instruction
     * for that channel.
     */
    public void toggleOperation(int channelIndex, int operationIndex) {
        ChannelItem item = getItem(channelIndex);
        String status = "";
        // The night light stores the common open or close string, with position 0 as open and any
        // other position as close, instead of the array entry. getChildView compares against the
        // same string.
        if(item.key.equals("light")){  //夜灯的特殊处理
            if(operationIndex == 0){
                status = ResourceUtil.getString(R.string.onekey_opreate_common_open);
            }else {
                status = ResourceUtil.getString(R.string.onekey_opreate_common_close);
            }
        }else {
            status = getOperationName(channelIndex, operationIndex);
        }
        if (item.status.equals(status)) {
            item.status = "";
        } else {
            item.status = status;
        }
        notifyDataSetChanged();
        expandAll();
    }

    /**
     * Does nothing without a scene. A non-empty result replaces the device's instructions in the
     * scene. An empty result removes instructions the scene already holds for the device. The
     * scene is stored back only when one of these changed it.
     */
    public void saveInstructions() {
        if (scene != null) {
            ArrayList<Instruction> instructions = new ArrayList<>();
            if(device != null){
                switch (device.category) {
                    case Switcher:
                        collectSwitchInstructions(instructions);
                        break;
                    case Outlet:
                        collectOutletInstructions(instructions);
                        break;
                    case SensorInfrared:
                    case SensorDoorContact:
                        // The sensor and LED categories build exactly one item in the constructor,
                        // so only items.get(0) is used.
                        Instruction infraredInstruction = buildInfraredInstruction(items.get(0));
                        if(infraredInstruction != null){
                            instructions.add(infraredInstruction);
                        }
                        break;
                    case LedLight:
                        Instruction ledInstruction = buildLedInstruction(items.get(0));
                        if(ledInstruction != null){
                            instructions.add(ledInstruction);
                        }
                        break;
                }
            }
            boolean update = false;
            if (instructions.size() != 0) {
                scene.updateInstructions(device.id, instructions);
                update = true;
            } else if (device != null && scene.getInstructionsBy(device.id) != null) {
                scene.removeInstructionsBy(device.id);
                update = true;
            }
            if (update) {
                SceneManager.getInstance().setCurrentScene(scene);
            }
        }
    }

    /**
     * Maps the stored status text back to an LedExecute. It returns null when the text matches no
     * execute, so no LED instruction is added.
     */
    private Instruction buildLedInstruction(ChannelItem channelItem){
        SceneExecute.LedExecute ledExecute = SceneExecute.LedExecute.getLedExecute(channelItem.status);
        if(ledExecute == null){
            return null;
        }
        Instruction instruction = new Instruction();
        instruction.action = ledExecute.action;
        instruction.payload = ledExecute.getPayload();
        instruction.dev_id = device.id;
        return instruction;
    }

    /**
     * Each light selection becomes its own instruction with a null channel list. Channel
     * selections are merged into at most one open and one close instruction. For example, ch1
     * open, ch2 close and ch3 open give light instructions first, then open [ch1, ch3], then close
     * [ch2]. Items that map to none of the four executes are skipped.
     */
    private void collectSwitchInstructions(List<Instruction> instructions) {
        ArrayList<String> needOpenChannel = new ArrayList<>();
        ArrayList<String> needCloseChannel = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ChannelItem channelItem = items.get(i);
            SceneExecute.SwitchExecute execute = SceneExecute.SwitchExecute.getExecute(channelItem.status, channelItem.key);
            if(execute == SceneExecute.SwitchExecute.OPEN_LIGHT || execute == SceneExecute.SwitchExecute.CLOSE_LIGHT){
                Instruction instruction = buildSwitchInstruction(execute, null);
                instructions.add(instruction);
            }else if(execute == SceneExecute.SwitchExecute.OPEN_CHANEL){
                needOpenChannel.add(channelItem.key);
            }else if(execute == SceneExecute.SwitchExecute.CLOSE_CHANEL){
                needCloseChannel.add(channelItem.key);
            }
        }
        if (!needOpenChannel.isEmpty()) {
            Instruction instruction = buildSwitchInstruction(SceneExecute.SwitchExecute.OPEN_CHANEL,needOpenChannel);
            instructions.add(instruction);
        }
        if (!needCloseChannel.isEmpty()) {
            Instruction instruction = buildSwitchInstruction(SceneExecute.SwitchExecute.CLOSE_CHANEL,needCloseChannel);
            instructions.add(instruction);
        }
    }

    /**
     * Copies the execute's action, builds the payload from the channel list (null for the light),
     * and tags it with this device's id.
     */
    public  Instruction buildSwitchInstruction(SceneExecute.SwitchExecute execute, ArrayList<String> channels){
        Instruction instruction = new Instruction();
        instruction.action = execute.action;
        instruction.payload = execute.getPayload(channels);
        instruction.dev_id = device.id;
        return instruction;
    }

    /**
     * Matches buildSwitchInstruction, but uses OutletExecute for the action and payload.
     */
    public  Instruction buildOutletInstruction(SceneExecute.OutletExecute execute, ArrayList<String> channels){
        Instruction instruction = new Instruction();
        instruction.action = execute.action;
        instruction.payload = execute.getPayload(channels);
        instruction.dev_id = device.id;
        return instruction;
    }

    /**
     * Groups the outlet selections the same way collectSwitchInstructions does: separate light
     * instructions, then one merged open and one merged close.
     */
    private void collectOutletInstructions(List<Instruction> instructions) {
        ArrayList<String> needOpenChannel = new ArrayList<>();
        ArrayList<String> needCloseChannel = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ChannelItem channelItem = items.get(i);
            SceneExecute.OutletExecute execute = SceneExecute.OutletExecute.getExecute(channelItem.status, channelItem.key);
            if(execute == SceneExecute.OutletExecute.OPEN_LIGHT || execute == SceneExecute.OutletExecute.CLOSE_LIGHT){
                Instruction instruction = buildOutletInstruction(execute, null);
                instructions.add(instruction);
            }else if(execute == SceneExecute.OutletExecute.OPEN_CHANEL){
                needOpenChannel.add(channelItem.key);
            }else if(execute == SceneExecute.OutletExecute.CLOSE_CHANEL){
                needCloseChannel.add(channelItem.key);
            }
        }
        if (!needOpenChannel.isEmpty()) {
            Instruction instruction = buildOutletInstruction(SceneExecute.OutletExecute.OPEN_CHANEL,needOpenChannel);
            instructions.add(instruction);
        }
        if (!needCloseChannel.isEmpty()) {
            Instruction instruction = buildOutletInstruction(SceneExecute.OutletExecute.CLOSE_CHANEL,needCloseChannel);
            instructions.add(instruction);
        }
    }
    /**
     * Builds an instruction with the fixed payload "{}" and the action mapped from the item's
     * status text.
     */
    public Instruction buildInfraredInstruction(ChannelItem channelItem){
        Instruction instruction = new Instruction();
        SceneExecute.InfraredExecute infraredExecute = SceneExecute.InfraredExecute.getInfraredExecute(channelItem.status);
        instruction.action = infraredExecute.action;
        instruction.dev_id = device.id;
        instruction.payload = "{}";
        return instruction;
    }

    /**
     * Looks up the title view on every bind, since the holder is created without it. The label
     * shows only for the Switcher, Outlet, IPC and Doorbell categories, and falls back to the key
     * when the label is null or empty. Other categories hide the title.
     */
    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        ChannelItem channelItem = getItem(i);
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_onekeyname_listitem, viewGroup, false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nameText = (TextView) view.findViewById(R.id.tv_onekeyoperationitem_keyName);
        if (device != null) {
            switch (device.category) {
                case Switcher:
                case Outlet:
                case IPC:
                case Doorbell:
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    if (channelItem.label == null || channelItem.label.equals("")) {
                        viewHolder.nameText.setText(channelItem.key);
                    } else {
                        viewHolder.nameText.setText(channelItem.label);
                    }
                    break;
                default:
                    viewHolder.nameText.setVisibility(View.GONE);
                    break;
            }
        }
        return view;
    }

    /**
     * The holder caches the child view's lookups, so a recycled view skips findViewById.
     */
    @Override
    public View getChildView(int i, int j, boolean b, View view, ViewGroup viewGroup) {
        final ChannelItem channelItem = getItem(i);
        String operationName = getOperationName(i, j);
        final ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_onekeyoperation_listitem, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_onekeyoperationitem_operationName);
            viewHolder.iconImage = (ImageView) view.findViewById(R.id.tv_onekeyoperationitem_operationImg);
            viewHolder.tryButton = (TextView) view.findViewById(R.id.btn_try_it);
            viewHolder.divider = view.findViewById(R.id.tv_onekeyoperationitem_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //夜灯开、关功能特殊处理
        String displayText = "";
        // This text is used only for the "light" item, where position 0 means open and anything
        // else means close, matching toggleOperation.
        if(j == 0){
            displayText = ResourceUtil.getString(R.string.onekey_opreate_common_open);
        }else{
            displayText = ResourceUtil.getString(R.string.onekey_opreate_common_close);
        }
        if("light".equals(channelItem.key)){
           viewHolder.nameText.setText(displayText);
        }else {
           viewHolder.nameText.setText(operationName);
        }

        if (device != null) {
            switch (device.category) {
                case Switcher:
                    viewHolder.tryButton.setVisibility(View.VISIBLE);
                    // The listener is set again on each bind because views are reused across
                    // groups. The command is chosen from the shown text and this item's key, and
                    // acts only on this channel or the light.
                    viewHolder.tryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An offline device only shows a toast, and no command is sent.
                            if (!device.isRemoteConnected()) {
                                toaster.showToast(R.string.device_offline);
                                return;
                            }
                            SwitcherDevice switcherDevice = (SwitcherDevice) device;
                            SceneExecute.SwitchExecute execute = SceneExecute.SwitchExecute.getExecute(viewHolder.nameText.getText().toString(), channelItem.key);
                            switch (execute) {
                                case OPEN_LIGHT:
                                case CLOSE_LIGHT:
                                    boolean open = execute == SceneExecute.SwitchExecute.OPEN_LIGHT ? true : false;
                                    switcherDevice.light(open, resultCallback);
                                    break;
                                case OPEN_CHANEL:
                                    switcherDevice.on(new String[]{channelItem.key}, resultCallback);
                                    break;
                                case CLOSE_CHANEL:
                                    switcherDevice.off(new String[]{channelItem.key}, resultCallback);
                                    break;
                            }
                        }
                    });
                    break;
                case Outlet:
                    viewHolder.tryButton.setVisibility(View.VISIBLE);
                    // This mirrors the switch branch, but calls the outlet's channel and light
                    // commands.
                    viewHolder.tryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!device.isRemoteConnected()) {
                                toaster.showToast(R.string.device_offline);
                                return;
                            }
                            OutletDevice outletDevice = (OutletDevice) device;
                            SceneExecute.OutletExecute execute = SceneExecute.OutletExecute.getExecute(viewHolder.nameText.getText().toString(), channelItem.key);
                            switch (execute) {
                                case OPEN_CHANEL:
                                    outletDevice.openTheOutlet(new String[]{channelItem.key}, resultCallback);
                                    break;
                                case CLOSE_CHANEL:
                                    outletDevice.closeTheOutlet(new String[]{channelItem.key}, resultCallback);
                                    break;
                                case OPEN_LIGHT:
                                    outletDevice.openTheOutletLigth(resultCallback);
                                    break;
                                case CLOSE_LIGHT:
                                    outletDevice.closeTheOutletLigth(resultCallback);
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
        // Shows the check mark when the stored status equals this child's text. For the light item
        // it compares the open or close string that toggleOperation stored.
        if (channelItem.status.equals(operationName) || ("light".equals(channelItem.key) && channelItem.status.equals(displayText))) {
            viewHolder.iconImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconImage.setVisibility(View.INVISIBLE);
        }
        // Hides the divider under the last child of each group.
        if (j == getChildrenCount(i) - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int j) {
        return true;
    }

    /**
     * key is "chN", "light" or the device id. label is the display name. status is the selected
     * operation text, or "" for none.
     */
    static class ChannelItem {
        ChannelItem() {
        }

        ChannelItem(String key, String label, String status) {
            this.key = key;
            this.label = label;
            this.status = status;
        }

        String key, label, status;
    }

    /**
     * Group and child rows share this holder. Group rows fill only nameText.
     */
    static class ViewHolder {
        TextView nameText;
        ImageView iconImage;
        TextView tryButton;
        View divider;
    }

}
