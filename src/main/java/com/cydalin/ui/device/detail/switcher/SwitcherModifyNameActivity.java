/*
 * Lets the user rename a switch device and each of its channels, then sends both in one
 * SetSwitcherInfoReq. initData looks up the device by the "deviceId" intent extra and closes the
 * screen unless it is a SwitcherDevice. Otherwise it fills the name field and builds one
 * ChannelName row per channel. Each row's TextWatcher writes edits back into that row's
 * ChannelName, so saveName reads the current text from the adapter's list rather than from the
 * views. After a successful response the new name goes to DeviceCenter and the screen closes.
 */
package com.cydalin.ui.device.detail.switcher;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.switcher2.ChannelSet;
import com.cydalin.spotmau.dev.switcher2.SetSwitcherInfoReq;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.ClearableEditText;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class SwitcherModifyNameActivity extends BaseSpotmauActivity {
    private static final String TAG = "SwitcherModifyNameActivity";

    private CustomTitlebar titlebar;
    private ClearableEditText nameEdit;
    private RecyclerView channelList;

    private NameAdapter adapter;
    private SwitcherDevice device;

    @Override
    public int getLayoutId() {
        return R.layout.activity_switcher_modify_name;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void initData() {
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceBase object = DeviceCenter.getInstance().getDevice(deviceId);
        // Any object that is not a SwitcherDevice leaves device null and is handled as a missing
        // device.
        if (object != null && object instanceof SwitcherDevice) {
            device = (SwitcherDevice) object;
        }
        if (device == null) {
            // 设备不存在或数据异常
            ToastUtils.showShort(this, R.string.device_offline_cant_modify_name);
            // The return after finish keeps the rest of initData, which dereferences device, from
            // running.
            finish();
            return;
        }
        titlebar = (CustomTitlebar) findViewById(R.id.tb_titlebar);
        titlebar.showTitleAndRight(getString(R.string.titlebar_menu_device_rename), getString(R.string.modify_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveName();
                        break;
                }
            }
        });


        nameEdit = (ClearableEditText) findViewById(R.id.et_device_name);
        // The device name is capped at 10 characters. Channel names are capped at 6 in
        // NameViewHolder.
        nameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        nameEdit.setText(device.name);

        channelList = (RecyclerView) findViewById(R.id.rcv_switcher_name);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        channelList.setLayoutManager(manager);

        List<ChannelName> channelNames = new ArrayList<>();
        if (device != null) {
            // Channels are numbered from 1 and the bound is inclusive: a 3-channel device gets
            // rows ch1, ch2 and ch3. Names are looked up by that key.
            for (int i = 1; i <= device.getChannelNumber(); i++) {
                ChannelName item = new ChannelName();
                item.setChannel("ch" + i);
                item.setName(device.getChannelName(item.getChannel()));
                channelNames.add(item);
            }
        }

        adapter = new NameAdapter(channelNames);
        channelList.setAdapter(adapter);
    }

    private void saveName() {
        showMessage(getString(R.string.global_saving));
        final SetSwitcherInfoReq request = new SetSwitcherInfoReq();
        request.device_id = device.id;

        // Saving is blocked if the device name or any channel name is empty. The loop stops at the
        // first empty channel name.
        boolean saveEnable = true;
        request.name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(request.name)) {
            saveEnable = false;
        }

        request.name_setting = new ChannelSet();
        for (ChannelName item : adapter.getItems()) {
            if (TextUtils.isEmpty(item.getName())) {
                saveEnable = false;
                break;
            } else {
                String channel = item.getChannel();
                // ChannelSet is filled only for ch1 to ch3 here. A row keyed ch4 or higher is left
                // out of the request.
                if (channel.equals("ch1")) {
                    request.name_setting.ch1 = item.getName();
                } else if (channel.equals("ch2")) {
                    request.name_setting.ch2 = item.getName();
                } else if (channel.equals("ch3")) {
                    request.name_setting.ch3 = item.getName();
                }
            }
        }

        if (saveEnable) {
            device.requestUpdateSwitcherInf(request, new ResultCallback() {
                @Override
                public void onResultCallback(int statusCode, Object param) {
                    showLoading();
                    // Success needs status code 200 and param true. The cast unboxes param, so
                    // param must be a non-null Boolean.
                    if (statusCode != 200
                            || !(boolean) param) {
                        // 请求编辑保存错误
                        showError(getString(R.string.device_edit_save_failure));
                    } else {
                        // The new device name is passed to DeviceCenter.bindDevice before the
                        // screen closes.
                        DeviceCenter.getInstance().bindDevice(device, request.name);
                        showError(getString(R.string.device_edit_save_success));
                        finish();
                    }
                }
            });
        } else {
            // Validation failed, so no request is sent and only the warning is shown.
            showError(getString(R.string.switch_name_is_empty_warn));
            showLoading();
        }
    }

    /**
     * Pairs a channel key such as "ch1" with its editable name. The row's TextWatcher updates name
     * as the user types.
     */
    private class ChannelName {
        String channel;
        String name;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * watcher keeps the listener currently attached to this holder's field, so the next bind can
     * remove it.
     */
    private class NameViewHolder extends RecyclerView.ViewHolder {
        ClearableEditText nameEdit;
        View divider;
        TextWatcher watcher;

        public NameViewHolder(View itemView) {
            super(itemView);
            nameEdit = (ClearableEditText) itemView.findViewById(R.id.et_modify_name);
            nameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            divider = itemView.findViewById(R.id.v_line);
        }
    }

    private class NameAdapter extends RecyclerView.Adapter {
        List<ChannelName> items;

        public NameAdapter(List<ChannelName> items) {
            this.items = items;
        }

        /**
         * onCreateViewHolder and onBindViewHolder delegate to these typed helpers.
         */
        public SwitcherModifyNameActivity.NameViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SwitcherModifyNameActivity.this).inflate(R.layout.item_switcher_modify_name, parent, false);
            return new SwitcherModifyNameActivity.NameViewHolder(view);
        }

        public void bindItem(SwitcherModifyNameActivity.NameViewHolder holder, final int position) {
            // The old watcher captured the previous row's position. Left attached, the setText
            // below would copy this row's name into that row, and watchers would pile up on reused
            // holders.
            if (holder.watcher != null) {
                holder.nameEdit.getEditText().removeTextChangedListener(holder.watcher);
            }
            holder.nameEdit.setText(items.get(position).getName());
            // The last row hides its divider. For 3 rows, position 2 gets INVISIBLE.
            holder.divider.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);

            // position is fixed at bind time, so edits always go to the row this holder was bound
            // for.
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    items.get(position).setName(s.toString());
                }
            };
            holder.nameEdit.getEditText().addTextChangedListener(holder.watcher);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns the adapter's own list, so saveName sees the text the watchers wrote.
         */
        public List<ChannelName> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((NameViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }
    }
}
