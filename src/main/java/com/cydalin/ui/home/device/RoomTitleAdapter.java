/*
 * Shows the room names as a horizontal tab strip and tracks which tab is highlighted. setRooms
 * copies the given rooms into the adapter's own list and moves the highlight back to the first
 * tab. A tap highlights that tab and then reports the room and its position to the listener. Each
 * cell's width comes from setItemWidth and is applied on every bind.
 */
package com.cydalin.ui.home.device;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.ui.group.GroupPermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class RoomTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DeviceGroup> rooms;
    /**
     * Position of the highlighted tab; setRooms resets it to 0 and a tap sets it.
     */
    private int selectedIndex;
    /**
     * Applied to each cell's layout width when it is bound, so it must be set before setRooms for
     * the new rooms to use it.
     */
    private int itemWidth;

    private OnRoomClickListener listener;

    public RoomTitleAdapter(Context context) {
        this.context = context;
    }

    public void setOnRoomClickListener(OnRoomClickListener listener) {
        this.listener = listener;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setRooms(List<DeviceGroup> rooms) {
        // A null list is ignored: the previous rooms and highlight stay.
        if (rooms == null) {
            return;
        }

        if (this.rooms != null) {
            this.rooms.clear();
        } else {
            this.rooms = new ArrayList<>();
        }

        // The adapter keeps its own list, so changes the caller makes to the passed list later are
        // not seen.
        this.rooms.addAll(rooms);
        selectedIndex = 0;
        this.notifyDataSetChanged();
    }

    public void selectRoom(int selected) {
        this.selectedIndex = selected;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRoomHolder(parent, viewType);
    }

    public RoomTitleViewHolder createRoomHolder(ViewGroup parent, int viewType) {
        return new RoomTitleViewHolder(LayoutInflater.from(this.context)
                .inflate(R.layout.item_room_title_viewholder, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RoomTitleViewHolder) {
            // The width is written on every bind because recycled cells may carry a width from an
            // earlier set of rooms.
            holder.itemView.getLayoutParams().width = itemWidth;

            final DeviceGroup room = rooms.get(position);
            RoomTitleViewHolder viewHolder = (RoomTitleViewHolder) holder;
            // With a single room the underline is never shown, even though that room is selected.
            viewHolder.bind(room, getItemCount() == 1, selectedIndex == position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is moved before the listener runs, so the strip has changed
                    // even if the listener does nothing.
                    selectRoom(position);
                    if (listener != null) {
                        listener.onRoomClick(RoomTitleAdapter.this, room, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return rooms == null ? 0 : rooms.size();
    }

    public static class RoomTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView lineView;

        public RoomTitleViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_roomtitle_title);
            lineView = (ImageView) itemView.findViewById(R.id.iv_roomtitle_line);
        }

        public void bind(final DeviceGroup room, boolean only, boolean selected) {
            // A null room gives a blank cell with no underline.
            if (room == null) {
                titleText.setText("");
                lineView.setVisibility(View.INVISIBLE);
                return;
            }

            titleText.setText(GroupPermissionHelper.getGroupName(room));
            titleText.setTextColor(ResourceUtil.getColor(
                    selected ? R.color.public_color_text_primary : R.color.public_color_text_explain));
            // When selected, a cell gets the primary text color and, unless it is the only room,
            // an underline; otherwise it gets the explain color.
            if (only) {
                lineView.setVisibility(View.INVISIBLE);
            } else {
                lineView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public interface OnRoomClickListener {
        void onRoomClick(RecyclerView.Adapter adapter, DeviceGroup room, int selected);
    }
}
