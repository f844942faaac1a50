package com.cydalin.ui.smartDoor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The unlock methods a smart door user holds: one row per password id, then one per fingerprint
 * id. A disabled user's rows are dimmed.
 */
public class UnlockMethodAdapter extends RecyclerView.Adapter<UnlockMethodAdapter.MethodHolder> {
    private final boolean enabled;
    private final List<String> rows = new ArrayList<>();

    public UnlockMethodAdapter(boolean enabled, List<Integer> pwdList, List<Integer> fpList) {
        this.enabled = enabled;
        if (pwdList != null) {
            for (Integer id : pwdList) {
                rows.add(ResourceUtil.getString(R.string.dlock_history_item_unlocking_type_pwd) + " " + id);
            }
        }
        if (fpList != null) {
            for (Integer id : fpList) {
                rows.add(ResourceUtil.getString(R.string.dlock_history_item_unlocking_type_fp) + " " + id);
            }
        }
    }

    @Override
    public MethodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = ResourceUtil.getDimen(R.dimen.pwd_view_bg_margin_left);
        text.setPadding(padding, padding, padding, padding);
        return new MethodHolder(text);
    }

    @Override
    public void onBindViewHolder(MethodHolder holder, int position) {
        holder.text.setText(rows.get(position));
        holder.text.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class MethodHolder extends RecyclerView.ViewHolder {
        final TextView text;

        MethodHolder(View view) {
            super(view);
            text = (TextView) view;
        }
    }
}
