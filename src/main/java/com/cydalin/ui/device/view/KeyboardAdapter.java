/*
 * Supplies a fixed twelve-key numeric keypad to a RecyclerView. Positions 0–8 show digits 1–9,
 * position 9 is cancel, 10 is zero and 11 is a delete icon. Each bound key reports its press to
 * one replaceable OnKeyClickListener as a position plus a key string.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

public class KeyboardAdapter extends RecyclerView.Adapter {

    private Context context;
    public OnKeyClickListener listener;

    public KeyboardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Fixed key count; bindKey locates the special keys relative to this value, so changing it
        // moves cancel, zero and delete.
        return 12;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createKeyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindKey((KeyViewHolder) holder, position);
    }

    public KeyViewHolder createKeyViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_customkeyboard_item, parent, false);
        final KeyViewHolder holder = new KeyViewHolder(itemView);
        holder.keyText = (TextView) itemView.findViewById(R.id.tv_custom_keyboard);
        holder.deleteIcon = (ImageView) itemView.findViewById(R.id.iv_custom_keyboard_del);
        return holder;
    }

    public void bindKey(final KeyViewHolder holder, final int position) {
        // Holders are recycled, so enabled state, icon visibility and background are reset on
        // every bind; otherwise a holder reused from the delete key would keep its icon or grey
        // background.
        holder.itemView.setEnabled(true);
        holder.deleteIcon.setVisibility(View.INVISIBLE);
        holder.itemView.setBackgroundResource(R.drawable.selector_bg_white_normal);
        if (position == getItemCount() - 3) {
            holder.keyText.setText(ResourceUtil.getString(R.string.common_cancel));
            holder.itemView.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_line));
        } else if (position == getItemCount() - 2) {
            holder.keyText.setText("0");
        } else if (position == getItemCount() - 1) {
            holder.keyText.setText("");
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_line));
        } else {
            // Digit keys show position plus one, for example position 4 shows "5".
            holder.keyText.setText((position + 1) + "");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the key is pressed, so one set after binding still
                // receives clicks; with none set, presses are ignored.
                if (listener != null) {
                    if (position == getItemCount() - 3) {
                        // Cancel and delete report the fixed strings "cancel" and "del" instead of
                        // their label.
                        listener.onKeyClick(position, "cancel");
                    } else if (position == getItemCount() - 1) {
                        listener.onKeyClick(position, "del");
                    } else {
                        // Digit keys and zero report their displayed text, so position 10 sends
                        // "0".
                        listener.onKeyClick(position, holder.keyText.getText().toString());
                    }
                }
            }
        });
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    public static class KeyViewHolder extends RecyclerView.ViewHolder {

        public TextView keyText;
        public ImageView deleteIcon;

        public KeyViewHolder(View v) {
            super(v);
        }
    }

    public interface OnKeyClickListener {
        void onKeyClick(int position, String key);
    }
}
