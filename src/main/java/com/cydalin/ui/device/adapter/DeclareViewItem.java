/*
 * A row view that inflates its declaration layout into itself on construction, then shows the
 * title, message and icon of one DeclareInfo each time setData is called.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.bean.DeclareInfo;

public class DeclareViewItem extends LinearLayout {

    Context context;
    private DeclareInfo declareItem;
    private TextView titleView, msgView;
    private ImageView iconView;

    public DeclareViewItem(Context context) {
        super(context);
        this.context = context;
        setViews();
    }

    /**
     * Can be called again to rebind. The view references come from the constructor's inflate, so
     * this works right after construction.
     */
    public void setData(DeclareInfo info) {
        this.declareItem = info;
        titleView.setText(info.getDeclareTitle());
        msgView.setText(info.getDeclareText());
        iconView.setImageResource(info.getDeclareDrawableId());
    }

    public void setViews() {
        // Inflating with a null parent drops the layout root's layout params, so addView attaches
        // it with this LinearLayout's default params.
        View mainView = LayoutInflater.from(context).inflate(R.layout.adapter_item_declare,
                null);
        titleView = (TextView) mainView.findViewById(R.id.tvTitle);
        msgView = (TextView) mainView.findViewById(R.id.tvMsg);
        iconView = (ImageView) mainView.findViewById(R.id.ivMsg);
        addView(mainView);
    }
}
