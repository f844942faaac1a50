/*
 * Binds cloud visitor records to the horizontal strip of the all-day playback screen, one item per
 * record with a cover image and a label of the "HH:mm" time followed by the record title. Covers
 * load straight from http addresses with the user token appended, or else after
 * VisitorCloudManager returns a signed URL for the stored path. The first and last items get half
 * a screen of padding so any record can sit under the screen centre, and indexOf and getRecordId
 * let the activity convert between strip positions and record ids.
 */
package com.cydalin.ui.allday;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.support.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;


public class PlaybackRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int placeholderRes = R.drawable.video_background_no;
    private Context context;
    private List<CloudVisitorRecord> records;
    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public PlaybackRecordAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<CloudVisitorRecord> records) {
        // Keeps the given list itself and redraws every item; later changes to that list appear
        // only after another notify.
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_day_playback, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecordViewHolder) {
            // Half-screen padding lets the first and last items reach the screen centre.
            int left = 0;
            int right = 0;
            if (position == 0) {
                left = ScreenUtils.getScreenWidth() / 2;
            }
            // A single record gets both paddings.
            if (position == getItemCount() - 1) {
                right = ScreenUtils.getScreenWidth() / 2;
            }
            holder.itemView.setPadding(left, 0, right, 0);
            final RecordViewHolder recordHolder = (RecordViewHolder) holder;
            // The placeholder goes in first so a recycled holder does not keep showing the
            // previous record's cover while the new one loads.
            recordHolder.coverView.setImageResource(R.drawable.video_background_no);
            final CloudVisitorRecord record = records.get(position);
            // The tag records which record this view currently shows; the signed-URL callback
            // checks it before loading.
            holder.itemView.setTag(record);
            if (record.image.startsWith("http")) {
                // The user token is appended to the http address with "&" as an extra query
                // parameter.
                loadCover(record.image + "&user_token=" + TokenUtils.getUserToken(), recordHolder.coverView);
            } else {
                List<String> imgList = new ArrayList<String>();
                imgList.add(record.image);
                // Requests a signed URL for this single path; the result map is keyed by the
                // original path.
                VisitorCloudManager.getSignUrls(imgList, new ResultCallback() {
                    @Override
                    public void onResultCallback(int status, Object result) {
                        onSignUrlsLoaded(status, (HashMap) result);
                    }

                    public void onSignUrlsLoaded(int status, HashMap<String, String> urls) {
                        String signUrl = null;
                        if (200 == status && null != urls) {
                            signUrl = urls.get(record.image);
                        }
                        // The cover loads only if a non-empty URL came back and the view still
                        // shows the same record, so a late answer for a recycled view is ignored.
                        if (!TextUtils.isEmpty(signUrl) && recordHolder.itemView.getTag() == record) {
                            loadCover(signUrl, recordHolder.coverView);
                        }
                    }
                });
            }

            Date date = DateUtils.parseDate(record.ctime);
            String timeText = "";
            // An unparseable ctime leaves the time empty, so the label begins with a space before
            // the title.
            if (null != date) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                timeText = simpleDateFormat.format(date);
            }
            recordHolder.nameView.setText(String.format("%s %s", timeText, record.getShowTitle()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logs.debug("AllDayPlaybackActivity", "click item width:" + holder.itemView.getWidth());
                    if (null != itemClickListener) {
                        // getAdapterPosition is read at click time, so it reflects later changes
                        // to the list rather than the position at binding.
                        itemClickListener.onItemClick(holder.getAdapterPosition(), record.id);
                    }
                }
            });
        }
    }

    private void loadCover(String url, ImageView imageView) {
        // The same placeholder drawable is used while loading, on error and as the fallback.
        ImageOptions options = new ImageOptions.Builder()
                .error(R.drawable.video_background_no)
                .fallback(R.drawable.video_background_no)
                .placeholder(R.drawable.video_background_no).build();
        ImageLoader.showWithOptions(context, url,
                imageView, options);
    }

    @Override
    public int getItemCount() {
        return null != records? records.size() : 0;
    }

    /**
     * Linear scan by id; returns -1 for a null or empty list or an unknown id, which
     * scrollToRecord treats as nothing to scroll to.
     */
    public int indexOf(String id) {
        if (null != records && records.size() > 0) {
            for (int index = 0; index < records.size(); index++) {
                if (records.get(index).id.equals(id)) {
                    return index;
                }
            }
        }
        return -1;
    }

    private static class RecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nameView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.imv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_cloud_record_name);
        }
    }

    public String getRecordId(int index) {
        // Returns null for a negative index or one at or past the end, including whenever the list
        // is null.
        if (index >= 0 && index < getItemCount()) {
            return records.get(index).id;
        }
        return null;
    }

    public interface ItemClickListener {
        public void onItemClick(int position, String id);
    }
}
