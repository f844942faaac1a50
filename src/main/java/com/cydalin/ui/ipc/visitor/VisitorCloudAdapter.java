/*
 * Shows visitor records as a RecyclerView timeline, grouped under one header row per day, on top
 * of the header and footer support of HeaderFooterAdapter. addRecords adds a DateItem for each day
 * not yet in the list and a RecordItem for each record, and keeps a per-day record count that
 * removeRecords decrements so that emptied headers are dropped. Binding a record row chooses a
 * status overlay from media_type and cloud_store, then gets a thumbnail URL, either directly with
 * the user token appended or from VisitorCloudManager.getSignUrls, and hands it to ImageLoader.
 * Async callbacks compare the holder's boundItem so that results for recycled rows are discarded.
 * Edit mode shows selection marks, and each row stores its content position as a view tag for the
 * shared click listener.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.cloud.DateFormatter;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.DateUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.view.HeaderFooterAdapter;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 访客录像适配器
 */
public class VisitorCloudAdapter extends HeaderFooterAdapter {
    /**
     * Used to inflate rows and resolve resources, and to call tip methods on the host when it is a
     * VisitorCloudActivity.
     */
    private Context context;
    /**
     * Flat content list in display order: a DateItem followed by the RecordItems of its day.
     * Indexes are content positions, so header rows of the base adapter are not counted.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Put into mediaView by every non-playback state so a recycled row never shows an old
     * thumbnail; ImageLoader also uses it as its error and fallback image.
     */
    private final int placeholderRes = R.drawable.video_background_2;
    /**
     * When true, record rows show their select mark and accept row clicks; turning it off clears
     * every selection.
     */
    private boolean editMode;
    /**
     * 是否隐藏时间轴上最后的一条线
     */
    private boolean hideLastLine = false;

    public VisitorCloudAdapter(Context context) {
        this.context = context;
    }

