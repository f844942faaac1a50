/*
 * Shows album media entries for one device in a swipeable pager and lets the family head delete
 * the entry in view. A caller builds the launch Intent with createIntent; initData reads its
 * extras, builds one fragment per recognised media type in createPages, clamps the start index and
 * attaches the pager through MediaPagerAdapter. Changing page pauses the old page's presenter and
 * resumes the new one. Deletion runs from showDeleteDialog to deleteCurrentEntry to the page
 * presenter's callback and then onEntryDeleted, which removes the page, rebuilds the pager and
 * returns the removed ids as the activity result. The pages list, currentIndex and currentMedia
 * are shared state that these methods keep in step.
 */
package com.cydalin.ui.albumplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.albumplayer.bean.MediaConvertible;
import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.albumplayer.page.BaseMediaFragment;
import com.cydalin.ui.albumplayer.page.PictureFragment;
import com.cydalin.ui.albumplayer.page.StatusPictureFragment;
import com.cydalin.ui.albumplayer.page.VideoPageFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlbumPlayerActivity extends BaseSpotmauActivity {
    // layout_album
    private ViewGroup contentLayout;
    private CustomTitlebar titleBar;
    // vp_album_entries
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    // tv_page_indicator
    private TextView pageIndicator;
    /**
     * Index into pages, not into mediaList, once the pages are built; initData clamps it to the
     * last page.
     */
    private int currentIndex;
    // cloud_out_date
    private boolean cloudOutDate;
    /**
     * Entry of the page in view; updateTitleBar reads its deletable flag, so it must be refreshed
     * before that call whenever currentIndex changes.
     */
    private MediaData currentMedia;
    private List<MediaData> mediaList;
    /**
     * One fragment per entry whose type createPages recognises, so it can be shorter than
     * mediaList; the adapter serves this list directly.
     */
    private List<BaseMediaFragment> pages = new ArrayList<>();
    /**
     * Grows with every successful deletion and is resent as the whole result each time.
     */
    private ArrayList<String> deletedIds = new ArrayList<>();

    /**
     * Create an Intent for start AlbumPlayerActivity
     *
     * @param entries data for play
     * @param index   default play entry
     * @return An intent that contains data of params
     */
    public static Intent createIntent(Context context, String devId, List<? extends MediaConvertible> entries, int index) {
        Intent intent = new Intent(context, AlbumPlayerActivity.class);

        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
        // An unknown devId counts as not MDB, so every entry then loses its sign-faceable flag.
        boolean isMdbDev = (device != null && device.category.equals(CategoryType.MDB));

        ArrayList<MediaData> mediaDatas = new ArrayList<>();
        int position = 0;
        // Counts entries before the requested index that fail to convert, so the stored index
        // still points at the same item; e.g. entries A,B,C,D with index 2 and B failing give
        // A,C,D and index 2-1=1, which is C.
        int dropped = 0;
        if (entries != null) {
            for (MediaConvertible converter : entries) {
                MediaData data = converter.parseToMediaData();
                if (data != null) {
                    data.setDevId(devId);
                    data.setSignFaceable(data.isSignFaceable() && isMdbDev);
                    mediaDatas.add(data);
                } else if (position < index) {
                    dropped++;
                }
                position++;
            }
        }
        Logs.debug("AlbumPlayerActivity", "media size:" + mediaDatas.size() + ",index:" + index);
        intent.putParcelableArrayListExtra("entries", mediaDatas);
        // If the requested entry itself fails, the index lands on a neighbour; initData clamps any
        // index past the end.
        intent.putExtra("index", index - dropped);
        return intent;
    }

    /**
     * Create an Intent for start AlbumPlayerActivity
     */
    public static Intent createIntent(Context context, ArrayList<MediaData> entries) {
        // Carries no index and no devId or sign-faceable adjustment, so playback starts at the
        // first entry as given.
        Intent intent = new Intent(context, AlbumPlayerActivity.class);
        intent.putParcelableArrayListExtra("entries", entries);
        return intent;
    }

    @Override
    public void initData() {
        mediaList = getIntent().getParcelableArrayListExtra("entries");
        currentIndex = getIntent().getIntExtra("index", 0);
        cloudOutDate = getIntent().getBooleanExtra("cloud_out_date", false);

        // A missing or empty list closes the screen; the return stops setup from touching a null
        // list.
        if (mediaList == null || mediaList.size() == 0) {
            finish();
            return;
        }

        // Clamps an index past the end to the last entry; this value is replaced again once the
        // pages exist.
        currentMedia = mediaList.get(Math.min(currentIndex, mediaList.size() - 1));
        contentLayout = (ViewGroup) findViewById(R.id.layout_album);
        titleBar = (CustomTitlebar) findViewById(R.id.tb_titlebar);
        viewPager = (ViewPager) findViewById(R.id.vp_album_entries);
        pageIndicator = (TextView) findViewById(R.id.tv_page_indicator);

        // 点击删除时弹出的对话框
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType button, View buttonView) {
                switch (button) {
                    // The left button closes the screen; the right (delete) button opens the
                    // confirm dialog only for the family head and otherwise shows a warning toast.
                    case LeftimgBtn:
                        finish();
                        break;

                    case RightimgBtn:
                        if (FamilyManager.isFamilyHead()) {
                            showDeleteDialog();

                        } else {
                            showTipToast(R.string.album_delete_no_header_warn);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        // createPages reads currentIndex to set each page's "focus" argument, so the index must be
        // loaded first.
        createPages(mediaList);
        // Happens when no entry has a recognised type.
        if (pages.isEmpty()) {
            finish();
            return;
        }
        // Clamped again because skipped entries shrink pages; e.g. 5 entries, index 4 and one
        // unknown type leave 4 pages and index 3.
        currentIndex = Math.min(currentIndex, pages.size() - 1);
        // Set before the pager is attached because the listener below is added after
        // setCurrentItem and does not mark the first page.
        pages.get(currentIndex).setFocusRequested(true);
        currentMedia = mediaOfPage(currentIndex);
        setupPager();

        updatePageIndicator();
        updateTitleBar();
    }

    /**
     * 弹出删除确认对话框
     */
    private void showDeleteDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(R.string.album_delete_warn_message);
        dialog.setButtonTexts(R.string.btn_cancle, R.string.btn_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                // Only the confirm button deletes; the dialog is dismissed whatever was pressed.
                switch (type) {
                    case leftButton:
                        break;

                    case rightButton:
                        deleteCurrentEntry();
                        break;

                    default:
                        break;
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除当前窗口呈现的条目
     */
    private void deleteCurrentEntry() {
        showMessage(getString(R.string.album_deleting));
        // Captured as final so the callback handles the page that was asked to delete even if the
        // user swipes meanwhile; onEntryDeleted finds it by identity.
        final BaseMediaFragment fragment = pages.get(currentIndex);
        if (fragment.getPresenter() != null) {
            fragment.getPresenter().deleteMedia(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int resultType, Boolean result) {
                    hideLoading();

                    if (result) {
                        onEntryDeleted(fragment);

                    } else {
                        // Result type 501 gets its own failure message; any other failure gets the
                        // generic one.
                        if (resultType == 501) {
                            showTipToast(R.string.album_delete_fail_offline);
                        } else {
                            showTipToast(R.string.album_delete_fail);
                        }
                    }
                }
            });
        } else {
            // Without a presenter there is nothing to delete, so only the loading message is
            // cleared.
            hideLoading();
        }
    }

    /**
     * 初始化分页适配器与翻页监听
     */
    private void setupPager() {
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Runs before the listener is registered, so the initial page does not go through
        // onPageSelected.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept so the previous page can be paused after currentIndex moves on.
                int oldIndex = currentIndex;
                currentIndex = position;
                currentMedia = mediaOfPage(currentIndex);

                updatePageIndicator();
                updateTitleBar();

                // Both bounds checks skip pages no longer in the list.
                if (oldIndex < pages.size()) {
                    BaseMediaFragment fragment = pages.get(oldIndex);
                    if (fragment != null && fragment.getPresenter() != null) {
                        fragment.setFocusRequested(false);
                        fragment.getPresenter().onPause();
                    }
                }

                if (currentIndex < pages.size()) {
                    BaseMediaFragment fragment = pages.get(currentIndex);
                    if (fragment != null && fragment.getPresenter() != null) {
                        fragment.setFocusRequested(true);
                        fragment.getPresenter().onResume();
                    }
                }
            }
        });
    }

    /**
     * 更新页面指示器
     */
    private void updatePageIndicator() {
        // Shows a 1-based position, e.g. index 0 of 3 pages gives "1/3".
        pageIndicator.setText(String.format(Locale.getDefault(), "%d/%d", currentIndex + 1, pages.size()));
    }

    /**
     * 根据相册条目类型创建分页
     *
     * @param entries 相册条目列表
     */
    private void createPages(List<MediaData> entries) {
        BaseMediaFragment fragment = null;
        for (int i = 0; i < entries.size(); i++) {
            MediaData entry = entries.get(i);
            // Types 0, 2 and 4 get a status picture page, 1, 3 and 5 a video page, 6 a plain
            // picture page; any other type is skipped.
            switch (entry.getType()) {
                case 0:
                case 2:
                case 4:
                    fragment = new StatusPictureFragment();
                    break;
                case 1:
                case 3:
                case 5:
                    fragment = new VideoPageFragment();
                    break;

                case 6:
                    fragment = new PictureFragment();
                    break;

                default:
                    fragment = null;
                    break;
            }

            if (fragment != null) {
                Bundle args = new Bundle();
                args.putParcelable("entry", entry);
                // pages.size() before the add is this fragment's page index, so focus is true only
                // for the page at currentIndex, counted among pages rather than entries.
                args.putBoolean("focus", currentIndex == pages.size());
                fragment.setArguments(args);
                // The hint is what updateTitleBar shows as the title.
                fragment.setHint(entry.getTitle());
                pages.add(fragment);
            }
        }
    }

    /**
     * 更新标题栏
     */
    private void updateTitleBar() {
        BaseMediaFragment fragment = pages.get(currentIndex);
        // The delete icon appears only for deletable entries; otherwise just back and title.
        if (currentMedia.isDeletable()) {
            titleBar.showBackTitleAndRightIcon(fragment.getHint(), R.drawable.btn_title_icon_del);

        } else {
            titleBar.showBackAndTitle(fragment.getHint());
        }
    }

    public void applyScreenMode(int fullScreen) {
        int addFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int clearFlag = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        // Mode 1 keeps the title bar's space (INVISIBLE) and pads the top by the status bar
        // height, mode 2 removes it with no padding; both go black and fullscreen. Any other value
        // swaps the two window flags and restores the normal layout.
        switch (fullScreen) {
            case 1:
                titleBar.setVisibility(View.INVISIBLE);
                pageIndicator.setVisibility(View.GONE);
                contentLayout.setBackgroundColor(getResources().getColor(R.color.public_color_black));
                contentLayout.setPadding(0, (int) getResources().getDimension(R.dimen.status_bar_height), 0, 0);
                break;

            case 2:
                titleBar.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.GONE);
                contentLayout.setBackgroundColor(getResources().getColor(R.color.public_color_black));
                contentLayout.setPadding(0, 0, 0, 0);
                break;

            default:
                addFlag = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                clearFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                titleBar.setVisibility(View.VISIBLE);
                pageIndicator.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundColor(getResources().getColor(R.color.public_color_bg_normal));
                contentLayout.setPadding(0, 0, 0, 0);
                break;
        }
        getWindow().addFlags(addFlag);
        getWindow().clearFlags(clearFlag);
    }

    /**
     * 处理条目被删除的逻辑
     */
    public void onEntryDeleted(BaseMediaFragment page) {
        // Identity lookup; a page already removed gives -1 and is ignored.
        int index = pages.indexOf(page);
        if (index != -1 && page.getPresenter() != null) {
            deletedIds.add(page.getPresenter().getMediaId());
            // The result is set before finish so the caller gets the ids even when the last page
            // is deleted.
            setDeleteResult();

            if (pages.size() == 1) {
                finish();

            } else {
                // 移除fragment
                currentIndex = currentIndex > 0 ? currentIndex - 1 : currentIndex;
                // The entry is read from the page's arguments, so this must run before
                // pages.remove(index).
                mediaList.remove(mediaOfPage(index));
                pages.remove(index);

                // 显示前一个fragment
                BaseMediaFragment fragment = pages.get(currentIndex);
                fragment.setFocusRequested(true);
                pagerAdapter.notifyDataSetChanged();
                // Reassigning the adapter makes the pager rebuild its pages from the shortened
                // list.
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentIndex);
                fragment.getPresenter().onResume();

                // 更新当前分页的标题
                currentMedia = mediaOfPage(currentIndex);
                updatePageIndicator();
                updateTitleBar();
            }
        }
    }

    /**
     * Reads the entry back from the fragment's arguments, so page and entry stay paired even when
     * createPages skipped entries.
     */
    private MediaData mediaOfPage(int pageIndex) {
        return pages.get(pageIndex).getArguments().getParcelable("entry");
    }

    /**
     * 保存删除结果
     */
    private void setDeleteResult() {
        Intent intent = new Intent();
        // The key is spelled "entrie_ids"; callers must read that exact key.
        intent.putStringArrayListExtra("entrie_ids", deletedIds);
        setResult(RESULT_OK, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_player;
    }

    @Override
    public BasePresenter getPresenter() {
        // The activity has no presenter of its own; each page carries one.
        return null;
    }

    /**
     * Serves fragments straight from pages, so getCount follows that list and notifyDataSetChanged
     * must follow any change to it.
     */
    private class MediaPagerAdapter extends FragmentStatePagerAdapter {
        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
