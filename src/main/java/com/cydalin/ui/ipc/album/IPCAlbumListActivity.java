/*
 * Hosts the album list. The shared base activity handles the title bar, the edit bar and the
 * device id, and this activity adds an AlbumListFragment to the content container and makes it the
 * presenter that the base activity's edit, select and delete buttons talk to.
 */
package com.cydalin.ui.ipc.album;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.album.list.BaseAlbumListActivity;

/**
 * IPC相册列表Activity
 */
public class IPCAlbumListActivity extends BaseAlbumListActivity {
    private FragmentManager fragmentManager;
    private AlbumListFragment albumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which has already read deviceId from the intent.
        fragmentManager = getSupportFragmentManager();
        albumFragment = (AlbumListFragment) fragmentManager.findFragmentById(R.id.layout_edit_content);
        // A fragment restored by the FragmentManager after the activity is recreated is reused
        // here, so a second one is not added to the container.
        if (albumFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            albumFragment = AlbumListFragment.newInstance(deviceId);
            transaction.add(R.id.layout_edit_content, albumFragment);
            transaction.show(albumFragment);
            transaction.commitAllowingStateLoss();
        }
        // This assignment compiles only because AlbumListFragment is an AlbumListController, so
        // the base activity's buttons act on this fragment.
        presenter = albumFragment;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipcalbum;
    }
}
