/*
 * Dialog that runs a one-shot check on a smart door device and shows four status fields of the
 * reply one at a time, or reports a timeout. onViewCreated asks the device for its real-time
 * status and arms a 31-second timeout message. A successful reply cancels the timeout and queues
 * messages 4, 3, 2 and 1 at staggered delays. The handler adds one adapter row per message while
 * the shared finished flag is unset. Message 1 ends the check normally and message 5 ends it as
 * interrupted, and onDestroy drops whatever is still queued.
 */
package com.cydalin.ui.smartDoor.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.dialog.BaseDeviceDialogFragment;
import com.cydalin.ui.smartDoor.adapter.SystemCheckAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint({"NewApi","HandlerLeak"})
public class SystemCheckDialogFragment extends BaseDeviceDialogFragment {

	private RelativeLayout checkPanel;
	private LinearLayout supportLayout;
	private ListView listView;
	private TextView titleView;
	private TextView supportView;
	private TextView failedMsgView;
	private ImageView bottomLine;
	private ImageView cancelView;
	// Set by message 1 or by the timeout; once true, later messages add no rows.
	private AtomicBoolean finished=new AtomicBoolean(false);
	private AtomicBoolean timedOut=new AtomicBoolean(false);
	public SystemCheckAdapter adapter;
	private ArrayList<Integer> resultIds=new ArrayList<Integer>();
	private SmartDoorDevice device;
	
	public SystemCheckDialogFragment(){
		
	}
	
	// The device passed here is used directly; only a copy built through the empty constructor
	// looks it up by id.
	public SystemCheckDialogFragment(SmartDoorDevice device){
		this.device=device;
		// The id is kept in the arguments, so a copy the system re-creates finds its device again.
		Bundle args = new Bundle();
		args.putString("deviceId", device.id);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cbox_system_check_dialog, container, true);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return v;
	}
	
	private void setTransparentBackground() {
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		setTransparentBackground();
		// The constructor's device wins; otherwise it is fetched by the stored id, as happens
		// after the system re-creates the fragment.
		SmartDoorDevice dev = device != null ? device : (SmartDoorDevice) DeviceCenter.getInstance().getDevice(getArguments().getString("deviceId"));
		dev.queryRealTimeStatusPayload(new ResultCallback() {

			@Override
			public void onResultCallback(int what, Object result) {
				handleResult(what,(JsonResult)result);
			}
			public void handleResult(int what, JsonResult result){
				// Only code 200 counts. Any other code schedules nothing, so the pending timeout
				// later shows the interrupted state.
				if(what == 200){
					// Removing message 5 first stops a reply that arrived in time from being
					// overtaken by the timeout.
					handler.removeMessages(5);
					LockStatusInfo temp=(LockStatusInfo)result;
					if(temp!=null){
						// Show the check results one after another
						Message msg4 = handler.obtainMessage(4);
						msg4.obj = temp.pvrws;
						// Delays of 10, 1000, 1500 and 2000 ms put the rows in the order pvrws,
						// elws, rt, sst, with sst last so that it closes the check.
						handler.sendMessageDelayed(msg4, 10);
						
						Message msg3 = handler.obtainMessage(3);
						msg3.obj = temp.elws;
						handler.sendMessageDelayed(msg3, 1000);
						
						Message msg2 = handler.obtainMessage(2);
						msg2.obj = temp.rt;
						handler.sendMessageDelayed(msg2, 1500);
						
						Message msg1 = handler.obtainMessage(1);
						msg1.obj = temp.sst;
						handler.sendMessageDelayed(msg1, 2000);
					}
				} 
			}
		});
		// Message 5 marks the check as timed out
		handler.sendEmptyMessageDelayed(5, 1000*31);
	}
	
	private void initViews(View v){
		listView=(ListView) v.findViewById(R.id.lv_cbox_system_check_list);
		titleView=(TextView) v.findViewById(R.id.tb_productinstall);
		supportView=(TextView) v.findViewById(R.id.tv_supportright);
		failedMsgView= (TextView) v.findViewById(R.id.tv_cboxcheck_failedmsg);
		bottomLine=(ImageView) v.findViewById(R.id.iv_cbox_bottomline);
		checkPanel=(RelativeLayout) v.findViewById(R.id.rl_cbox);
		supportLayout= (LinearLayout) v.findViewById(R.id.llsupports);
		adapter=new SystemCheckAdapter(getActivity());
		cancelView=(ImageView) v.findViewById(R.id.iv_cboxcheck_cancel);
		listView.setAdapter(adapter);
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		supportLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLauncher.openFeedback((Context) getActivity());
			}
		});
		SpannableString content = new SpannableString(supportView.getText());
        content.setSpan(new UnderlineSpan(),0,supportView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportView.setText(content);
	}
	
	@Override  
    public void onDestroy() {  
        // Passing null removes every pending message, so delayed rows or the timeout cannot reach
        // the views of a destroyed fragment.
        handler.removeCallbacksAndMessages(null);  
        super.onDestroy();  
    }  
	
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Logs.debug("SmartCheckDialogFragment", msg.what+"");
			// Every message first resets the failure text and cancels the timeout; the timeout
			// case then shows the failure text again after this reset.
			bottomLine.setVisibility(View.VISIBLE);
			failedMsgView.setVisibility(View.GONE);
			handler.removeMessages(5);
			switch(msg.what){
			case 1:
				if(!finished.get()){
					adapter.addItem("sst", msg.obj, true);
				}
				// Setting finished after adding the row keeps this last row while blocking any row
				// queued behind it.
				finished.set(true);
				titleView.setText(ResourceUtil.getString(R.string.cbox_syscheck_finish));
				checkPanel.setVisibility(View.GONE);
				titleView.setText(ResourceUtil.getString(R.string.cbox_syscheck_finish));
				break;
			case 2:
				if(!finished.get()){
					adapter.addItem("rt", msg.obj,false);
				}
				break;
			case 3:
				if(!finished.get()){
					adapter.addItem("elws", msg.obj,false);
				}
				break;
			case 4:
				if(!finished.get()){
					adapter.addItem("pvrws", msg.obj,false);
				}
				break;
			case 5:
				// A timeout sets finished so rows from a late reply are dropped, and it reveals
				// the support link and the timeout text.
				finished.set(true);
				titleView.setText(ResourceUtil.getString(R.string.cbox_syscheck_intrrupt));
				checkPanel.setVisibility(View.GONE);
				supportLayout.setVisibility(View.VISIBLE);
				failedMsgView.setVisibility(View.VISIBLE);
				failedMsgView.setText(ResourceUtil.getString(R.string.cbox_syscheck_timeout));
			default:
				break;
			}
		}
		
	};
}
