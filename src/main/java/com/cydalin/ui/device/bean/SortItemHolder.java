/*
 * RecyclerView row for a sortable device list, showing a device's icon and display name with a
 * drag handle, a delete button and a divider line. When an ItemTouchHelper is supplied, touching
 * the handle starts a drag; with none, the handle and delete button are hidden. Only the family
 * head can delete: others get a toast, MdbDevice goes through a dedicated confirmation and any
 * other device through DeviceMenuHelper.deleteDevice. bind must run before the delete button is
 * clicked, since it supplies the device and the latest helper.
 */
package com.cydalin.ui.device.bean;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.adapter.DeviceNameUtils;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.zone.adapter.ItemDeleteListener;

public class SortItemHolder extends RecyclerView.ViewHolder {

    private final static String TAG = "DeviceSortItem";

    private ImageView mHandleView;
    private ImageView mIvDel;
    private DeviceIconView mIconView;
    private TextView mNameView;
    private ImageView mMidLine;
    private RelativeLayout sortItem;
    private DeviceBase mDevice;
    private Context mContext;
    ItemDeleteListener mItemDelListener;

    /**
     * Replaced on each bind, so a drag started from the handle uses the helper from the latest
     * bind.
     */
    private ItemTouchHelper mHelper;

    public SortItemHolder(Context context ,View itemView, ItemTouchHelper helper) {
        super(itemView);
        mHelper = helper;
        this.mContext = context;
        mIconView = (DeviceIconView) itemView.findViewById(R.id.view_dev_icon);
        mNameView = (TextView) itemView.findViewById(R.id.dev_name_view);
        mHandleView = (ImageView) itemView.findViewById(R.id.dev_handle_view);
        mMidLine = (ImageView) itemView.findViewById(R.id.zonedev_midline) ;
        mIvDel = (ImageView) itemView.findViewById(R.id.dev_handle_del);
        sortItem = (RelativeLayout) itemView.findViewById(R.id.sort_item);

        // Sets the initial visibility before the first bind. With no helper, the delete button is
        // INVISIBLE here but GONE in bind.
        if(mHelper == null) {
            mHandleView.setVisibility(View.GONE);
            mIvDel.setVisibility(View.INVISIBLE);
        }else {
            mHandleView.setVisibility(View.VISIBLE);
            mIvDel.setVisibility(View.VISIBLE);
        }

        mIvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-heads get a toast. The casts below require the holder's context to be an
                // Activity.
                if(FamilyManager.isFamilyHead() == false)
                {
                    Toast.makeText(mContext, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT).show();
                }
                else if(mDevice instanceof MdbDevice)
                {
                    DeviceMenuHelper.confirmDeleteMdb((Activity) mContext, mDevice, false);
                }else {
                    DeviceMenuHelper.deleteDevice((Activity) mContext, mDevice, false);
                }

            }
        });

        mHandleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press starts the drag. The listener returns false, so the event
                // is not consumed.
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        mHelper.startDrag(SortItemHolder.this);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Refreshes the row for base. The icon is drawn with its status, and showHead shows or hides
     * the mMidLine view.
     */
    public void bind(DeviceBase base, boolean showHead, ItemTouchHelper helper, boolean isEdit, boolean pointHeader) {
        mHelper = helper;
        mDevice = base;
        mIconView.setIconByDeviceWithStatus(base, false);

        mNameView.setText(DeviceNameUtils.getDisplayName(mDevice));
        if (showHead) {
            mMidLine.setVisibility(View.VISIBLE);
            
        } else {
            mMidLine.setVisibility(View.GONE);
            
        }

        // Without a helper, both controls are GONE. With one, the handle shows and the delete
        // button keeps its space but is INVISIBLE for non-heads.
        if(mHelper == null) {
            mHandleView.setVisibility(View.GONE);
            mIvDel.setVisibility(View.GONE);
        }else {
            mHandleView.setVisibility(View.VISIBLE);
            if(FamilyManager.isFamilyHead() == false)
            {
                mIvDel.setVisibility(View.INVISIBLE);
            }else {
                mIvDel.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setItemDelListener(ItemDeleteListener mItemDelListener) {
        this.mItemDelListener = mItemDelListener;
    }


}
