/*
 * Shows the results of a diagnostic check as a vertical list of rows joined by connector lines. A
 * caller feeds results one at a time through addResult, keyed by check name. The online key only
 * fills onlineList and offlineList. A timeout or finish key adds one online summary row if either
 * list holds a device, and sets finished, which the flash row reads. Every other key becomes a row
 * at once, with its value kept in statusMap. getView recycles rows through a view holder and
 * passes each key and its stored value to bindItem, which picks the texts, colors and icons for
 * that key.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CBoxCheckAdapter extends BaseAdapter {

    /**
     * Row keys in arrival order, read by position in getView. Each appended key adds exactly one
     * row, so a key sent twice appears twice.
     */
    protected List<String> items = new ArrayList<>();

    /**
     * Latest value for each key. A repeated key overwrites the earlier value, so both of its rows
     * show the newest result. A null value stores nothing and leaves any earlier entry in place.
     */
    protected ConcurrentHashMap<String, Object> statusMap = new ConcurrentHashMap<>();
    private Context context;

    private LayoutInflater inflater;

    /**
     * Set once a timeout or finish key arrives and never cleared. The flash row shows its success
     * state only after this is true.
     */
    private boolean finished = false;

    /**
     * Keeps the context for resources and for opening the device list from the online row, and
     * caches an inflater for getView.
     */
    public CBoxCheckAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which holds because rows are only ever appended, never
        // removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. The holder caches its six child
        // views in the tag, so later binds skip the lookups.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_cbox_system_check_item, parent, false);
            CheckItemViewHolder holder = new CheckItemViewHolder();
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_cbox_child_avatar);
            holder.topLine = (ImageView) convertView.findViewById(R.id.iv_cbox_child_topline);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_cbox_child_bottomline);
            holder.hintText = (TextView) convertView.findViewById(R.id.tv_cbox_child_msg);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_cbox_child_username);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_cbox_child_devname);
            convertView.setTag(holder);
        }

        CheckItemViewHolder holder = (CheckItemViewHolder) convertView.getTag();
        String key = (String) getItem(position);
        if(key == null){
            return convertView;
        }
        // Connector lines follow the number of rows. A single row shows no lines, the
        // first row hides its top line, and the row at items.size()-1 hides its bottom line.
        if(items.size() == 1){
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        } else if(position == 0){
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else if(position == items.size()-1) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Clears any click listener a recycled row kept from the online summary row. Only that
        // branch of bindItem turns clicking back on, so every other row stays inert.
        holder.detailText.setOnClickListener(null);
        holder.detailText.setClickable(false);
        bindItem(holder, key, statusMap.get(key));
        return convertView;
    }

    /**
     * Per-row cache of the views bindItem writes to, stored as the row view's tag.
     */
    private class CheckItemViewHolder{
        public ImageView statusIcon;
        public ImageView topLine;
        public ImageView bottomLine;
        public TextView hintText;
        public TextView statusText;
        public TextView detailText;
    }

    /**
     * Runs under the adapter's lock, so results from several callers append to items and to the
     * device lists one at a time. notifyDataSetChanged ends every path except the online key,
     * which returns early without changing the row count.
     */
    public synchronized void addResult(String key, Object value){

        // Online state only collects the known devices; the row is added when the check ends
        if(key.equals("onlines")) {
            @SuppressWarnings("unchecked")
            Map<String, List<String>> dataMap = (Map<String, List<String>>) value;
            // Either list may be missing or empty and is then skipped. Repeated calls keep
            // appending, so a code reported twice is counted twice in the summary.
            List<String> offlines = dataMap.get("off");
            List<String> onlines = dataMap.get("on");

            if(offlines != null && !offlines.isEmpty()) {
                for (int i=0; i<offlines.size(); i++) {
                    String devCode = offlines.get(i);
                    // Only codes that DeviceCenter can resolve are kept. For example, off holding
                    // a and b, with only a known, adds one entry to offlineList.
                    if(DeviceCenter.getInstance().getDevice(devCode) != null) {
                        offlineList.add(devCode);
                    }
                }
            }

            if(onlines != null && !onlines.isEmpty()) {
                for (int i=0; i<onlines.size(); i++) {
                    String devCode = onlines.get(i);
                    if(DeviceCenter.getInstance().getDevice(devCode) != null) {
                        onlineList.add(devCode);
                    }
                }
            }
            return;
        }

        // Each end key that arrives while either device list is non-empty adds one summary row.
        // Any value it carries is stored under the online key, which bindItem does not read.
        if(key.equals("timeout")
                || key.equals("finish")) {
            if(!onlineList.isEmpty() || !offlineList.isEmpty()) {
                items.add("onlines");
                if(value != null){
                    statusMap.put("onlines", value);
                }
            }
            finished = true;
        } else {
            // Any other key is one finished check and becomes its own row at once.
            items.add(key);
            if (value != null) {
                statusMap.put(key, value);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Fills one row by key. For dns, innet, server_conn, memory and progress, value is read as an
     * int: 1 selects the success text, color and icon, and anything else selects the failed ones.
     * The online row reads the two device lists instead of its value, and the flash row reads
     * value as a usage number. A key with no branch writes nothing.
     */
    private void bindItem(CheckItemViewHolder holder, String key, Object value) {

        Logs.debug("CBoxDialogFragment", key);

        if(key.equals("dns")) {
            holder.hintText.setText(ResourceUtil.getString(R.string.cbox_check_dns_hint));
            // Example: a value of 1 gives the success text and done icon, while 0 or 2 gives the
            // failed text and deviant icon.
            if((int)value == 1) {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_suc));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_dns_normal));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
            } else {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_failed));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_dns_failed));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            }
        } else if(key.equals("innet")) {
            holder.hintText.setText(ResourceUtil.getString(R.string.cbox_check_innet_hint));
            if((int)value == 1) {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_suc));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_innet_normal));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
            } else {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_failed));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_innet_failed));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            }
        } else if(key.equals("server_conn")) {
            holder.hintText.setText(ResourceUtil.getString(R.string.cbox_check_server_hint));
            if((int)value == 1) {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_suc));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_server_normal));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
            } else {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_failed));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_server_failed));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            }
        } else if(key.equals("memory")) {
            holder.hintText.setText(ResourceUtil.getString(R.string.cbox_check_memory_hint));
            if((int)value == 1) {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_suc));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_memory_normal));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
            } else {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_failed));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_memory_failed));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            }
        } else if(key.equals("progress")) {
            holder.hintText.setText(ResourceUtil.getString(R.string.cbox_check_process_hint));
            if((int)value == 1) {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_suc));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_process_normal));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
            } else {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_failed));
                holder.detailText.setText(ResourceUtil.getString(R.string.cbox_check_process_failed));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            }
        } else if(key.equals("onlines")) {
            holder.hintText.setText(ResourceUtil.getString(R.string.cbox_check_onlines_hint));
            // Turns clicking back on after getView cleared it, since only this row opens the
            // device list.
            holder.detailText.setClickable(true);
            // A single offline device marks the check failed. The detail text embeds the count, so
            // two offline devices show 2 followed by an underlined link text.
            if(offlineList != null && !offlineList.isEmpty()) {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_failed));
                holder.detailText.setText(Html.fromHtml("检测到"+offlineList.size()+"个设备离线,<u>查看列表</u>"));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            } else {
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_suc));
                holder.detailText.setText(Html.fromHtml("在线情况正常,<font color='#000000'><u>查看列表</u></font>"));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
            }
            // Tapping the detail text opens the device list with the adapter's current online and
            // offline lists.
            holder.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openCheckDeviceInfoList(context, onlineList, offlineList);
                }
            });
        } else if(key.equals("flash")) {
            holder.hintText.setText(ResourceUtil.getString(R.string.cbox_check_flash_hint));
            // The usage number is compared against 90. A value of 95 gives the failed state at
            // once. A value of 90 or below gives success only after finished is set, so before
            // then the status text and icon are not set here.
            int storage = (int) value;
            if(storage > 90){
                holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_failed));
                holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            } else {
                if(finished) {
                    holder.statusText.setText(ResourceUtil.getString(R.string.cbox_check_common_suc));
                    holder.statusText.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                    holder.statusIcon.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
                }
            }
            // The detail text shows the number with a percent sign whichever state was chosen.
            holder.detailText.setText(ResourceUtil.formatString(R.string.cbox_check_flash_normal, storage, "%"));
        }
    }

    /**
     * Device codes gathered from online results, filled by addResult and read when binding and
     * tapping the online row. They are never cleared, so the summary covers every online result
     * received.
     */
    private ArrayList<String> onlineList = new ArrayList<>(), offlineList = new ArrayList<>();
}
