/*
 * Runs a full-screen unlocking screen for one door lock that cannot be cancelled. It looks up the
 * device by id, sends the password, animates while waiting, and shows either success or a failure
 * message. Results arrive by two paths, the send callback and device packets from DeviceCenter.
 * Both end in showResult, either directly or through showResultDelayed, which keeps the animation
 * visible until at least 2.4 seconds after the start. showResult then schedules a final message
 * two seconds later that reports the result code to resultCallback and dismisses the fragment, and
 * a static Handler holding only a weak reference carries every timed step.
 */
package com.cydalin.ui.doorlock.unlock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.UnlockingErrEventPayload;
import com.cydalin.ui.device.dialog.BaseDeviceDialogFragment;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.view.DoorlockUnlockingView;

import java.lang.ref.WeakReference;

public class UnlockingFragment extends BaseDeviceDialogFragment implements DeviceEvents.PacketListener {

	private TextView hintText;
	private TextView dotsText;
	private DoorlockUnlockingView unlockingView;
	private ImageView keyImage;
	private ImageView handleImage;

	//开锁效果图
	private int[] lineImages = {
			R.drawable.doorlock_img_insideline,
			R.drawable.doorlock_img_middleline,
			R.drawable.doorlock_img_outline
	};

	//点转动计数器
	private int dotsTick;

	/**
	 * Set in loadDevice only when the id resolves to a DoorLock. onPacket ignores packets while
	 * this is null.
	 */
	private DoorLock doorLock;

	/**
	 * Time the password was sent, used as the reference point for the minimum animation time in
	 * showResultDelayed.
	 */
	private long startTime;
	private ResultCallback<Integer> resultCallback;


    public static UnlockingFragment newInstance(String devId, String pwd) {
        UnlockingFragment f = new UnlockingFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", devId);
        args.putString("password", pwd);
        f.setArguments(args);
        return f;
    }

