/*
 * Shows the voice-assistant conversation as a scrolling list in which each turn is one AsrResponse
 * held in resultList, with speaker_type 0 for the user and 1 for the assistant. The host activity
 * feeds it in order: onSpeechResult and addHumanSpeech with recognised text, onReplyPending once
 * the utterance is complete, and addResultItem for each reply. Scrolling works by resizing an
 * adapter header after layout, so the newest exchange sits in view. Taps and replies carrying an
 * action drive device tasks: unlocking doors, opening albums, logs or messages, and building a
 * timed scene. Those flows report back through postReply, which queues an assistant reply on
 * messageHandler.
 */
package com.cydalin.ui.asr.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.asr.AsrManager;
import com.cydalin.asr.semantic.SemanticResult;
import com.cydalin.asr.semantic.TalkRecord;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.TimeRange;
import com.cydalin.spotmau.scene.bean.TriggerTimeRange;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.scene.util.SceneIds;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.asr.adapter.CustomLayoutManager;
import com.cydalin.ui.asr.adapter.DialogueAdapter;
import com.cydalin.ui.asr.adapter.GestureTouchListener;
import com.cydalin.ui.asr.bean.AsrResponse;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.unlock.UnlockingFragment;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.smartDoor.dialog.PasswordInputDialog;
import com.cydalin.ui.smartDoor.unlock.DoorUnlockHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ASRResultFragment extends BaseAsrFragment implements View.OnClickListener {
    /**
     * Conversation in display order, oldest first; item clicks use the adapter position directly
     * as an index into it, so it must stay in step with what the adapter was last given.
     */
    private ArrayList<AsrResponse> resultList;
    private ImageView backButton;
    private TextView tempTextView;
    private RecyclerView recyclerView;
    private DialogueAdapter resultAdapter;
    private SwipeToLoadLayout swipeLoadLayout;
    /**
     * Set by onReplyPending and cleared by either add method; while set, the next human text
     * starts a new entry instead of overwriting the last one.
     */
    private boolean waitingReply;
    /**
     * Header height last handed to the adapter, in pixels.
     */
    private int scrollHeight;
    /**
     * Handles only what 101, sent by postReply: it first pads the list to a full screen and
     * scrolls to the end, and only then appends the reply, so the reply is added after that layout
     * pass.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message == null) {
                return false;
            }
            if (message.what == 101) {
                final AsrResponse response = (AsrResponse) message.obj;
                scrollToBottom(-1, true, new ResultCallback(){
                    @Override
                    public void onResultCallback(int code, Object data) {
                        addResultItem(response);
                    }
                });
            }
            return true;
        }
    });

    @Override
    public void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.iv_asr_back);
        tempTextView = (TextView) view.findViewById(R.id.tv_asr_temp);
        backButton.setOnClickListener(this);


        swipeLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        // Pull-to-refresh is switched off at setup, so loadHistory runs only once refreshing is
        // enabled on this layout.
        swipeLoadLayout.setRefreshEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        CustomLayoutManager manager = new CustomLayoutManager(activity, RecyclerView.VERTICAL, false);
        manager.setVerticalScrollEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);

        resultAdapter = new DialogueAdapter(recyclerView, new GestureTouchListener.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, View holderItemView, int holderAdapterPosition, int section) {

            }

            @Override
            public void onItemClick(View view, View holderItemView, int holderAdapterPosition, int section) {

                // Taps are ignored while the assistant is speaking, so a new request cannot
                // overlap the current one.
                if (activity.isSpeaking()) {
                    activity.showTipToast(R.string.asr_main_bout);
                    return;
                }

                final AsrResponse response = resultList.get(holderAdapterPosition);
                if (response == null) {
                    return;
                }


                // For a scene reply, section 0 asks the assistant to run the scene once; any other
                // section builds a timed scene named after the text of the entry just above the
                // tapped one.
                if ("set_scene".equals(response.action)) {
                    if (section == 0) {  // 执行一次
                        activity.sendText(ResourceUtil.getString(R.string.asr_setting_scene_once), response.context);
                    } else {
                        createTimingScene(resultList.get(holderAdapterPosition - 1).tts, response.data);
                    }
                    return;
                }
                if (!TextUtils.isEmpty(response.action)) {

                    // An action reply acts on the device the user picked; the part of device_id
                    // before the first underscore is the key used for the DeviceCenter lookup.
                    if (response.sameDevList == null) {
                        return;
                    }
                    String deviceId = response.sameDevList.get(section).device_id;
                    DeviceBase device = DeviceCenter.getInstance()
                            .getDevice(deviceId.split("_")[0]);
                    handleAction(response, device);
                } else if (response.sameSceneList != null) {
                    SemanticResult.SceneItem sameScene = response.sameSceneList.get(section);
                    response.context.put("scene_id", sameScene.scene_id);

                    activity.sendText(sameScene.zone_name + "的" + sameScene.scene_name, response.context);
                } else if (response.sameDevList != null) {
                    SemanticResult.DeviceItem2 sameDev = response.sameDevList.get(section);
                    response.context.put("device_id", sameDev.device_id);
                    activity.sendText(sameDev.zone_name + "的" + sameDev.device_name, response.context);
                }
            }
        });
        recyclerView.setAdapter(resultAdapter);
        resultList = new ArrayList<>();
    }

    /**
     * Shows an empty live-transcript line before any text arrives.
     */
    public void showTempText() {
        setTempTextVisible(true);
    }

    /**
     * Each partial result replaces the current human entry, as addHumanSpeech decides.
     */
    public void onSpeechResult(String text) {
        setTempTextVisible(true);
        addHumanSpeech(text, true);
    }

    private void setTempTextVisible(boolean visible) {
        // The back button is shown and hidden together with the transcript line.
        setBackVisible(visible);
        tempTextView.setText("");
        tempTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Clicks are detached until the scroll below finishes, then handed to the activity, so the
        // line cannot be tapped mid-scroll.
        tempTextView.setOnClickListener(null);
        if (visible) {
            // A synthetic ACTION_CANCEL ends any touch or fling the list is handling before it is
            // scrolled programmatically.
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            scrollToBottom(-1, true, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    tempTextView.setOnClickListener(activity);
                }
            });
        }
    }

    public void addHumanSpeech(String humanText, boolean contains) {

        // A new human entry starts when the list is empty, the last entry is an assistant reply,
        // or a reply is pending; otherwise the text overwrites the last human entry. For example,
        // partials "turn" then "turn on" while no reply is pending leave one entry reading "turn
        // on".
        if (resultList.isEmpty() || resultList.get(resultList.size() - 1).speaker_type == 1 || waitingReply) {
            waitingReply = false;

            AsrResponse response = new AsrResponse();
            response.speaker_type = 0; // 人
            response.tts = humanText;
            resultList.add(response);
        } else {
            resultList.get(resultList.size() - 1).tts = humanText;
        }
        // Only the list data changes here; the adapter is refreshed later by onReplyPending or
        // addResultItem.
        tempTextView.setText(ResourceUtil.formatString(R.string.asr_hum_text, new Object[]{humanText}));
    }

    /**
     * ai回复内容
     */
    public void addResultItem(AsrResponse response) {
        waitingReply = false;
        // The reply's timestamp is copied to the most recent human entry, which is where
        // loadHistory later reads its paging cursor.
        if (!TextUtils.isEmpty(response.ctime)) {
            for (int i = resultList.size() - 1; i >= 0; i--) {
                if (resultList.get(i).speaker_type == 0) {
                    resultList.get(i).ctime = response.ctime;
                    break;
                }
            }
        }

        resultList.add(response);
        resultAdapter.setMessages(resultList);
        resultAdapter.notifyDataSetChanged();

        // Scrolling is deferred to the next layout, when the new row's height is known.
        scrollToLatest();
        // A reply with an action may run at once; dispatchSameDevAction does so only when a single
        // device matched.
        if (!TextUtils.isEmpty(response.action)) {
            dispatchSameDevAction(response);
        }
    }

    /**
     * 等待结果
     */
    public void onReplyPending() {
        // Shows the human text collected so far and marks that the next human text belongs to a
        // new turn.
        resultAdapter.setMessages(resultList);
        resultAdapter.notifyDataSetChanged();

        waitingReply = true;
    }

    private void scrollToBottom(int dividingLine, boolean smooth, final ResultCallback callback) {
        // A negative value means one full list height of header, which is enough to push every row
        // out of view so the end can be reached.
        if (dividingLine < 0) {
            dividingLine = recyclerView.getHeight();
        }
        scrollHeight = dividingLine;
        resultAdapter.setHeaderHeight(dividingLine);
        resultAdapter.notifyDataSetChanged();
        if (smooth) {
            // Only the smooth path scrolls and reports back, with code 200, after the next layout;
            // with smooth false the callback is never called, so callers pass null.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Scrolling by the whole content range overshoots on purpose, and the list
                    // stops at its last row.
                    recyclerView.scrollBy(0, recyclerView.computeVerticalScrollRange());
                    if (callback != null) {
                        callback.onResultCallback(200, null);
                    }
                }
            });
        }
    }

    /**
     * Sizes the header so that it, together with the rows from the latest human entry to the end,
     * fills one list height.
     */
    private void scrollToLatest() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Clearing the transcript line also hides the back button.
                setTempTextVisible(false);   // 只有显示结果出来了才隐藏temp view
                if (resultList == null){
                    return;
                }
                // If the last row has not been laid out, no heights can be measured, so the header
                // is dropped to zero.
                RecyclerView.ViewHolder endHolder = recyclerView.findViewHolderForAdapterPosition(resultList.size() - 1);
                if (endHolder == null){
                    Logs.error("1718", "end holder == null");
                    scrollToBottom(0,false,null);
                    return;
                }

                scrollHeight = recyclerView.getHeight();
                // Walks back from the end, subtracting each laid-out row's height, and stops at
                // the first human entry. Example: list height 1200, human row 150, reply row 400
                // gives a header of 650; a negative result is raised to 0.
                for (int i = resultList.size() - 1; i >= 0 ;i--){
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null){
                        scrollHeight -= holder.itemView.getHeight();
                    }
                    if (resultList.get(i).speaker_type != 0){
                        continue;
                    }

                    if (scrollHeight < 0){
                        scrollHeight = 0;
                    }

                    Logs.error("1718"," 回复完成 == " + scrollHeight);

                    break;
                }

                // 依据第一次人发送消息的地方开始往下滚动
                scrollToBottom(scrollHeight, false, null);

            }
        });
    }

    private void loadHistory() {
        // The cursor is the ctime of the first entry, or null when the list is empty.
        String moreCtime = null;
        if (resultList != null && !resultList.isEmpty()) {
            moreCtime = resultList.get(0).ctime;
        }
        AsrManager.getInstance().fetchHistory(moreCtime, new ResultCallback<ArrayList<TalkRecord>>() {
            @Override
            public void onResultCallback(int code, ArrayList<TalkRecord> data) {
                int count = 0;
                // Code 200 with no records shows an "empty history" message; any other code shows
                // the error message.
                if (code == 200 && (data == null || data.isEmpty())) {
                    activity.showError(ResourceUtil.getString(R.string.asr_get_history_empty));
                } else if (code == 200) {
                    AsrResponse item;
                    // Each record is inserted at index 0, reply first, then human, so a record
                    // reads human above reply and later records land above earlier ones. For
                    // records [A, B] the list begins hB, aB, hA, aA.
                    for (TalkRecord history : data) {
                        if (!TextUtils.isEmpty(history.ai)) {
                            item = new AsrResponse();
                            item.speaker_type = 1;
                            item.tts = history.ai;
                            resultList.add(0, item);
                            count++;
                        }
                        if (!TextUtils.isEmpty(history.human)) {
                            item = new AsrResponse();
                            item.tts = history.human;
                            // Only human entries carry ctime, which later becomes the next paging
                            // cursor when such an entry is first.
                            item.ctime = history.ctime;
                            item.isHistroy = true;
                            resultList.add(0, item);
                            count++;
                        }
                    }

                    resultAdapter.setMessages(resultList);
                    // count equals the rows just prepended, so only that range at the top is
                    // announced.
                    resultAdapter.notifyItemRangeInserted(0, count);
                } else {
                    activity.showError(ResourceUtil.getString(R.string.asr_get_history_err));
                }
                // The refresh spinner is stopped on every branch.
                swipeLoadLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 对相同设备/场景的指令进行响应
     */
    private void dispatchSameDevAction(AsrResponse response) {
        // Looks up the first matched device; with no match or an unknown id nothing happens.
        DeviceBase device = response.sameDevList != null && !response.sameDevList.isEmpty() ?
                DeviceCenter.getInstance().getDevice(response.sameDevList.get(0).device_id.split("_")[0]) : null;
        if (device == null) {
            return;
        }
        // With several matches the user must choose by tapping an item in the reply.
        if (response.sameDevList.size() == 1) {
            handleAction(response, device);
        }
    }

    private void handleDevice(DeviceBase device) {

        // Smart doors follow their own flow; every other device goes through the door-lock checks
        // below.
        if (device.category == CategoryType.SmartDoor) {
            openSmartDoor(device);
            return;
        }

        // A non-empty block reason is posted as the reply and stops the unlock.
        String blockReason = DoorLockHelper.getUnlockBlockReason(device.id);
        if (!TextUtils.isEmpty(blockReason)) {
            LockStatusResPayload status = (LockStatusResPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
            postReply(blockReason, true);
            return;
        }

        if (!GroupHelper.GroupPermissionHelper.hasPermission(device)) {
            postReply(ResourceUtil.getString(R.string.device_no_permission), true);
            return;
        }

        // When a stored opening value is kept, it is used without asking; otherwise the user is
        // prompted for a password.
        if (DoorLockHelper.isKeepSet(device.id) && !StringUtils.isEmpty(DoorLockHelper.getOpenValue(device.id))) {
            unlockDoorLock(device, DoorLockHelper.getOpenValue(device.id));
        } else {
            verifyDoorLock(device);
        }
    }
    private void openSmartDoor(final DeviceBase device) {
        // The checks run in sequence and a later failure overwrites an earlier message. For
        // example, a door that is offline and has no status reports only the missing status.
        String reason = null;
        if (!device.isRemoteConnected()) {
            reason = ResourceUtil.getString(R.string.device_offline);
        }


        if (!GroupHelper.GroupPermissionHelper.hasPermission(device)) {
            reason = ResourceUtil.getString(R.string.device_no_permission);
        }

        LockStatusInfo status = (LockStatusInfo) device.transformRealTimeStatus(device.getRealTimeStatus());
        if (status == null) {
            reason = ResourceUtil.getString(R.string.home_dev_no_status);
        }

        if (!TextUtils.isEmpty(reason)) {
            postReply(reason, true);
        } else {
            PasswordInputDialog inputDialog = PasswordInputDialog.newInstance(device.id);
            inputDialog.setResultCallback(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String pwd) {

                    // After a password is entered, the unlock request's dialog is shown; success
                    // posts the open hint, and failure posts the returned description.
                    DoorUnlockHelper.createUnlockRequest(device.id, pwd, new ResultCallback<String>() {
                        @Override
                        public void onResultCallback(int code, String description) {

                            if (code == 200) {

                                DoorUnlockHelper.showDoorOpenHint(activity);
                                postReply(ResourceUtil.getString(R.string.sm_door_open_hint), false);

                            } else {
                                postReply(description, false);
                            }

                        }
                    }
                    ).show(getFragmentManager(), "SmartDoorUnlockingFragment");
                }
            });
            inputDialog.show(getFragmentManager(), "SmartDoorInputPwdDialog");
        }

    }

    /**
     * Also driven by setTempTextVisible.
     */
    public void setBackVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each password entered goes straight to unlockDoorLock.
     */
    private void verifyDoorLock(final DeviceBase device) {
        DoorLockHelper.showInputPwdDialog(activity, device, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String pwd) {
                unlockDoorLock(device, pwd);
            }
        });
    }

    private void unlockDoorLock(final DeviceBase device, String pwd) {
        UnlockingFragment unlockingFragment = UnlockingFragment.newInstance(device.id, pwd);
        unlockingFragment.setResultCallback(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer data) {
                // On a failed result, if the helper clears the stored opening value, the user is
                // asked for a password again; the result message is posted in every case.
                if (data != 200 && DoorLockHelper.clearOpenOnError(device.id, data)) {
                    verifyDoorLock(device);
                }
                postReply(DoorLockHelper.getUnlockResultMessage(device.id, data), false);
            }
        });
        unlockingFragment.show(getFragmentManager(), "showUnlockingDialog");
    }

    /**
     * Replies raised by device flows enter the list through messageHandler, which scrolls first
     * and then appends. Both branches use a zero delay, so speaker does not change timing.
     */
    private void postReply(String msg, boolean speaker) {
        AsrResponse reply = new AsrResponse();
        reply.tts = msg;
        reply.speaker_type = 1; // AI
        Message message = Message.obtain();
        message.what = 101;
        message.obj = reply;
        messageHandler.sendMessageDelayed(message, speaker ? 0L : 0L);
    }


    /**
     * A null device shows an error. Each known action opens its screen, and set_scene needs
     * nothing here because the item click already handled it.
     */
    private void handleAction(AsrResponse response, DeviceBase device) {
        if (device == null) {
            activity.showError(ResourceUtil.getString(R.string.asr_same_dev_null));
        } else {
            if ("unlock".equals(response.action)) {
                handleDevice(device);
            } else if ("open_cloud_album".equals(response.action)) {
                ActivityLauncher.openVisitorCloudForDevice(activity, device);
            } else if ("open_local_album".equals(response.action)) {
                ActivityLauncher.openIpcAlbum(activity, device.id);
            } else if ("open_log_page".equals(response.action)) {
                ActivityLauncher.openDeviceWebPage(activity, device.id);
            } else if ("open_message_page".equals(response.action)) {
                openDeviceMessage(device);
            } else if ("set_scene".equals(response.action)) {
                // nothing 已处理
            }
        }
    }

    private void createTimingScene(String originScene, HashMap<String,Object> data) {
        // Only the family head or a user who manages a zone may create scenes.
        if (!FamilyManager.isFamilyHead() && !ComponentLocator.getDeviceSceneManager().hasManagedZone()) {
            postReply(ResourceUtil.getString(R.string.scene_not_permission), true);
            return;
        }
        ControlScene scene = new ControlScene(SceneIds.nextSecondId(), originScene, SceneIcon.TIMING.getSceneIcon());

        TriggerTimeRange triggerTime = new TriggerTimeRange();

        try {
            // 自动生成时间设置,
            ArrayList<Double> peroid = (ArrayList<Double>) data.get("peroid");
            triggerTime.repeat = new TimeRange();
            triggerTime.trig_end_time = null;
            triggerTime.repeat.end_time = null;
            if (peroid != null) {
                for (double p : peroid) {
                    if (triggerTime.repeat.week_valid == null) {
                        triggerTime.repeat.week_valid = new ArrayList<>(peroid.size());
                    }
                    if (p == 0) {
                        triggerTime.repeat.week_valid.add(7);
                    } else {
                        triggerTime.repeat.week_valid.add((int) p);
                    }
                }
            }
        } catch (Exception e) {
            Logs.warn("IFLYEngine", Log.getStackTraceString(e));
            Logs.warn("IFLYEngine", data.toString());
        }
        String timepoint = null;
        // timepoint 形如 "14:30", 换算成当天的秒数
        try {
            timepoint = (String) data.get("timepoint");
            if (!TextUtils.isEmpty(timepoint)) {
                timepoint = timepoint.trim();
                // "钟" becomes "00" and the listed time-of-day words are removed, so only digits
                // and colons should remain. The hour is used as written.
                timepoint = timepoint.replace("钟", "00")
                        .replace("早上", "")
                        .replace("中午", "")
                        .replace("晚上", "")
                        .replace("凌晨", "")
                        .replace("上午", "")
                        .replace("下午", "");
                if (TextUtils.isEmpty(timepoint)) {
                    triggerTime.trig_bgn_time = 0;
                } else {
                    // Empty pieces are skipped, the first piece is the hour and the second is the
                    // minutes, and any more are ignored. "14:30" gives 14*3600 + 30*60 = 52200,
                    // while ":30" reads 30 as the hour, which is out of range and becomes 0.
                    String[] ts = timepoint.split(":");
                    int position = 0;
                    int hour = 0;
                    int minutes = 0;
                    for (int i = 0; i < ts.length; i++) {
                        if ("".equals(ts[i])) {
                            // NOP
                        } else if (position == 0) {
                            hour = Integer.parseInt(ts[i]);
                            // Hours outside 0 to 23 become 0, and minutes are kept within 0 to 60.
                            if (hour >= 24) {
                                hour = 0;
                            }
                            if (hour < 0) {
                                hour = 0;
                            }
                            hour = hour * 60 * 60;
                            position++;
                        } else if (position == 1) {
                            minutes = Integer.parseInt(ts[i]);
                            if (minutes > 60) {
                                minutes = 60;
                            } else if (minutes < 0) {
                                minutes = 0;
                            }
                            minutes = minutes * 60;
                            position++;
                        }
                    }
                    int bgnSecond = 0;
                    bgnSecond += hour + minutes;
                    triggerTime.trig_bgn_time = bgnSecond;
                }
            } else {
                triggerTime.trig_bgn_time = 0;
            }
        } catch (Exception e) {
            Logs.warn("IFLYEngine", Log.getStackTraceString(e));
            Logs.warn("IFLYEngine", " timepoint == " + timepoint);
            triggerTime.trig_bgn_time = 0;
        }


        scene.getTimingV2().add(triggerTime);
        scene.setMode(2);
        // The new scene is handed over through SceneManager's current scene, and the edit screen
        // receives only its id.
        SceneManager.getInstance().setCurrentScene(scene);
        Intent intent = new Intent(activity, OnekeyEditActivity.class);
        intent.putExtra("sscene_id", scene.sceneId);
        startActivity(intent);
    }

    /**
     * Opens the device's message list, then clears that device's unread count for the current
     * family and user.
     */
    private void openDeviceMessage(DeviceBase device) {
        if (device != null) {
            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
            intent.putExtra("TYPE", Type.DEVICE.key);
            intent.putExtra("DEVICE", device.id);
            intent.putExtra("USER", 0);
            intent.putExtra("TITLE", device.name);
            startActivity(intent);

            UnreadQueryParams deviceMessage = new UnreadQueryParams();
            deviceMessage.msgType = "device";
            deviceMessage.targetDeviceId = device.id;
            UserSession userManager = ComponentHub.getComponent(UserSession.class);
            MessageMaster.Companion.getInstance().clearUnreadCount(FamilyManager.getId(), userManager.getUserId(), deviceMessage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_asr_back:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending replies so none runs after the fragment is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_asr_result;
    }
}
