/*
 * Adapts a list of Wi-Fi scan results into rows that split each SSID at underscores into a display
 * name and a serial-number line. Taps report the row position to a listener supplied at
 * construction. setScanResults copies the given list into the adapter's own list and refreshes
 * every row.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import java.util.ArrayList;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiItemHolder> {
    /**
     * Receives the adapter position; the caller must map it back to its own copy of the scan list.
     */
    public interface OnWifiItemClickListener {
        void onItemClick(View v, int pos);
    }

    class WifiItemHolder extends RecyclerView.ViewHolder {
        TextView ssidText;
        TextView snText;
        View bottomLine;

        WifiItemHolder(View view) {
            super(view);
            ssidText = (TextView) view.findViewById(R.id.tv_cloudlock_ssid);
            snText = (TextView) view.findViewById(R.id.tv_cloudlock_sn);
            bottomLine = view.findViewById(R.id.line_bottom);
        }
    }

    /**
     * Null until the first non-null setScanResults call, during which getItemCount reports zero.
     */
    private ArrayList<ScanResult> scanResults;
    private OnWifiItemClickListener listener;

    public WifiListAdapter(OnWifiItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public WifiItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_cloudlock_wifi, parent, false);
        return new WifiItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final WifiItemHolder holder, final int position) {
        ScanResult scanResult = scanResults.get(position);
        // An SSID of "Lock_A1B2" shows Lock with serial A1B2. A plain "Lock" gets a fixed
        // no-serial text, and "Lock_A_B" shows Lock and A with the rest dropped.
        String[] info = scanResult.SSID.split("_");
        holder.ssidText.setText(info[0]);
        if (info.length == 1) {
            holder.snText.setText("没有SN");
        } else {
            holder.snText.setText(ResourceUtil.getFormattedString(R.string.lock_add_wifi_sn_hint, info[1]));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is captured at bind time, so it is the one in effect when the
                    // row was last bound.
                    listener.onItemClick(view, position);
                }
            }
        });
        // Hides the divider on the last row only.
        holder.bottomLine.setVisibility(position == scanResults.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return scanResults == null ? 0 : scanResults.size();
    }

    public void setScanResults(ArrayList<ScanResult> scanResults) {
        // A null list is ignored and the current rows stay as they are.
        if (scanResults == null) {
            return;
        }
        if (this.scanResults == null) {
            this.scanResults = new ArrayList<>();
        }
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter until the next call.
        this.scanResults.clear();
        this.scanResults.addAll(scanResults);
        notifyDataSetChanged();
    }
}
