/*
 * Turns a list of feedback messages into RecyclerView rows and puts a day header row before the
 * first message of each calendar day that has no header yet. addMessages rebuilds the private
 * items list from scratch. getItemViewType maps each row to a view type from its item class and
 * the message's content_type and type, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then passes the item, with the listeners given through the three setters, to
 * the holder.
 */
package com.cydalin.ui.message.feedback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.common.util.DateUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.message.data.DateUtil;
import com.cydalin.ui.message.feedback.bean.FeedbackItem;
import com.cydalin.ui.message.feedback.bean.FeedbackMessageItem;
import com.cydalin.ui.message.feedback.bean.FeedbackSectionItem;
import com.cydalin.ui.message.feedback.holder.FeedbackMediaViewHolder;
import com.cydalin.ui.message.feedback.holder.FeedbackScoreViewHolder;
import com.cydalin.ui.message.feedback.holder.FeedbackSectionViewHolder;
import com.cydalin.ui.message.feedback.holder.FeedbackTextViewHolder;
import com.cydalin.ui.message.feedback.holder.FeedbackViewHolder;
import com.cydalin.ui.message.feedback.listener.OnResendListener;
import com.cydalin.ui.message.feedback.listener.OnRichTextClickListener;
import com.cydalin.ui.message.feedback.listener.OnScoreSubmitListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Holds header and message items in display order. Item count, view type and binding are all
     * read from this one list, so header rows count as adapter positions.
     */
    private List<FeedbackItem> items = new ArrayList<>();
    private OnScoreSubmitListener scoreSubmitListener;
    private OnResendListener resendListener;
    private OnRichTextClickListener richTextClickListener;
    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    public void setScoreSubmitListener(OnScoreSubmitListener scoreSubmitListener) {
        this.scoreSubmitListener = scoreSubmitListener;
    }

    public void setResendListener(OnResendListener resendListener) {
        this.resendListener = resendListener;
    }

    public void setRichTextClickListener(OnRichTextClickListener richTextClickListener) {
        this.richTextClickListener = richTextClickListener;
    }

    /**
     * Rebuilds the items from scratch on every call: old rows are cleared, each message gets its
     * day header if needed and then its own row, and one notifyDataSetChanged covers the whole
     * change. A null list returns before clearing, so the current rows stay.
     */
    public void addMessages(List<FeedbackMessage> messages) {
        if (messages == null) {
            return;
        }
        items.clear();
        for (FeedbackMessage message : messages) {
            addMessage(message);
        }
        notifyDataSetChanged();
    }

    private void addMessage(FeedbackMessage message) {
        addTimeSectionIfNeeded(message);
        FeedbackMessageItem item = new FeedbackMessageItem();
        item.data = message;
        items.add(item);
    }

    /**
     * Scans every header added so far, not just the last one, and skips the new header if any
     * existing header covers the message's day. For example, messages dated Mon, Mon, Tue, Mon
     * give header Mon, msg, msg, header Tue, msg, msg, so the last Monday message sits under the
     * Tuesday header.
     */
    private void addTimeSectionIfNeeded(FeedbackMessage message) {
        boolean needAdd = true;
        if (items.size() > 0) {
            for (FeedbackItem item : items) {
                if (item instanceof FeedbackSectionItem) {
                    if (DateUtils.isSameDay(((FeedbackSectionItem) item).createTime,
                            message.getCtime())) {
                        needAdd = false;
                        break;
                    }
                }
            }
        }

        Date date = DateUtils.parseDate(message.getCtime());
        if (needAdd) {
            FeedbackSectionItem sectionItem = new FeedbackSectionItem();
            sectionItem.createTime = message.ctime;
            long today = DateUtil.currentTime();
            long thisYearFirstDay = DateUtil.startOfYear();
            // The label is built from three values: the day difference between now and the message
            // time, whether the message time is after the start of this year, and the time itself.
            sectionItem.desc = DateUtil.formatDateLabel(DateUtil.dayDiff(today,
                    date.getTime()), date.getTime() > thisYearFirstDay, date.getTime());
            items.add(sectionItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType. Types 1 and 3 use left layouts, 2 and 4 use right
        // layouts, 5 uses the score layout, and 0 or any other value gets a day header.
        switch (viewType) {
            case 1:
                return new FeedbackTextViewHolder(LayoutInflater.from(context).inflate(R.layout.view_feedback_text_left,
                        parent, false));
            case 2:
                return new FeedbackTextViewHolder(LayoutInflater.from(context).inflate(R.layout.view_feedback_text_right,
                        parent, false));
            case 3:
                return new FeedbackMediaViewHolder(LayoutInflater.from(context).inflate(R.layout.view_feedback_image_left,
                        parent, false));
            case 4:
                return new FeedbackMediaViewHolder(LayoutInflater.from(context).inflate(R.layout.view_feedback_image_right,
                        parent, false));
            case 5:
                return new FeedbackScoreViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.view_feedback_score_left, parent, false));

            default:
                return new FeedbackSectionViewHolder(LayoutInflater.from(context).inflate(R.layout.view_feedback_section,
                        parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedbackItem item = items.get(position);
        if (holder instanceof FeedbackViewHolder) {
            if (item instanceof FeedbackMessageItem) {
                FeedbackMessageItem messageItem = (FeedbackMessageItem) item;
                // The listeners are copied onto the item on every bind, so listeners set after the
                // messages were added still reach the holder.
                messageItem.onScoreSubmitListener = scoreSubmitListener;
                messageItem.onResendListener = resendListener;
                messageItem.onRichTextClickListener = richTextClickListener;
                ((FeedbackViewHolder) holder).bind(context, messageItem);
            }
        } else if (holder instanceof FeedbackSectionViewHolder) {
            if (item instanceof FeedbackSectionItem) {
                ((FeedbackSectionViewHolder) holder).bind((FeedbackSectionItem) item);
            } else {
                ((FeedbackSectionViewHolder) holder).bind(new FeedbackSectionItem());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        FeedbackItem item = items.get(position);
        if (item instanceof FeedbackSectionItem) {
            return 0;
        } else if (item instanceof FeedbackMessageItem) {
            FeedbackMessage message = ((FeedbackMessageItem) item).data;
            // content_type chooses the layout family and type chooses the side: messages whose
            // type is feedback go right, and all others go left. An unknown or null content_type
            // falls through to 0 and is drawn with a header layout.
            if ("text".equals(message.content_type)) {
                return "feedback".equals(message.type) ? 2 : 1;
            } else if ("image".equals(message.content_type)
                    || "video".equals(message.content_type)) {
                return "feedback".equals(message.type) ? 4 : 3;
            } else if ("score_req".equals(message.content_type)) {
                return 5;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
