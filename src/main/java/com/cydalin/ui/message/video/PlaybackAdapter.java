/*
 * Shows a list of video playback items as cover images and marks one row as selected. The adapter
 * shares one selectedPosition with every bound row. Each row's click handler reads its position
 * from the cover view's tag and stores it as the new selection. It then redraws all rows so only
 * that row shows the marker, and reports the position to the registered OnItemSelectListener.
 * Covers load through ImageLoader, and a fixed background image is used while loading, on failure,
 * or when an item has no URL.
 */
package com.cydalin.ui.message.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 回放适配器
 */
public class PlaybackAdapter extends RecyclerView.Adapter<PlaybackAdapter.PlaybackViewHolder>
{
    public static final String TAG = "a";

    public static class VideoItem
    {
        private String name;
        private String url;

        public void setName(String name)
        {
            this.name = name;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }
    }

    private OnItemSelectListener listener;
    private Context context;
    private List<VideoItem> items;
    /**
     * Starts at 0, so the first row is marked until another position is set or clicked; a value
     * outside the list marks no row.
     */
    private int selectedPosition;

    /**
     * All three states use the same drawable, so a missing or failed cover looks like an item with
     * no URL.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder().placeholder(R.drawable.video_background_no)
            .fallback(R.drawable.video_background_no).error(R.drawable.video_background_no).build(); // 声明图片加载选项

    public PlaybackAdapter(Context context, List<VideoItem> items)
    {
        this.context = context;
        this.items = items;
    }

    /**
     * Rebinds every row so the marker moves, for example from row 0 to row 3, without notifying
     * the listener.
     */
    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener)
    {
        this.listener = listener;
    }

    @Override
    public PlaybackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_playback_list_item, parent, false);
        return new PlaybackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaybackViewHolder holder, final int position)
    {
        // With selectedPosition 2 in a five-item list, only row 2 shows the marker and rows 0, 1,
        // 3 and 4 hide it with GONE, so it takes no space.
        holder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.coverView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position comes from the tag set on each bind, so it matches the row the view
                // was last bound to.
                selectedPosition = (int) v.getTag();
                notifyDataSetChanged();

                if (listener != null)
                    listener.onItemSelected(PlaybackAdapter.this, selectedPosition);
            }
        });

        // Set on every bind because recycled views carry the tag of their previous row.
        holder.coverView.setTag(position);

        VideoItem item = items.get(position);
        if (!TextUtils.isEmpty(item.getUrl()))
            ImageLoader.showBitmap(context, item.getUrl(), holder.coverView, imageOptions);
        else
        {
            holder.coverView.setImageResource(R.drawable.video_background_no);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list is treated as empty instead of throwing.
        return items != null ? items.size() : 0;
    }

    public static class PlaybackViewHolder extends RecyclerView.ViewHolder
    {
        ImageView coverView;
        ImageView selectedView;

        public PlaybackViewHolder(View itemView)
        {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.imv_cover);
            selectedView = (ImageView) itemView.findViewById(R.id.imv_selected);
        }

    }

    public interface OnItemSelectListener
    {
        void onItemSelected(PlaybackAdapter adapter, int position);
    }
}
