/*
 * Shows a modal drop-down list of device names anchored to a view. MenuAdapter renders each
 * DeviceBase from the caller's list as one text row. Tapping a row passes its list index to the
 * OnDeviceSelectListener, if one is set, and then closes the popup. The listener is read only at
 * click time, so it can be set before or after showing.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.support.ScreenUtils;

import java.util.List;

/**
 * 显示设备名称列表的弹窗
 */
public class DeviceSelectPopup extends ListPopupWindow {

    /**
     * Null until setOnDeviceSelectListener is called; until then, clicks only dismiss the popup.
     */
    private OnDeviceSelectListener listener;

    private Context context;

    public class ViewHolder{
        TextView label;
    }

    public class MenuAdapter extends BaseAdapter{

        List<DeviceBase> items;

        public MenuAdapter(List<DeviceBase> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows an empty popup instead of failing, because a zero count means no
            // rows are requested from getView.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (items != null && position >=0 && position <items.size()) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceBase item = items.get(position);
            ViewHolder holder;
            // Rows are recycled: a row is inflated only when no old view is offered, and its
            // TextView is cached in the tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.doorlock_mode_menu_item, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.menu_view);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(item.getName());

            return convertView;
        }
    }


    public DeviceSelectPopup(Context context, View anchor, List<DeviceBase> items) {
        super(context);
        this.context = context;
        setAdapter(new MenuAdapter(items));
        setAnchorView(anchor);
        setModal(true);

        DisplayMetrics display = context.getResources().getDisplayMetrics();
        // On a screen 1080 pixels wide, the popup is 540 wide and is shifted 270 right, which
        // centres it under a full-width anchor.
        setWidth(1 * display.widthPixels / 2);
        // More than three devices get a fixed 162dp height and scroll; three or fewer wrap their
        // content.
        if (items != null && items.size() > 3){
            setHeight(ScreenUtils.dp2px(162.0F));
        }else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setHorizontalOffset(1 * display.widthPixels / 4);
        // Takes the anchor's height at construction, which is zero if the anchor has not been laid
        // out yet.
        setVerticalOffset(anchor.getHeight()/2);


        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.device_peephole_img_line));
        setListSelector(new ColorDrawable(0));

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index matches the position in the list given to the constructor.
                notifyItemClicked(position);
                dismiss();
            }
        });

    }

    private void notifyItemClicked(int position){
        if (listener != null)
            listener.onDeviceSelected(position);
    }

    /**
     * 设置选择监听
     */
    public void setOnDeviceSelectListener(OnDeviceSelectListener listener){
        this.listener = listener;
    }

    /**
     * 菜单项点击回调
     */
    public interface OnDeviceSelectListener{
        void onDeviceSelected(int position);
    }

    @Override
    public void show() {
        // The list view is created by super.show(), so its scrollbar can only be switched off
        // afterwards.
        super.show();
        // 去掉滚动条
        if (getListView() != null)(getListView()).setVerticalScrollBarEnabled(false);
    }
}
