/*
 * Feeds the voice-dialogue RecyclerView: each AsrResponse becomes one row, and one extra spacer
 * row follows the last message. getItemViewType picks the row kind from the response's speaker,
 * action and list sizes. onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * casts it back and fills it, so the type constants must agree across all three methods. Rows that
 * offer choices host a nested list whose height is set from its item count. Taps in those lists
 * reach the shared click listener with both outer and inner positions.
 */
package com.cydalin.ui.asr.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.DateUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.asr.bean.AsrResponse;
import com.cydalin.ui.view.NestRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 对话适配器
 */

public class DialogueAdapter extends RecyclerView.Adapter {
    /**
     * View type ids; getItemViewType returns them, and both onCreateViewHolder and
     * onBindViewHolder branch on them.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_HUMAN = 1;
    private final int TYPE_AI_TEXT = 2;
    private final int TYPE_SET_SCENE = 3;
    private final int TYPE_SAME_LIST = 4;
    /**
     * Seven days in milliseconds, 604800000, which still fits in an int.
     */
    private final int ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;
    /** 对话列表 */
    private ArrayList<AsrResponse> messages;
    /** header的高度 */
    private int headerHeight;
    /** 同类型适配器单个item高度 */
    private float sameDevItemHeight = ResourceUtil
            .getDimension(R.dimen.asr_voice_same_dev_height);
    /** 对话列表 Recycer */
    private RecyclerView recyclerView;
    /** 列表点击监听 */
    private GestureTouchListener.OnItemClickListener listener;
    /** 适配器创建时间 */
    private long constructTime;
    /** 时间format */
    private SimpleDateFormat dateFormat;
    /** 时间拼装 */
    private final StringBuffer timeBuilder;


