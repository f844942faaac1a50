/*
 * Base fragment for a single-choice settings list about a BaseIPC device, hosted by
 * SettingSelectActviity. In onCreate it resolves the device from the "deviceId" argument and
 * closes the host when that fails. Subclasses supply titles, optional descriptions and the
 * selected index, which SelectAdapter renders with a mark on the selected row, and they receive
 * row taps through onItemSelected. saveSettings sends attribute changes to the device, stores
 * local data on success and closes the host either way.
 */
package com.cydalin.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

public abstract class BaseSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener, CustomTitlebar.ButtonClickListener {

    private CustomTitlebar titleBar;
    private ListView listView;
    protected LinearLayout contentLayout;
    private SelectAdapter adapter;
    /**
     * Host activity, cast from getContext in onAttach; attaching to any other activity type throws
     * ClassCastException.
     */
    public SettingSelectActviity activity;
    /**
     * Stays null unless the looked-up device is a BaseIPC.
     */
    private BaseIPC device;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SettingSelectActviity) getContext();
    }

    /**
     * Both onAttach overloads set the same field from getContext.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SettingSelectActviity) getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevice();
        // A missing argument bundle, an empty id, an unknown id or a non-BaseIPC device all end
        // here and close the host.
        if (device == null) {
            Toast.makeText(activity, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void initViews(View view) {
        titleBar = (CustomTitlebar) view.findViewById(R.id.tb_select_titlebar);
        listView = (ListView) view.findViewById(R.id.lv_setting_select_info);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_setting_select_contain);

        //设置listener
        titleBar.setButtonOnClickCallback(this);
        listView.setOnItemClickListener(this);

        //设置值
        titleBar.setTitleText(getTitleText());

        // The adapter reads the subclass arrays on every call, so later changes show after
        // notifyDataSetChanged.
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    public void loadDevice() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        String deviceId = bundle.getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        Logs.debug("BaseSelectFragment", "device:" + device);
        if (device instanceof BaseIPC) {
            this.device = (BaseIPC) device;
        }
    }


    public BaseIPC getDevice() {
        return device;
    }


    public IpcSetting getConfigBean() {
        // Local data is read only when extraInfo is null; after that the device's extraInfo is
        // returned as it stands.
        if (device.extraInfo == null)
            device.readLocalData();

        return device.extraInfo;
    }

    public int getAttrInt(String attrName) {
        Integer val = device.getAttrIntValue(attrName);
        if (val != null) {
            return val;
        }
        // Returns -1 when the device has no integer value for the name.
        return -1;
    }

    protected void saveSettings(List<Attribute> attrs, ResultCallback<Boolean> callback) {
        // showLoading is called as soon as the reply arrives, whatever its status.
        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
        getDevice().reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean success) {
                activity.showLoading();
                Logs.debug("BaseSelectFragment", "onResultCallback: status=" + status);

                // Only status 200 counts as success: the caller's callback runs only then, before
                // local data is saved. Any other status gets just the failure toast, and the host
                // is finished in both cases.
                if (status == 200) {
                    if (callback != null) {
                        callback.onResultCallback(status, success);
                    }
                    getDevice().saveLocalData();
                    Toast.makeText(activity, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
                }
                activity.finish();
            }
        });
    }


    public boolean checkOnline() {
        if (!isDeviceOnline()) {
            Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    private boolean isDeviceOnline() {
        // A device that never resolved counts as offline.
        if (device != null && device.isRemoteConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onButtonClick(CustomTitlebar.ButtonType btnType, View v) {
        switch (btnType) {
            // Only the left image button is handled; it closes the host activity.
            case LeftimgBtn:
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(position);
    }

    public abstract void onItemSelected(int position);

    public abstract String getTitleText();

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The row count comes from this array; null gives an empty list.
     */
    public abstract String[] getItemTitles();

    /**
     * May be null; when non-null it is indexed by row position, so it must be at least as long as
     * the titles.
     */
    public abstract String[] getItemDescs();

    /**
     * Row whose check mark is shown; a value outside the row range marks none.
     */
    public abstract int getSelectedIndex();

    /**
     * Child views of one row, stored as that row's tag.
     */
    class ViewHolder {
        private TextView titleView;
        private TextView infoView;
        private ImageView hintView;
        private View lineMargin;
        private View lineNoMargin;
    }


    class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (getItemTitles() == null) {
                return 0;
            }
            return getItemTitles().length;
        }

        @Override
        public Object getItem(int position) {
            if (getItemTitles() == null) {
                return null;
            }
            return getItemTitles()[position];
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (getItemTitles() == null && getItemTitles().length == 0) {
                return null;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_setting_setting_data, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_select_data);
                viewHolder.infoView = (TextView) convertView.findViewById(R.id.tv_select_info);
                viewHolder.hintView = (ImageView) convertView.findViewById(R.id.iv_select_hint);
                viewHolder.lineNoMargin = convertView.findViewById(R.id.view_line_no_margin);
                viewHolder.lineMargin = convertView.findViewById(R.id.view_line_margin);
                convertView.setTag(viewHolder);
            } else {
                // Recycled rows reuse their holder instead of looking the views up again.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (getItemTitles() != null) {
                viewHolder.titleView.setText(getItemTitles()[position]);
            }
            // The description line is hidden when there is no array or the entry is empty.
            if (getItemDescs() == null || TextUtils.isEmpty(getItemDescs()[position])) {
                viewHolder.infoView.setVisibility(View.GONE);
            } else {
                viewHolder.infoView.setText(getItemDescs()[position]);
                viewHolder.infoView.setVisibility(View.VISIBLE);
            }
            // The last row shows lineNoMargin and the others show lineMargin; with three titles,
            // rows 0 and 1 show lineMargin and row 2 shows lineNoMargin.
            if (getItemTitles() != null && getItemTitles().length - 1 == position) {
                viewHolder.lineMargin.setVisibility(View.GONE);
                viewHolder.lineNoMargin.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lineMargin.setVisibility(View.VISIBLE);
                viewHolder.lineNoMargin.setVisibility(View.GONE);
            }

            // Reset to hidden first because a recycled row may have been the selected one; with
            // getSelectedIndex 1, only row 1 ends up visible.
            viewHolder.hintView.setVisibility(View.GONE);
            if (getSelectedIndex() == position) {
                viewHolder.hintView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
