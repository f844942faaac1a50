/*
 * One list row: an optional date header above a fixed strip of four AlbumItemView cells. bindAlbum
 * fills the cells from an AlbumSection, and a click on any cell is passed to the ItemClickListener
 * together with the section bound at that moment and the cell index. The strip height comes from
 * the short side of the screen, so the cells stay about square.
 */
package com.cydalin.ui.ipc.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.album.data.AlbumSection;
import com.cydalin.ui.ipc.album.data.GroupedAlbumDataProvider;
import com.cydalin.util.ScreenMetrics;

/**
 * 这个用来显示一行的相册项，包括时间以及若干图片或视频。
 */
public class AlbumListItemView extends LinearLayout {
    private TextView timeView;
    private LinearLayout container;
    /**
     * The row always has four cells. A section with more items shows only its first four.
     */
    private AlbumItemView[] itemViews = new AlbumItemView[4];
    private ItemClickListener itemClickListener;
    private AlbumSection album;

    public interface ItemClickListener {
        void onItemClick(AlbumItemView view, AlbumSection album, int index);
    }

    public AlbumListItemView(Context context) {
        super(context);
    }

    public AlbumListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.tv_ipcphoto_time);

        container = (LinearLayout) findViewById(R.id.item_container);
        // itemViews is already allocated as a field, so getAlbumHeight can read its length here,
        // before the cells are looked up.
        container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getAlbumHeight()));
        itemViews[0] = (AlbumItemView) findViewById(R.id.album_item1);
        itemViews[1] = (AlbumItemView) findViewById(R.id.album_item2);
        itemViews[2] = (AlbumItemView) findViewById(R.id.album_item3);
        itemViews[3] = (AlbumItemView) findViewById(R.id.album_item4);
        for (int i = 0; i < itemViews.length; i++) {
            // The index is copied into a final local so each anonymous listener keeps its own cell
            // position.
            final int index = i;
            itemViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AlbumListItemView.this.itemClickListener != null) {
                        // album is read when the click happens, not when the listener is created,
                        // so a recycled row reports the section it shows now.
                        AlbumListItemView.this.itemClickListener.onItemClick(itemViews[index], album, index);
                    }
                }
            });
        }
    }

    /**
     * One quarter of the short screen side, minus one density-independent pixel. Example:
     * shortSide 1080 and density 3.0 give 270 - 3.0, which is 267 pixels.
     */
    private int getAlbumHeight() {
        return (int) (ScreenMetrics.shortSide / itemViews.length - ScreenMetrics.density * 1.0F);
    }

    public void bindAlbum(AlbumSection album) {
        this.album = album;
        timeView.setVisibility(album.isHeader ? VISIBLE : GONE);
        if (album.isHeader) {
            timeView.setText(GroupedAlbumDataProvider.formatDate(album.time));
        }
        for (int i = 0; i < itemViews.length; i++) {
            if (i < album.items.size()) {
                itemViews[i].setVisibility(VISIBLE);
                itemViews[i].bindItem(album.items.get(i));
            } else {
                // Unused cells are made INVISIBLE, not GONE, so the filled cells keep their
                // quarter width. For example, a section with two items keeps two empty slots on
                // the right.
                itemViews[i].setVisibility(INVISIBLE);
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