    /**
     * The creation time is recorded once. Human rows compare message times with it rather than
     * with the current clock, so the one-week cutoff stays fixed for the adapter's life.
     */
    public DialogueAdapter(RecyclerView mRecyclerView, GestureTouchListener.OnItemClickListener listener) {
        this.recyclerView = mRecyclerView;
        this.listener = listener;
        constructTime = System.currentTimeMillis();
        // Full date-and-time pattern for messages at least a week older than constructTime; it
        // uses the default locale.
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // Reused for every short time label and cleared with setLength(0) before each one is
        // built.
        timeBuilder = new StringBuffer();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // AI and human rows inflate the same dialogue layout; each bind hides the text view that
        // its row does not use.
        if (viewType == TYPE_AI_TEXT) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_dialogue,
                    parent, false);
            return new AiTextHolder(view);
        }
        if (viewType == TYPE_HUMAN) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_dialogue,
                    parent, false);
            return new AiHumanTimeHolder(view);
        }
        // Both list row kinds share one layout with a nested list; they differ only in the
        // adapters their holder sets up.
        if (viewType == TYPE_SAME_LIST) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_list,
                    parent, false);
            return new SameDevListHolder(view);
        }
        if (viewType == TYPE_SET_SCENE) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_list,
                    parent, false);
            return new SameSceneListHolder(view);
        }
        // Only the spacer type reaches this point; a bare TextView is enough because bind only
        // sets its height.
        TextView textView = new TextView(parent.getContext());
        return new PlainTextHolder(textView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int itemType = getItemViewType(position);
        // The spacer row sits at position messages.size() and has no message behind it. It must
        // return before messages.get, which would be out of range.
        if (itemType == TYPE_HEADER) {
            ((PlainTextHolder) holder).textView.setHeight(headerHeight);
            return;
        }
        final AsrResponse response = messages.get(position);
        switch (itemType) {
            case TYPE_AI_TEXT:
                AiTextHolder aiHolder = (AiTextHolder) holder;
                // AI rows show only the reply text.
                aiHolder.aiText.setText(response.tts);
                aiHolder.aiText.setVisibility(View.VISIBLE);
                aiHolder.humText.setVisibility(View.GONE);
                break;
            case TYPE_HUMAN:
                AiHumanTimeHolder humanHolder = (AiHumanTimeHolder) holder;
                // The user's utterance is placed into a formatted string resource.
                humanHolder.humText.setText(ResourceUtil.formatString(R.string.asr_hum_text, new Object[]{response.tts}));
                humanHolder.humText.setVisibility(View.VISIBLE);
                humanHolder.aiText.setVisibility(View.GONE);
                // A time label appears only for history messages that carry a ctime. Other human
                // rows hide it, so a recycled holder does not keep an old label.
                if (!TextUtils.isEmpty(response.ctime) && response.isHistroy) {
                    humanHolder.timeText.setVisibility(View.VISIBLE);

                    Date date = DateUtils.parseDate(response.ctime);
                    // Messages less than a week older than constructTime get the weekday, two
                    // spaces, then zero-padded hours and minutes. For example, 9:05 on a Monday
                    // shows the Monday name followed by 09:05. Older messages use dateFormat
                    // instead.
                    if (date.getTime() + ONE_WEEK_MILLIS > constructTime) {
                        timeBuilder.setLength(0);
                        timeBuilder.append(weekdayName(date));
                        timeBuilder.append("  ");
                        if (date.getHours() < 10) {
                            timeBuilder.append(0);
                        }
                        timeBuilder.append(date.getHours()).append(":");
                        if (date.getMinutes() < 10) {
                            timeBuilder.append(0);
                        }
                        timeBuilder.append(date.getMinutes());

                        humanHolder.timeText.setText(timeBuilder);
                    } else {
                        humanHolder.timeText.setText(dateFormat.format(date));
                    }
                } else {
                    humanHolder.timeText.setVisibility(View.GONE);
                }
                break;
            case TYPE_SAME_LIST:
                SameDevListHolder devHolder = (SameDevListHolder) holder;
                devHolder.aiText.setText(response.tts);
                // The device list wins when both lists have entries. The holder switches its
                // nested adapter first, so setItems fills the adapter now shown.
                if (response.sameDevList != null && !response.sameDevList.isEmpty()) {
                    devHolder.selectAdapter(true);
                    devHolder.currentAdapter.setItems(response.sameDevList);
                    devHolder.hintText.setText(
                            ResourceUtil.formatString(R.string.asr_same_dev_list_hint,
                                    new Object[]{response.sameDevList.size()}));
                    ViewGroup.LayoutParams params = devHolder.list.getLayoutParams();
                    // The nested list's height is row height times row count, so every row shows
                    // without inner scrolling. With a 60 px row and 3 devices it is 180 px.
                    params.height = (int) (sameDevItemHeight * response.sameDevList.size());
                } else if (response.sameSceneList != null && !response.sameSceneList.isEmpty()) {
                    devHolder.selectAdapter(false);
                    devHolder.currentAdapter.setItems(response.sameSceneList);
                    devHolder.hintText.setText(
                            ResourceUtil.formatString(R.string.asr_same_scene_list_hint,
                                    new Object[]{response.sameSceneList.size()}));
                    ViewGroup.LayoutParams params = devHolder.list.getLayoutParams();
                    params.height = (int) (sameDevItemHeight * response.sameSceneList.size());
                }
                break;
            case TYPE_SET_SCENE:
                // The setting choice always has exactly two rows. SettingSceneAdapter titles them
                // by position alone, so the first element can be null and the second only carries
                // response.data. The hint therefore reads 2, and the list is two rows tall.
                ArrayList<Object> list = new ArrayList<>(2);
                list.add(null);
                list.add(response.data);
                SameSceneListHolder sceneHolder = (SameSceneListHolder) holder;
                sceneHolder.adapter.setItems(list);
                sceneHolder.aiText.setText(response.tts);
                sceneHolder.hintText.setText(
                        ResourceUtil.formatString(R.string.asr_same_setting_list_hint, new Object[]{list.size()}));
                ViewGroup.LayoutParams params = sceneHolder.list.getLayoutParams();
                params.height = (int) (sameDevItemHeight * list.size());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the trailing spacer. While messages was never set the count
        // is 0, so there is no spacer either.
        return messages == null ? 0 : messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // header 处理尾部空白占位
        if (messages == null || position == messages.size()) {
            return TYPE_HEADER;
        }
        final AsrResponse response = messages.get(position);
        // speaker_type 0 marks a user message, and it wins over every AI-side check below.
        if (response.speaker_type == 0) {
            return TYPE_HUMAN;
        }
        // A set_scene action wins over list sizes. A list row is used only when a device or scene
        // list has more than one entry, so a single match falls back to plain AI text.
        if ("set_scene".equals(response.action)) {
            return TYPE_SET_SCENE;
        }
        if ((response.sameDevList != null && response.sameDevList.size() > 1)
                || (response.sameSceneList != null && response.sameSceneList.size() > 1)) {
            return TYPE_SAME_LIST;
        }

        return TYPE_AI_TEXT;
    }


    /**
     * Replaces the content by copying it; a null list is ignored and the old messages stay.
     * Observers are not notified here.
     */
    public void setMessages(ArrayList<AsrResponse> list) {
        if (list == null) {
            return;
        }
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.clear();
        messages.addAll(list);
    }

    /**
     * The height is applied to the spacer row the next time it is bound.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    private String weekdayName(Date date) {
        String[] names = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // names from Sunday. The clamp keeps a value below 0 from indexing the array.
        int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return names[index];

    }

    /**
     * ai语音回复 | 对象语音 | 回复时间
     */
    class AiHumanTimeHolder extends RecyclerView.ViewHolder {
        TextView aiText;
        TextView humText;
        TextView timeText;

        /**
         * Views are looked up once per holder; the human row uses humText and timeText and hides
         * aiText.
         */
        AiHumanTimeHolder(View itemView) {
            super(itemView);
            aiText = (TextView) itemView.findViewById(R.id.tv_asr_ai);
            humText = (TextView) itemView.findViewById(R.id.tv_asr_hum);
            timeText = (TextView) itemView.findViewById(R.id.tv_asr_time);
        }
    }

    /**
     * ai语音回复
     */
    class AiTextHolder extends RecyclerView.ViewHolder {

        TextView aiText;
        TextView humText;

        AiTextHolder(View itemView) {
            super(itemView);
            aiText = (TextView) itemView.findViewById(R.id.tv_asr_ai);
            humText = (TextView) itemView.findViewById(R.id.tv_asr_hum);
        }
    }

    /**
     * Holder for the trailing spacer row; its view is the TextView itself.
     */
    class PlainTextHolder extends RecyclerView.ViewHolder {
        TextView textView;

        PlainTextHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

    /**
     * 语音列表类型
     */
    class SameDevListHolder extends RecyclerView.ViewHolder {
        TextView aiText;
        TextView hintText;
        NestRecyclerView list;

        SameDevAdapter devAdapter;
        SameSceneAdapter sceneAdapter;

        BaseAsrAdapter currentAdapter;

        /**
         * Each holder builds both adapters once and swaps between them on bind. The touch listener
         * captures the outer RecyclerView and the click listener as they are when the holder is
         * created. Nested scrolling is off, so the inner list takes no part in the outer list's
         * scrolling.
         */
        SameDevListHolder(View itemView) {
            super(itemView);
            aiText = (TextView) itemView.findViewById(R.id.tv_asr_ai);
            hintText = (TextView) itemView.findViewById(R.id.tv_asr_hint);
            list = (NestRecyclerView) itemView.findViewById(R.id.rv_asr_dialogue_list);
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            list.addOnItemTouchListener(new GestureTouchListener(list.getContext(), recyclerView, list, listener));
            devAdapter = new SameDevAdapter();
            sceneAdapter = new SameSceneAdapter();
            list.setNestedScrollingEnabled(false);
        }

        /**
         * Sets the nested list's adapter and records it in currentAdapter, which onBindViewHolder
         * fills right after.
         */
        protected void selectAdapter(boolean isDevice) {
            if (isDevice) {
                list.setAdapter(devAdapter);
                currentAdapter = devAdapter;
            } else {
                list.setAdapter(sceneAdapter);
                currentAdapter = sceneAdapter;
            }
        }
    }

    /**
     * 设置场景类型
     */
    class SameSceneListHolder extends RecyclerView.ViewHolder {

        TextView aiText;
        TextView hintText;
        NestRecyclerView list;

        BaseAsrAdapter adapter;

        /**
         * Unlike the device holder, this holder attaches its setting adapter once here; each bind
         * only replaces its items.
         */
        SameSceneListHolder(View itemView) {
            super(itemView);
            aiText = (TextView) itemView.findViewById(R.id.tv_asr_ai);
            hintText = (TextView) itemView.findViewById(R.id.tv_asr_hint);
            list = (NestRecyclerView) itemView.findViewById(R.id.rv_asr_dialogue_list);
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            list.addOnItemTouchListener(new GestureTouchListener(list.getContext(), recyclerView, list, listener));
            adapter = new SettingSceneAdapter();
            list.setAdapter(adapter);
            list.setNestedScrollingEnabled(false);
        }
    }
}
