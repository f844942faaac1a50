/*
 * Lists door locks from AttachDoorLockController and lets the user tick each one. The ticks are
 * kept in the controller's checked-lock store, keyed by lock id. The adapter reads the controller
 * on every call and keeps no copy, so the controller, created in initListener, must exist before
 * the list first lays out. The title back button and the system back key both call saveAttachment
 * instead of finishing directly.
 */
package com.cydalin.ui.mdb.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.controller.AttachDoorLockController;
import com.cydalin.ui.view.CustomTitlebar;

public class MdbAttachDoorLockActivity extends BaseSpotmauActivity implements CustomTitlebar.ButtonClickListener{


    private CustomTitlebar titleBar;

    private ListView listView;

    private DoorLockAdapter adapter;

    /**
     * Owns the door lock list and the checked state shown by the adapter.
     */
    private AttachDoorLockController presenter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_attach_doorlock;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_select_titlebar);
        listView = (ListView) findViewById(R.id.lv_setting_select_info);
        titleBar.setButtonOnClickCallback(this);
        titleBar.showBackAndTitle(ResourceUtil.getString(R.string.mdb_ring_attach_doorlock));
        adapter = new DoorLockAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        presenter = new AttachDoorLockController(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
        // Only the left image button is handled; other button types do nothing.
        switch (buttonType){
            
            case LeftimgBtn:
                presenter.saveAttachment();
                break;
           
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this method itself never finishes the activity.
        presenter.saveAttachment();
    }

    class DoorLockAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null lock list counts as zero rows.
            return presenter.getDoorLocks() == null ? 0 : presenter.getDoorLocks().size();
        }

        @Override
        public Object getItem(int i) {
            return presenter.getDoorLocks() == null ? null : presenter.getDoorLocks().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Returns no view for an empty list; getCount is 0 then, so this is not normally
            // reached.
            if(presenter.getDoorLocks() == null || presenter.getDoorLocks().size() ==0){
                return null;
            }
            DoorLockItemHolder holder;
            // Rows are reused: a new view is inflated and tagged with its holder only when none is
            // recycled.
            if(view == null){
                view = LayoutInflater.from(MdbAttachDoorLockActivity.this).inflate(R.layout.item_attach_doorlock_setting_data,viewGroup,false);
                holder = new DoorLockItemHolder();
                holder.nameView =(TextView) view.findViewById(R.id.tv_select_data);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_select_hint);
                holder.lineNoMargin = view.findViewById(R.id.view_line_no_margin);
                holder.lineMargin = view.findViewById(R.id.view_line_margin);
                view.setTag(holder);
            }else{
                holder = (DoorLockItemHolder) view.getTag();
            }

            holder.nameView.setText(presenter.getDoorLocks().get(i).name);

            // Example: with 3 locks only row 2 shows the no-margin divider; rows 0 and 1 show the
            // margin divider.
            if(presenter.getDoorLocks().size() -1 == i){
                holder.lineMargin.setVisibility(View.GONE);
                holder.lineNoMargin.setVisibility(View.VISIBLE);
            }else{
                holder.lineMargin.setVisibility(View.VISIBLE);
                holder.lineNoMargin.setVisibility(View.GONE);
            }

            final String lockId = presenter.getDoorLocks().get(i).id;
                // The checked store must hold a value for every lock id, since the lookup is used
                // directly as the condition.
                if(presenter.getCheckedLocks().get(lockId)){
                    holder.iconView.setVisibility(View.VISIBLE);
                }else{
                    holder.iconView.setVisibility(View.GONE);
                }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips this lock's entry, then notifyDataSetChanged redraws the rows so the
                    // check icon follows the new state.
                    if(presenter.getCheckedLocks().get(lockId)){
                        presenter.getCheckedLocks().put(lockId,false);
                    }else{
                        presenter.getCheckedLocks().put(lockId,true);
                    }
                    DoorLockAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Caches a row's views so getView does not search for them again on reuse.
     */
    class DoorLockItemHolder{
        private TextView nameView;
        private ImageView iconView;
        private View lineNoMargin,lineMargin;
    }


}