	@Override
	public void onStart() {
		super.onStart();
		// Runs after super.onStart(), once the dialog is shown, to stretch its window over the
		// whole screen.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

    private void setupWindow() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading the device also starts the unlock, so the event listener is registered right
		// after it. The listener is removed in onDestroyView even when the device was not a door
		// lock.
		setCancelable(false);
		loadDevice();
		DeviceCenter.getInstance().addOnDeviceEventListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_doorlock_unlocking, container, false);
		bindViews(contentView);
        setupWindow();
        return contentView;
	}



	private void bindViews(View contentView) {
		hintText = (TextView) contentView.findViewById(R.id.tv_doorlock_unlocking_hint);
		dotsText = (TextView) contentView.findViewById(R.id.tv_doorlock_unlocking);
		unlockingView = (DoorlockUnlockingView) contentView.findViewById(R.id.iv_doorlock_unlocking);
		unlockingView.setListImg(lineImages);
		handleImage = (ImageView) contentView.findViewById(R.id.iv_doorlockunlocking_handle);
		keyImage = (ImageView)contentView.findViewById(R.id.iv_doorlockunlocking_key);
	}

	private void loadDevice() {
		// 透传过来deviceId 从DeviceCenter获得 device
		String devId = getArguments().getString("deviceId");
		String pwd = getArguments().getString("password");
		DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
		if(dev instanceof DoorLock) {
			doorLock = (DoorLock) dev;
			startUnlock(pwd);
		}else {//不是门锁时提示并关闭
			ToastUtils.showShort(getActivity(), ResourceUtil.getString(R.string.global_invalid_device));
			dismiss();
		}
	}

	private void startUnlock(String pwd) {
		startUnlockingUi();
		startTime = System.currentTimeMillis();
		// The password is recorded against the device id before anything is sent.
		DoorLockHelper.setSentPassword(doorLock.id, pwd);
        // A non-empty six-character password takes unlockWithPassword. Anything else, empty included,
        // goes to verifyPassword.
        if(!StringUtils.isEmpty(pwd) && pwd.length() == 6) {
            //密码验证
            doorLock.unlockWithPassword(pwd, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int errCode, Boolean b) {
                    handleResult(errCode, b);
                }

                public void handleResult(int errCode, Boolean b) {
                    boolean send = false;
                    // These models, and locks with unlocking disabled, take their final answer
                    // from the callback itself: success exactly when errCode is 200, since send is
                    // always false. Other locks treat 200 only as accepted and wait up to 30
                    // seconds for an unlocking event. If no event arrives, the timeout message
                    // leads to showResult(false, 0).
                    if (doorLock.isModel2005Or2006() || doorLock.isUnlockDisabled()) {
                        showResult(200 == errCode? true:send, errCode);
                    } else {
                        if (200 == errCode) {
                            handler.sendEmptyMessageDelayed(MSG_UNLOCK_TIMEOUT, 30000);
                        } else {
                            showResultDelayed(false, errCode);
                        }
                    }
                }
            });
        } else {
            doorLock.verifyPassword(pwd, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int errCode, Boolean b) {
                    handleResult(errCode, b);
                }

                public void handleResult(int errCode, Boolean b) {
                    boolean send = false;
                    // Same decision as in the six-character branch above.
                    if (doorLock.isModel2005Or2006() || doorLock.isUnlockDisabled()) {
                        showResult(200 == errCode? true:send, errCode);
                    } else {
                        if (200 == errCode) {
                            handler.sendEmptyMessageDelayed(MSG_UNLOCK_TIMEOUT, 30000);
                        } else {
                            showResultDelayed(false, errCode);
                        }
                    }
                }
            });
        }

		}

	/**
	 * Cycles the dots every 500 ms through four states (tick 0 blank, 1 one dot, 2 two dots, 3
	 * three dots) and then starts over. It reposts itself until stopUnlockingUi removes it.
	 */
	private Runnable dotsAnimator = new Runnable() {
		@Override
		public void run() {
			if(dotsTick % 4 == 0) {
				dotsText.setText("");
			}else if(dotsTick % 4 == 1) {
				dotsText.setText(".");
			}else if(dotsTick % 4 == 2) {
				dotsText.setText("..");
			}else if(dotsTick % 4 == 3) {
				dotsText.setText("...");
			}

			dotsTick ++;
			dotsText.postDelayed(dotsAnimator, 500);
		}
	};


	private Handler handler = new UnlockingHandler(this);

	/**
	 * Static and holding a weak reference, so pending delayed messages do not keep the fragment
	 * alive. Messages that arrive after the fragment is collected are dropped.
	 */
	private static class UnlockingHandler extends Handler {

		private WeakReference<UnlockingFragment> fragmentRef;

		public UnlockingHandler(UnlockingFragment fragment) {
			this.fragmentRef  = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {

			UnlockingFragment f = fragmentRef.get();
			if(msg == null || f == null) {
				return;
			}

			Logs.debug("DoorlockUnlockingFragment", "handleMessage：" + msg.what);

			if(MSG_UNLOCK_TIMEOUT == msg.what){   //开门超时
				f.showResult(false, 0);
			}else if(MSG_UNLOCK_RESULT_DELAYED == msg.what){  // 开门结果延迟
				// This is the final step: the result code rides in arg1 and is passed along with
				// errCode 1. Dismissal is skipped once the fragment has no fragment manager.
				if(f.resultCallback != null) {
					f.resultCallback.onResultCallback(1, msg.arg1);
				}

				if(f.getFragmentManager() != null) {
					f.dismissAllowingStateLoss();
				}

			}else if(MSG_UNLOCK_RESULT_DELAYED2 == msg.what) {
				// arg1 is 0 for success and 1 for failure, as encoded in showResultDelayed.
				f.showResult(msg.arg1 == 0, msg.arg2);

			}
		}
	}

    private static final int MSG_UNLOCK_TIMEOUT = 1;
    private static final int MSG_UNLOCK_RESULT_DELAYED = 2;
    private static final int MSG_UNLOCK_RESULT_DELAYED2 = 3;


	/**
	 * result 为开门结果，resultCode 用于失败时的提示语
	 */
	private void showResult(boolean result, int resultCode) {
		// On success the handle rotates, and on failure DoorLockHelper supplies the message for
		// this device and code. In both cases the screen stays up two more seconds before the
		// final message.
		stopUnlockingUi();

		dotsText.setText("");//清空省略号
		if(result) {//开门成功
			hintText.setText(ResourceUtil.getString(R.string.doorlock_unlocking_already));
			startHandleRotate();

		}else{//开门失败

			hintText.setText(DoorLockHelper.getUnlockResultMessage(doorLock.id, resultCode));

		}

		Message msg = Message.obtain();
		msg.what = MSG_UNLOCK_RESULT_DELAYED;
		msg.arg1 = resultCode;
		handler.sendMessageDelayed(msg, 2000L);
	}

	private void startUnlockingUi() {
		unlockingView.setVisibility(View.VISIBLE);
		unlockingView.startAnimation();
		dotsText.post(dotsAnimator);
		startKeyFade();
	}

	private void stopUnlockingUi() {
		unlockingView.stopAnimation();
		unlockingView.setVisibility(View.INVISIBLE);
		dotsText.removeCallbacks(dotsAnimator);
		keyImage.clearAnimation();
		handleImage.clearAnimation();
	}

	private void startKeyFade() {
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0f);
		alphaAnim.setDuration(1200);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		keyImage.startAnimation(alphaAnim);
	}

	private void startHandleRotate() {
		// Pivots at the image centre and turns 30 degrees over 800 ms. setFillAfter keeps the
		// handle in the turned position.
		RotateAnimation rotateAnim = new RotateAnimation(0f, 30f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(800);
		rotateAnim.setFillAfter(true);
		handleImage.startAnimation(rotateAnim);
	}

	@Override
	public void onDestroyView() {
		// Stopping the UI here removes the self-reposting dots runnable, which would otherwise
		// keep running after the view is gone.
		stopUnlockingUi();
		DeviceCenter.getInstance().removeOnDeviceEventListener(this);
		super.onDestroyView();
	}

	@Override
	public void onPacket(CoapMessage packet) {
		// Only packets for this lock are handled. Either event cancels the 30-second timeout
		// before showing a result, so the timeout cannot fire afterwards.
		if(packet == null || doorLock == null || !doorLock.id.equals(packet.devId) ) {
			return;
		}
		Logs.debug("DoorlockUnlockingFragment", "onDeviceEventNotified：" + packet);

		if(packet.uri.equals("event/unlocking")) {//开锁数据
			//硬件返回事件后，再显示开锁效果
			handler.removeMessages(MSG_UNLOCK_TIMEOUT);
			showResultDelayed(true, 200);

		}else if(packet.uri.equals("event/unlocking_error")) {//开锁数据

			handler.removeMessages(MSG_UNLOCK_TIMEOUT);

			int errCode = 0;
			// Without an UnlockingErrEventPayload, the failure is shown with code 0.
			if(packet.payload != null && (packet.payload instanceof UnlockingErrEventPayload)) {
				UnlockingErrEventPayload errEvent = (UnlockingErrEventPayload) packet.payload;
				errCode =  errEvent.code;
			}

			showResultDelayed(false, errCode);
		}
	}

	private void showResultDelayed(boolean result, int errCode) {

		// Defers the result until 2400 ms after startTime. For example, a result at 900 ms is
		// posted with a 1500 ms delay, while one at 3000 ms is shown at once.
		long currentTime = System.currentTimeMillis();
		if( (currentTime - startTime) < 2400L ) {
			Message msg = Message.obtain();
			msg.arg1 = result?0:1;
			msg.arg2 = errCode;
			msg.what = MSG_UNLOCK_RESULT_DELAYED2;
			handler.sendMessageDelayed(msg, startTime + 2400L - currentTime);
		}else {
			showResult(result, errCode);
		}
	}

	/**
	 * The callback receives errCode 1 and the unlock result code as its value, just before the
	 * fragment dismisses itself.
	 */
	public void setResultCallback(ResultCallback<Integer> resultCallback) {
		this.resultCallback = resultCallback;
	}
}
