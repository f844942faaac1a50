/*
 * Adapter for the grouped album list: each list row is one AlbumSection, drawn by an
 * AlbumListItemView. A click on a cell does one of two things. In select mode it toggles that
 * item's selected flag and reports the change. Otherwise it opens the player with every item of
 * the same media type across all sections.
 */
package com.cydalin.ui.ipc.album;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.album.data.AlbumItem;
import com.cydalin.ui.ipc.album.data.AlbumSection;
import com.cydalin.ui.ipc.album.list.BaseAlbumAdapter;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAlbumAdapter<AlbumSection> {
    public AlbumListAdapter(Fragment fragment, List<AlbumSection> items, String deviceId) {
        super(fragment,items,deviceId);
    }


    /**
     * The click listener is attached only when a row view is first inflated, so a recycled row
     * keeps its single listener. bindAlbum runs on every call to show the section at this
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumSection albumItem = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_album_list_item, parent, false);
            if (convertView instanceof AlbumListItemView) {
                bindItemClick((AlbumListItemView) convertView);
            }
        }
        if (convertView instanceof AlbumListItemView) {
            ((AlbumListItemView) convertView).bindAlbum(albumItem);
        }
        return convertView;
    }

    /**
     * 绑定点击态
     */
    private void bindItemClick(AlbumListItemView itemView) {
        itemView.setOnItemClickListener(new AlbumListItemView.ItemClickListener() {
            @Override
            public void onItemClick(AlbumItemView view, AlbumSection album, int index) {
                AlbumItem item = album.items.get(index);
                // selectMode is the adapter's click mode from BaseAlbumAdapter. It is a different
                // thing from the fragment's setSelectMode, which marks items as selected.
                if (selectMode) {
                    item.selected = !item.selected;
                    view.updateSelectState();
                    selectionListener.onSelectionChanged();
                } else {
                    // Builds one flat list in section order, keeping only items whose media type
                    // matches the clicked one. Example: sections [photo, video] and [video], click
                    // on the second video, gives entries [video1, video2] and pos 1.
                    ArrayList<IPCAlbumEntry> entries = new ArrayList<>();
                    for (AlbumSection section : items) {
                        for (AlbumItem i : section.items) {
                            if (i.fileType.type == item.fileType.type) {
                                entries.add(i);
                            }
                        }
                    }
                    int pos = entries.indexOf(item);
                    openPlayer(entries, pos);
                }
            }
        });
    }

}
