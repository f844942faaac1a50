/*
 * Feeds a RecyclerView with one row per scanned device, plus an optional trailing footer row that
 * holds Next and Complete buttons. View type 1 is a device row and type 2 is the footer, which is
 * counted only while showFooter is set and always sits after the last device. Each device row
 * shows the name, signal, power and icon, and then either a notice that the device belongs to
 * another family, or a group button and a rename tap area. The footer is stretched to fill the
 * RecyclerView's height left below the device rows, and its buttons report to a
 * FooterClickListener set by the owner. Owners change the data through setDevices, setFooterState
 * and updateItemAt, and each of these notifies the adapter.
 */
package com.cydalin.ui.device.scan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.bean.ScanDeviceItem;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

public class DeviceScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "c";
    /**
     * When true, getItemCount adds one extra row at the end for the footer.
     */
    private boolean showFooter=false;

    /**
     * A value of 2 shows only the Complete button in the footer; any other value shows only Next.
     */
    private int footerMode=1;
    /**
     * Positions inside the device list are type 1, and the position just past them is type 2 while
     * the footer is on. For example, with 3 devices and the footer shown, the count is 4 and
     * position 3 gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        if ( devices != null && devices.size() > position){
            return 1;
        }else if (showFooter && position==getItemCount() - 1){
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null device list counts as zero rows, so with the footer on the list shows only the
        // footer.
        return (devices==null?0:devices.size()) + (showFooter?1:0);
    }

    /**
     * Used to inflate rows, read strings and launch screens; the rename tap works only when this
     * is a BaseSpotmauActivity.
     */
    private Context context;

    /**
     * May stay null; footer clicks then do nothing.
     */
    private FooterClickListener footerListener;

    /**
     * The caller's list is kept by reference, so its index equals the adapter position for device
     * rows.
     */
    private List<ScanDeviceItem> devices;

    /** footer视图*/
    private View footerView;

    /**
     * Its current height drives computeFooterHeight.
     */
    private RecyclerView recyclerView;

    public DeviceScanAdapter(Context context, List<ScanDeviceItem> devices, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context=context;
        this.devices=devices;
    }

    public void setFooterListener(FooterClickListener footerListener) {
        this.footerListener = footerListener;
    }

    /**
     * Uses a full refresh because showing or hiding the footer changes the row count.
     */
    public void setFooterState(boolean show, int mode){
        showFooter = show;
        footerMode = mode;
        notifyDataSetChanged();
    }

    /**
     * With the footer shown and fewer than 4 devices, everything is rebound, including the footer
     * and its height; otherwise only the given row is. The device list must be non-null here
     * because its size is read.
     */
    public void updateItemAt(int position){
        if ( showFooter && devices.size() < 4){ //显示footer且不足4项时刷新全部
            notifyDataSetChanged();
        }else{
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces the list reference and rebinds every row; null is allowed and yields no device
     * rows.
     */
    public void setDevices(List<ScanDeviceItem> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than 1 builds a footer, and footerView keeps the most recently created
        // one.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_device_find, parent, false);
            holder = new DeviceScanAdapter.DeviceViewHolder(view);
        } else {
            footerView = LayoutInflater.from(context).inflate(R.layout.adapter_item_device_find_footer, parent, false);
            holder = new FooterViewHolder(footerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 1) {
            final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            // The footer is always last, so a type-1 position is a valid index into devices.
            final ScanDeviceItem scanDeviceItem = devices.get(position);
            viewHolder.nameText.setText(scanDeviceItem.getDevice().name);
            final DeviceBase device = scanDeviceItem.getDevice();
            viewHolder.statusView.setSignal(scanDeviceItem.getSignal());
            viewHolder.statusView.setPower(scanDeviceItem.getPower());
            viewHolder.iconView.setIconByDevice(device);

            // Devices bound to another family keep the group button's space (INVISIBLE) but hide
            // it, show the notice instead, disable the rename tap, and hide the status text.
            if(scanDeviceItem.isInOtherFamily()){
                viewHolder.locationButton.setVisibility(View.INVISIBLE);
                viewHolder.infoText.setVisibility(View.VISIBLE);
                viewHolder.infoText.setText(context.getString(R.string.device_is_in_other_family));
                viewHolder.infoLayout.setClickable(false);
                viewHolder.statusText.setVisibility(View.GONE);
            }
            else {
                // A CentralBox is shown as already added, with no group button and no rename tap.
                if (device.category == CategoryType.CentralBox) {
                    viewHolder.infoText.setVisibility(View.VISIBLE);
                    viewHolder.locationButton.setVisibility(View.INVISIBLE);
                    viewHolder.infoText.setText(R.string.device_is_add);
                    viewHolder.infoLayout.setClickable(false);
                } else {
                    // Other devices get a group button that opens zone settings for this device
                    // id; its label is the name of the group the device belongs to.
                    viewHolder.infoText.setVisibility(View.INVISIBLE);
                    viewHolder.locationButton.setVisibility(View.VISIBLE);
                    viewHolder.locationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.openDeviceZoneSetting(context, device.id);
                        }
                    });
                    DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
                    String groupName = GroupHelper.GroupPermissionHelper.getGroupName(group);
                    viewHolder.locationButton.setText(groupName);
                    viewHolder.infoLayout.setClickable(true);
                    // The rename screen opens only when the context is a BaseSpotmauActivity;
                    // otherwise the tap is ignored.
                    viewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (context instanceof BaseSpotmauActivity) {
                                ActivityLauncher.openModifyDeviceName((BaseSpotmauActivity) context, device);
                            }
                        }
                    });
                }
                // The status text is shown only when upgradeStatus equals 1.
                viewHolder.statusText.setVisibility(device.upgradeStatus==1?View.VISIBLE: View.GONE);
            }
            // The position is read at click time rather than taken from the bind, because rows can
            // shift after binding.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    // NO_POSITION means the holder no longer maps to a row, for example after a
                    // removal, so the click is dropped.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ScanDeviceItem scanDeviceItem= devices.get(adapterPosition);
                    // Only rows bound to another family react to a whole-row tap; they show who
                    // owns the device.
                    if(scanDeviceItem!=null && scanDeviceItem.isInOtherFamily()){
                        showOtherFamilyDialog(scanDeviceItem.getUserPhone());
                    }
                }
            });
        } else if (holder.getItemViewType() == 2) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // The height is written into the layout params on every bind, so it follows the
            // current device count and list height.
            viewHolder.itemView.getLayoutParams().height = computeFooterHeight();

            // Only one of the two buttons is visible at a time, chosen by footerMode.
            if ( footerMode == 2){
                viewHolder.btnNext.setVisibility(View.GONE);
                viewHolder.btnComplete.setVisibility(View.VISIBLE);
            }else{
                viewHolder.btnNext.setVisibility(View.VISIBLE);
                viewHolder.btnComplete.setVisibility(View.GONE);
            }

            // Listeners are set again on each bind; both pass this adapter and the clicked button
            // to the owner.
            viewHolder.btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (footerListener != null){
                        footerListener.onNextClick(DeviceScanAdapter.this, view);
                    }
                }
            });

            viewHolder.btnComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (footerListener != null){
                        footerListener.onCompleteClick(DeviceScanAdapter.this, view);
                    }
                }
            });
        }

    }

    /**
     * 计算footer应该填充的高度
     */
    private int computeFooterHeight(){
        // Before the RecyclerView is laid out its height is 0, so the fill below goes negative and
        // the minimum is used.
        int total = recyclerView.getHeight();
        int each_size = ResourceUtil.getDimenPixel(R.dimen.public_list_secondary_height); //每项大小
        // Minimum is the button height plus its top and bottom margins, truncated to int.
        int min_height = (int) (ResourceUtil.getDimenFloat(R.dimen.style_btn_long_size_height) //按钮高度
                + ResourceUtil.getDimenFloat(R.dimen.device_add_batch_found_btn_margin) * 2 //按钮上下的边距
        );
        // Example: with total 1000, each_size 120 and 3 devices, the fill is 640; with 8 devices
        // it is 40, so the minimum, for example 96 + 2×24 = 144, is returned.
        int fill_size = total - each_size * devices.size(); //计算应该填充的高度
        if ( fill_size > min_height){
            return fill_size;
        }else{
            return min_height;
        }
    }

    /**
     * 被其他人绑定的提示
     */
    private CustomDialog locationDialog;
    /**
     * Builds a new dialog on each call, with the owner's phone inserted into the message; both
     * buttons just close it.
     */
    private void showOtherFamilyDialog(String phone) {
        locationDialog=new CustomDialog(context);
        locationDialog.setMessage(String.format(context.getString(R.string.device_in_other_family_tips),phone));
        locationDialog.setButtonTexts(context.getString(R.string.btn_cancle), context.getString(R.string.btn_ok));


        locationDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.cancel();


            }
        });
        if (locationDialog !=null) {
            locationDialog.show();
        }
    }



    /**
     * Looks up the row's child views once, when the holder is created, so binds only set values on
     * them.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        DeviceIconView iconView;
        TextView nameText;
        DeviceStatusView statusView;
        Button locationButton;
        TextView infoText;
        ViewGroup infoLayout;
        TextView statusText;


        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconView = (DeviceIconView) itemView.findViewById(R.id.ivDev);
            nameText = (TextView) itemView.findViewById(R.id.tvDevName);
            locationButton = (Button) itemView.findViewById(R.id.btLocationSet);
            statusView = (DeviceStatusView) itemView.findViewById(R.id.dsv);
            // The mode is set once per holder, and every later bind reuses it.
            statusView.setMode(2);

            infoText= (TextView) itemView.findViewById(R.id.tv_info);
            infoLayout= (ViewGroup) itemView.findViewById(R.id.layout_device_info);
            statusText = (TextView) itemView.findViewById(R.id.tv_device_status);
        }
    }

    /**
     * Holds the footer's two buttons; visibility and listeners are set in onBindViewHolder.
     */
    public  class FooterViewHolder extends RecyclerView.ViewHolder {
        Button btnNext;
        Button btnComplete;
        public FooterViewHolder(View itemView) {
            super(itemView);
            btnNext = (Button) itemView.findViewById(R.id.btn_next);
            btnComplete = (Button) itemView.findViewById(R.id.btn_complete);
        }
    }

    /**
     * FooterView监听器
     */
    public interface FooterClickListener{

        /**
         * Called when the footer's Next button is clicked, with this adapter and the clicked view.
         */
        void onNextClick(DeviceScanAdapter self, View v);

        /**
         * Called when the footer's Complete button is clicked, with this adapter and the clicked
         * view.
         */
        void onCompleteClick(DeviceScanAdapter self, View v);
    }
}