    /**
     * No notify is issued here, so the change shows only when the last record row is next bound.
     */
    public void setHideLastLine(boolean hideLastLine) {
        this.hideLastLine = hideLastLine;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 2 is a record row; every other type is inflated as a day header. The values
        // must match getContentItemType.
        if (2 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_visitor_cloud_item, parent, false);
            holder = new RecordViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_visitor_cloud_section, parent, false);
            holder = new DateViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getContentItemType(int contentPosition) {
        // RecordItem maps to 2 and DateItem to 1. onBindViewHolder also tests for 2 when it
        // handles payloads.
        ListItem item = items.get(contentPosition);
        int type;
        if (item instanceof RecordItem) {
            type = 2;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public int getContentItemCount() {
        return items.size();
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof RecordViewHolder) {
            final RecordItem item = (RecordItem) items.get(position);
            final RecordViewHolder visitorHolder = (RecordViewHolder) viewHolder;
            visitorHolder.timeView.setText(item.clockTime);
            // The tag is read back by the click listener in RecordViewHolder to find the item; the
            // payload bind refreshes it after moves.
            visitorHolder.itemView.setTag(position);
            // Set before any async work starts, so the callbacks below can detect that this holder
            // has since been rebound to another item.
            visitorHolder.boundItem = item;

            // A message that contains %username% is rebuilt with the name filled in and coloured;
            // any other message is shown as is.
            if (!TextUtils.isEmpty(item.record.msg) && item.record.msg.contains("%username%")) {
                visitorHolder.msgView.setText(buildMessageText(item));
            } else {
                visitorHolder.msgView.setText(item.record.msg);
            }

            // A media_type of 0 leads to the not-set overlay. Any other value goes on to the
            // cloud_store check, where 0 shows the expired overlay; everything else shows loading
            // while the thumbnail is resolved.
            if (item.record.media_type != 0) {
                if (isLocalRecord(item.record)) {
                    showExpiredState(visitorHolder);
                } else {
                    showLoadingState(visitorHolder);

                    if (!TextUtils.isEmpty(item.record.image)) {
                        // A value starting with http is loaded directly, with the user token
                        // joined on with '&' as a further query parameter.
                        if (item.record.image.startsWith("http")) {
                            String url = item.record.image + "&user_token=" + TokenUtils.getUserToken();
                            loadThumbnail(url, visitorHolder, item);
                        } else {
                            // Any other value is sent as a storage key to getSignUrls, whose
                            // result map is looked up with that same key.
                            final List<String> key = new ArrayList<>();
                            key.add(item.record.image);
                            VisitorCloudManager.getSignUrls(key, new ResultCallback() {
                                @Override
                                public void onResultCallback(int resultCode, Object data) {
                                    // If the holder was rebound while the request ran, the result
                                    // is dropped so it cannot overwrite the newer row.
                                    if (visitorHolder.boundItem != item) {
                                        return;
                                    }
                                    HashMap<String, String> map = (HashMap<String, String>) data;
                                    String url = null;
                                    // Both resultCode 200 and a non-null map are needed; a missing
                                    // or empty entry ends in the failure overlay.
                                    if (200 == resultCode && map != null) {
                                        url = map.get(item.record.image);
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        loadThumbnail(url, visitorHolder, item);
                                    } else {
                                        showFailureState(visitorHolder, item);
                                    }
                                }
                            });
                        }
                    } else {
                        showFailureState(visitorHolder, item);
                    }
                }
            } else {
                showNoSetState(visitorHolder);
            }

            // Album info and duration are shown only for cloud videos, meaning media_type 2 with
            // cloud_store other than 0.
            visitorHolder.albumInfoView.setVisibility(isCloudVideo(item) ? View.VISIBLE : View.GONE);
            // The timeline line is hidden only on the last content row, and only when hideLastLine
            // is set.
            visitorHolder.timeLineView.setVisibility(position == getContentItemCount() - 1 && hideLastLine ? View.GONE : View.VISIBLE);

            if (isCloudVideo(item)) {
                visitorHolder.durationView.setVisibility(View.VISIBLE);

                // The duration is formatted once and cached on the item, so later binds of the
                // same record reuse the text.
                if (TextUtils.isEmpty(item.timeSpanText)) {
                    item.timeSpanText = DateFormatter.formatDuration(item.record.time_span);
                }

                visitorHolder.durationView.setText(item.timeSpanText);
            } else {
                visitorHolder.durationView.setVisibility(View.GONE);
            }

            visitorHolder.selectView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            visitorHolder.selectView.setSelected(item.selected);
            // This runs after the constructor set the click listener, which makes the row
            // clickable, so row clicks work only in edit mode. mediaView keeps its own listener.
            visitorHolder.itemView.setClickable(editMode);
        } else if (viewHolder instanceof DateViewHolder) {
            final DateItem item = (DateItem) items.get(position);
            DateViewHolder dateHolder = (DateViewHolder) viewHolder;
            dateHolder.yearView.setText(String.valueOf(item.year));
            // The month number goes through a string resource format; the day is zero-padded to
            // two digits, so 5 shows as 05.
            dateHolder.monthView.setText(String.format(context.getString(R.string.visitor_date_month), item.month));
            dateHolder.dayView.setText(String.format(Locale.getDefault(), "%02d", item.day));
            dateHolder.itemView.setTag(position);
            // The spacer appears only above the first content row.
            if (position == 0) {
                dateHolder.dateSpaceView.setVisibility(View.VISIBLE);
            } else {
                dateHolder.dateSpaceView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isCloudVideo(RecordItem item) {
        return isVideoRecord(item) && !isLocalRecord(item.record);
    }

    private boolean isVideoRecord(RecordItem item) {
        return item.record.media_type == 2;
    }

    /**
     * Records with cloud_store 0 get the expired overlay during binding and never count as cloud
     * videos.
     */
    private boolean isLocalRecord(CloudVisitorRecord record) {
        return record.cloud_store == 0;
    }

    /**
     * Replaces every %username% with the record's username. When the username is empty, it uses
     * the stranger string if user_id is 0 and an empty string otherwise. Only the first occurrence
     * is coloured. Example: msg "%username% rang", username "Ann" gives "Ann rang" with the span
     * from 0 to 3; with an empty name the span has zero length.
     */
    private SpannableString buildMessageText(RecordItem item) {
        String username = "";
        String message;

        if (!TextUtils.isEmpty(item.record.username)) {
            username = item.record.username;
            message = item.record.msg.replace("%username%", item.record.username);
        } else if (item.record.user_id == 0) {
            username = context.getString(R.string.visitor_stranger_name);
            message = item.record.msg.replace("%username%", username);
        } else {
            message = item.record.msg.replace("%username%", "");
        }

        SpannableString spnString = new SpannableString(message);
        // Known users (user_id above 0) get the main colour; everyone else gets the alert colour.
        int colorRes = item.record.user_id > 0 ? R.color.public_color_main : R.color.public_color_text_alert;
        // The start index comes from the original msg. Text before the first placeholder is
        // unchanged by the replacement, so the index is the same in the new message.
        int startPos = item.record.msg.indexOf("%username%");
        int endPos = startPos + username.length();
        spnString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spnString;
    }


    /**
     * Reached only after a thumbnail loads: the status text is hidden and the play icon is shown
     * for media_type 2 only.
     */
    private void showPlaybackState(RecordViewHolder visitorHolder, RecordItem item) {
        visitorHolder.statusText.setVisibility(View.GONE);

        if (isVideoRecord(item)) {
            visitorHolder.statusView.setVisibility(View.VISIBLE);
            visitorHolder.statusView.setImageResource(R.drawable.btn_ipc_playback);
        } else {
            visitorHolder.statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Like the other overlay states, this shows both the icon and the text and resets the
     * thumbnail to the placeholder.
     */
    private void showExpiredState(RecordViewHolder visitorHolder) {
        visitorHolder.statusView.setVisibility(View.VISIBLE);
        visitorHolder.statusText.setVisibility(View.VISIBLE);
        visitorHolder.statusView.setImageResource(R.drawable.video_status_expired);
        visitorHolder.statusText.setText(R.string.visitor_out_od_date);
        visitorHolder.mediaView.setImageResource(placeholderRes);
    }

    private void showLoadingState(RecordViewHolder visitorHolder) {
        visitorHolder.statusView.setVisibility(View.VISIBLE);
        visitorHolder.statusText.setVisibility(View.VISIBLE);
        visitorHolder.statusView.setImageResource(R.drawable.video_status_loading);
        visitorHolder.statusText.setText(R.string.visitor_loading);
        visitorHolder.mediaView.setImageResource(placeholderRes);
    }

    private void showNoSetState(RecordViewHolder visitorHolder) {
        visitorHolder.statusView.setVisibility(View.VISIBLE);
        visitorHolder.statusText.setVisibility(View.VISIBLE);
        visitorHolder.statusView.setImageResource(R.drawable.video_status_donotset);
        visitorHolder.statusText.setText(R.string.visitor_no_set);
        visitorHolder.mediaView.setImageResource(placeholderRes);
    }

    /**
     * Entered when the thumbnail request fails with FileNotFoundException; the host activity also
     * gets the record to show its uploading tip.
     */
    private void showUploadingState(RecordViewHolder visitorHolder, RecordItem item) {
        visitorHolder.statusView.setVisibility(View.VISIBLE);
        visitorHolder.statusText.setVisibility(View.VISIBLE);
        visitorHolder.statusView.setImageResource(R.drawable.video_status_upload);
        visitorHolder.statusText.setText(R.string.visitor_uploading);
        visitorHolder.mediaView.setImageResource(placeholderRes);

        if (context instanceof VisitorCloudActivity) {
            ((VisitorCloudActivity) context).showUploadingTip(item.record);
        }
    }

    /**
     * Reached from a failed sign request, an empty image value or a failed image load; the host
     * activity is told so it can show its load-fail tip.
     */
    private void showFailureState(RecordViewHolder visitorHolder, RecordItem item) {
        visitorHolder.statusView.setVisibility(View.VISIBLE);
        visitorHolder.statusText.setVisibility(View.VISIBLE);
        visitorHolder.statusView.setImageResource(R.drawable.video_status_failure);
        visitorHolder.statusText.setText(R.string.visitor_fail);
        visitorHolder.mediaView.setImageResource(placeholderRes);

        if (context instanceof VisitorCloudActivity) {
            ((VisitorCloudActivity) context).showLoadFailTip(item.record);
        }
    }

    private void loadThumbnail(String url, final RecordViewHolder visitorHolder, final RecordItem item) {
        // Thumbnails are drawn with corners rounded by the public_radius_18px dimension, converted
        // to whole pixels.
        ImageOptions options = new ImageOptions.Builder()
                .error(placeholderRes)
                .fallback(placeholderRes)
                .placeholder(placeholderRes)
                .radius((int) context.getResources().getDimension(R.dimen.public_radius_18px))
                .build();
        ImageLoader.showWithListener(context, url, visitorHolder.mediaView, options, new ImageLoadCallback<Drawable>() {
            @Override
            public void onResult(Object tag, Drawable resource) {
                // Guards against a recycled holder: only the item that started the load may change
                // the overlay.
                if (visitorHolder.boundItem != item) {
                    return;
                }
                showPlaybackState(visitorHolder, item);
            }

            @Override
            public void onError(Object tag, Throwable e, String error) {
                if (visitorHolder.boundItem != item) {
                    return;
                }
                // 文件不存在表示录像仍在上传
                if (e instanceof FileNotFoundException) {
                    showUploadingState(visitorHolder, item);
                } else {
                    // Every other load error shows the failure overlay.
                    showFailureState(visitorHolder, item);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String key = (String) payloads.get(0);
            if (key.equals("change_position")) {
                if (getItemViewType(position) == 2) {
                    ((RecordViewHolder) holder).itemView.setTag(position - getHeaderCount());
                } else {
                    ((DateViewHolder) holder).itemView.setTag(position - getHeaderCount());
                }
            }
        }
    }

    /**
     * Null or empty input is ignored. For the first page, records are taken in reverse and each is
     * put at index 1, so the batch keeps its order at the top. Example: [A,B,C] from one day
     * becomes header, A, B, C. Later pages are appended in order. One notifyDataSetChanged covers
     * the whole batch.
     */
    public void addRecords(boolean firstPage, List<CloudVisitorRecord> records) {
        if (records == null || records.size() == 0) {
            return;
        }

        if (firstPage) {
            for (int i = records.size() - 1; i >= 0; i--) {
                addRecord(true, records.get(i));
            }
        } else {
            for (int i = 0; i < records.size(); i++) {
                addRecord(false, records.get(i));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns true when a new day header was created. The same-day check scans the whole list, so
     * a day already present anywhere gets no second header.
     */
    private boolean addRecord(boolean firstPage, CloudVisitorRecord record) {
        boolean add = true;

        if (items.size() > 0) {
            for (ListItem listItem : items) {
                if (listItem instanceof DateItem && DateUtils.isSameDay(((DateItem) listItem).createTime, record.ctime)) {
                    add = false;
                    break;
                }
            }
        }

        // If parseDate gives null, the header keeps year, month and day at 0, and clockTime stays
        // null.
        Date date = DateUtils.parseDate(record.ctime);

        if (add) {
            DateItem dateItem = new DateItem();
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                dateItem.year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH starts at 0, so adding 1 gives months 1 to 12.
                dateItem.month = calendar.get(Calendar.MONTH) + 1;
                dateItem.day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            // The raw ctime is kept so later records can be matched to this header with
            // DateUtils.isSameDay.
            dateItem.createTime = record.ctime;

            if (firstPage) {
                items.add(0, dateItem);
            } else {
                items.add(dateItem);
            }
        }

        RecordItem recordItem = new RecordItem(record);
        if (date != null) {
            // Time of day in 24-hour form, for example 14:05:09.
            recordItem.clockTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
        }

        if (firstPage) {
            // Index 1 puts the record directly under the header at index 0, whether that header
            // was just created or already there. The count is added to that top header.
            items.add(1, recordItem);

            DateItem firstDateItem = getFirstDateItem();
            if (firstDateItem != null) {
                firstDateItem.count++;
            }
        } else {
            items.add(recordItem);

            // On later pages the record is counted against the last header in the list, found by
            // scanning backwards.
            DateItem lastDateItem = getLastDateItem();
            if (lastDateItem != null) {
                lastDateItem.count++;
            }
        }

        return add;
    }

    /**
     * Only index 0 is checked; it returns null if that item is a record or the list is empty.
     */
    private DateItem getFirstDateItem() {
        if (items != null && items.size() > 0) {
            ListItem listItem = items.get(0);
            if (listItem instanceof DateItem) {
                return (DateItem) listItem;
            }
        }

        return null;
    }

    private DateItem getLastDateItem() {
        if (items != null && items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                ListItem listItem = items.get(i);
                if (listItem instanceof DateItem) {
                    return (DateItem) listItem;
                }
            }
        }

        return null;
    }

    /**
     * Walks items while tracking the latest header. Each record whose id equals the id of any
     * argument record is dropped, and its header's count is decremented. A header that reaches 0
     * is dropped too. Example: a header with count 2 whose two records are both removed goes as
     * well.
     */
    public void removeRecords(List<CloudVisitorRecord> records) {
        List<ListItem> dropItems = new ArrayList<>();
        DateItem dateItem = null;

        for (ListItem listItem : items) {
            if (listItem instanceof DateItem) {
                dateItem = (DateItem) listItem;
            } else if (listItem instanceof RecordItem) {
                for (CloudVisitorRecord record : records) {
                    if (record.id.equals(((RecordItem) listItem).record.id)) {
                        dropItems.add(listItem);

                        if (dateItem != null) {
                            dateItem.count--;
                            if (dateItem.count <= 0) {
                                dropItems.add(dateItem);
                            }
                        }

                        break;
                    }
                }
            }
        }

        // ListItem does not override equals, so removeAll removes these exact instances.
        items.removeAll(dropItems);
        notifyDataSetChanged();
    }

    /**
     * Drops headers and records alike; counts start again from the next addRecords.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * Leaving edit mode clears all selections first; deselectAll already notifies, and a second
     * full notify follows.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if (!editMode) {
            deselectAll();
        }

        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void deselectAll() {
        setAllSelected(false);
    }

    /**
     * True when no RecordItem is unselected, which includes an empty list or one holding only
     * headers.
     */
    public boolean isAllSelected() {
        if (items != null && items.size() > 0) {
            for (ListItem listItem : items) {
                if (listItem instanceof RecordItem && !((RecordItem) listItem).selected) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only RecordItems carry a selection flag; headers are skipped.
     */
    private void setAllSelected(boolean selected) {
        if (items != null && items.size() > 0) {
            for (ListItem listItem : items) {
                if (listItem instanceof RecordItem) {
                    ((RecordItem) listItem).selected = selected;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * position is a content position. The header count is added back for notifyItemChanged because
     * the adapter counts header rows. A date row is notified but not changed.
     */
    public void toggleItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        ListItem listItem = items.get(position);
        if (listItem instanceof RecordItem) {
            ((RecordItem) listItem).selected = !((RecordItem) listItem).selected;
        }

        notifyItemChanged(position + getHeaderCount());
    }

    /**
     * Selected records are returned in display order; a new list is built on each call.
     */
    public List<CloudVisitorRecord> getSelectedRecords() {
        List<CloudVisitorRecord> albumList = new ArrayList<>();

        if (items != null) {
            for (ListItem listItem : items) {
                if (listItem instanceof RecordItem) {
                    RecordItem recordItem = (RecordItem) listItem;
                    if (recordItem.selected) {
                        albumList.add(recordItem.record);
                    }
                }
            }
        }

        return albumList;
    }

    public int getSelectedCount() {
        List<CloudVisitorRecord> selectedItems = getSelectedRecords();
        return CollectionUtils.isEmpty(selectedItems) ? 0 : selectedItems.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        ImageView mediaView;
        ImageView statusView;
        TextView statusText;
        TextView msgView;

        View albumInfoView;

        ImageView localIconView;
        ImageView cloudIconView;
        View timeLineView;
        TextView durationView;

        ImageView selectView;

        /**
         * The item from the last bind; the async callbacks compare against it to ignore stale
         * results.
         */
        RecordItem boundItem;

        private RecordViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            mediaView = itemView.findViewById(R.id.imv_media);
            statusView = itemView.findViewById(R.id.imv_status);
            statusText = itemView.findViewById(R.id.tv_status);
            msgView = itemView.findViewById(R.id.tv_msg);
            albumInfoView = itemView.findViewById(R.id.layout_album_info);
            localIconView = itemView.findViewById(R.id.imv_local_icon);
            cloudIconView = itemView.findViewById(R.id.imv_cloud_icon);
            timeLineView = itemView.findViewById(R.id.view_time_line);

            // The listener is shared by the thumbnail and the whole row. It reads the content
            // position from the tag and passes the record on, but only when an item click listener
            // has been set.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        int position = (int) itemView.getTag();
                        RecordItem recordItem = (RecordItem) items.get(position);
                        itemClickListener.onItemClick(VisitorCloudAdapter.this, position, recordItem.record);
                    }
                }
            };

            mediaView.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);

            durationView = itemView.findViewById(R.id.tv_video_duration);
            selectView = itemView.findViewById(R.id.imv_select);
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        View dateSpaceView;
        TextView yearView;
        TextView monthView;
        TextView dayView;

        private DateViewHolder(View itemView) {
            super(itemView);
            this.dateSpaceView = itemView.findViewById(R.id.v_visitor_cloud_date_space);
            this.yearView = itemView.findViewById(R.id.tv_year);
            this.monthView = itemView.findViewById(R.id.tv_month);
            this.dayView = itemView.findViewById(R.id.tv_day);
        }
    }

    private static class ListItem {
    }

    /**
     * createTime holds the raw ctime used for same-day matching. count is the number of records
     * under this header; removeRecords drops the header when it reaches 0.
     */
    private static class DateItem extends ListItem {
        private String createTime;
        private int year;
        private int month;
        private int day;
        private int count;
    }

    /**
     * selected is the edit-mode flag; timeSpanText caches the formatted duration after the first
     * bind.
     */
    private static class RecordItem extends ListItem {
        public CloudVisitorRecord record;
        public String clockTime;
        public String timeSpanText;
        public boolean selected;

        private RecordItem(CloudVisitorRecord record) {
            this.record = record;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(VisitorCloudAdapter adapter, int position, CloudVisitorRecord record);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
