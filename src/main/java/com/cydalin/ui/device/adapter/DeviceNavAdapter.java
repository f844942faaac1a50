/*
 * Shows one fixed-width icon per device in a RecyclerView, highlights the selected position, and
 * passes taps to an AdapterView.OnItemClickListener. Selection and width are set from outside, and
 * each bind reads them again.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.bean.DeviceNavIcon;

import java.util.List;

public class DeviceNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context ;
    /**
     * Defaults to 0, so the first device is highlighted until the selection is set.
     */
    private int selectedPosition ;
    /**
     * Defaults to 0 until setItemWidth is called; the value is applied to each row when it is
     * bound.
     */
    private int itemWidth ;
    private List<DeviceBase> items ;
    private AdapterView.OnItemClickListener onItemClickListener ;

    public DeviceNavAdapter(Context context, List<DeviceBase> list){
        this.context = context ;
        this.items = list ;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row so the old highlight goes away and the new one appears.
        notifyDataSetChanged() ;
    }

    public void setItemWidth(int itemWidth) {
        // There is no refresh here, so a new width shows only on rows bound after this call.
        this.itemWidth = itemWidth;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.onItemClickListener = listener ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_nav, parent, false);
        NavViewHolder viewHolder = new NavViewHolder(view) ;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.getLayoutParams().width = itemWidth ;
        if(holder instanceof NavViewHolder){
            // The icon pair is chosen by the device's category; the selected and normal drawables
            // are swapped by position.
            DeviceNavIcon deviceNavIcon = DeviceNavIcon.getDeviceNavIcon(items.get(position).category);
            NavViewHolder navViewHolder = (NavViewHolder) holder ;
            navViewHolder.icon.setBackgroundResource(selectedPosition == position ?deviceNavIcon.selected : deviceNavIcon.normalId );
            navViewHolder.lineView.setVisibility(selectedPosition == position ? View.VISIBLE: View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        // No parent view is passed, and the position is given as both position and
                        // id.
                        onItemClickListener.onItemClick(null, holder.itemView, position, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return items != null ? items.size() : 0 ;
    }

    private static class NavViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon ;
        private ImageView lineView ;
        public NavViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.imv_dev_icon);
            this.lineView = (ImageView) itemView.findViewById(R.id.iv_dev_nav_line) ;
        }
    }
}
