/*
 * Lists audio files on the device's external storage so the user can upload some of them as voices
 * for an MdbDevice. onCreate checks the device and starts scanMusic, which queries the media store
 * on a background thread, drops files already saved as voices and posts the UI update through
 * handler. Selecting files enables the upload button. uploadSelected checks the length and size
 * limits for the whole selection and then uploadNext uploads the files one after another. After
 * the last upload finishes, it opens the voice manager for the device and closes this screen.
 */
package com.cydalin.ui.mdb.activity;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.adapter.MusicListAdapter;
import com.cydalin.ui.mdb.util.MdbHelper;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MdbVoiceSelectActivity extends BaseSpotmauActivity implements View.OnClickListener {

    private LinearLayout musicListLayout;
    private LinearLayout errorLayout;

    /**
     * Filled by the scan thread and shown through the adapter, which is given this same list.
     */
    private ArrayList<MusicData> musicList = new ArrayList<>();

    private CustomTitlebar titlebar;
    private VoiceManager voiceService;
    private MusicListAdapter musicAdapter;
    private ListView listView;
    private String deviceId;
    private Button uploadButton;
    private ProgressDialogHelper loadingDialog;

    /**
     * Created when the activity is built, so posted work runs on that thread, where views can be
     * touched.
     */
    private SelectHandler handler = new SelectHandler(this);

    /**
     * A VoiceData that also carries the file size in bytes, taken from the media store, for the
     * upload size check.
     */
    public class MusicData extends VoiceData {
        Long size;

        public Long getSize() {
            return size;
        }

        public void setSize(Long size) {
            this.size = size;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_voice;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_voice_manager);
        titlebar.showBackAndTitle(getString(R.string.music_content));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        listView = (ListView) findViewById(R.id.music_list);
        uploadButton = (Button) findViewById(R.id.btn_upload_voice);
        uploadButton.setOnClickListener(this);
        loadingDialog = new ProgressDialogHelper(this);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        musicListLayout = (LinearLayout) findViewById(R.id.music_list_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra key here is "device_id", not "deviceId".
        deviceId = getIntent().getStringExtra("device_id");
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device instanceof MdbDevice) {
            voiceService = VoiceManager.getInstance();

            // Uses listView, uploadButton and loadingDialog, which only initData assigns, so
            // initData must already have run at this point.
            musicAdapter = new MusicListAdapter(this, musicList);
            listView.setAdapter(musicAdapter);
            musicAdapter.setSelectionListener(new MusicListAdapter.MusicSelectionListener() {
                @Override
                public void onSelectionChanged(ArrayList<MusicData> selectedCount) {
                    // The button is enabled only while at least one file is selected.
                    if (selectedCount.size() > 0) {
                        uploadButton.setEnabled(true);
                    } else {
                        uploadButton.setEnabled(false);
                    }

                }
            });
            loadingDialog.show(getString(R.string.mdb_add_voice_wait));
            scanMusic();
            // 更新sdcard
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
        } else {
            finish();
        }
    }

    // 扫描本地音乐
    public void scanMusic() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The list is cleared and refilled off the main thread, and the adapter is only
                // given it again in the posted runnable.
                musicList.clear();
                queryMusicFiles(Environment.getExternalStorageDirectory() + File.separator);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        musicAdapter.setMusicList(musicList);
                        loadingDialog.cancel();
                        // An empty result swaps the list for the error layout and hides the upload
                        // button, so nothing can be uploaded.
                        if(musicList.size() == 0){
                            musicListLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            ToastUtils.showLong(MdbVoiceSelectActivity.this, getString(R.string.mdb_voice_music_none));
                            uploadButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending scan result so it never touches the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    // 查询指定路径下的音频文件
    /**
     *     TITLE                    标题
     _ID                      ID
     TITLE_KEY                名称ID3标记的关键
     DATE_MODIFIED            修改时间
     DATA                     文件路径
     SIZE                     文件大小
     DURATION                 播放总时长
     IS_MUSIC                 是否音乐
     ARTIST                   艺术家
     MIME_TYPE                文件类型
     */
    public void queryMusicFiles(String path) {
        Cursor cursor = null;
        try {
            String mdbPath = path;
            // Keeps only audio entries whose file path starts with the given path, sorted by
            // TITLE_KEY.
            cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Audio.Media.DATA + " like ?", new String[]{mdbPath + "%"}, MediaStore.Audio.Media.TITLE_KEY);
            // A null cursor leaves musicList empty, and the screen then shows the error layout.
            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String isMusic = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
                if (isMusic == null || !isMusic.equals("")) {
                    MusicData music = new MusicData();
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    music.setUrl(url);
                    // The name is the file name without its extension: "/a/song.mp3" gives "song".
                    // A file name with no dot is kept whole.
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    music.setName(fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
                    // DURATION is in milliseconds, which the 60 * 1000 limit in uploadSelected
                    // relies on.
                    music.setTime(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                    music.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                    // The format is taken from the file path; uploadNext checks the same extension
                    // again before each upload.
                    music.setFormat(MdbHelper.getFileExtension(url));
                    musicList.add(music);
                }
                cursor.moveToNext();
            }

            // 过滤已经上传过的声音列表
            String json = MdbHelper.getVoiceDataJson();
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                List<VoiceData> savedList = gson.fromJson(json, new TypeToken<List<VoiceData>>() {
                }.getType());
                for (VoiceData voiceData : savedList) {
                    String name = voiceData.getName();
                    String id = voiceData.getId().toString();
                    for (int i = 0; i < musicList.size(); i++) {
                        if (name.equals(musicList.get(i).getName()) || id.equals(musicList.get(i).getName())) {
                            musicList.remove(i);
                            // Stepping i back after a removal rechecks the item that moved into
                            // that slot: removing index 1 from [a, b, c] brings c to index 1, and
                            // i-- followed by i++ checks it.
                            i--;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so whatever was added to musicList before it stays in
            // the list.
            Logs.debug("MdbVoiceSelectActivity", e.getMessage());
        } finally {
            // Closed in finally so the cursor is released on the early return and on failure as
            // well.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upload_voice:
                uploadSelected(musicAdapter.getSelectedMusic());
        }
    }

    /**
     * The upload queue; uploadNext always works on its first item and the callback removes it.
     */
    private ArrayList<MusicData> selectedList = new ArrayList<>();

    private void uploadSelected(ArrayList<MusicData> selections) {
        if (selections == null) {
            return;
        }
        if (selections.size() == 0) {
            return;
        }
        selectedList.clear();
        selectedList.addAll(selections);
        for (MusicData voiceData : selectedList) {
            // One file at 60 s or longer (60 * 1000 = 60000 ms) stops the whole batch before
            // anything is uploaded.
            if (voiceData.getTime() >= 60 * 1000) {
                ToastUtils.showShort(this, R.string.mdb_voice_to_long);
                return;
            }
            // The same holds for size: 10 * 1024 * 1024 = 10485760 bytes or more rejects the
            // batch.
            if (voiceData.getSize() >= 10 * 1024 * 1024) {
                ToastUtils.showShort(this, R.string.mdb_voice_to_big);
                return;
            }
        }
        loadingDialog.show(getString(R.string.mdb_add_voice_uploading));
        uploadNext();
    }

    private void uploadNext() {
        // An empty queue just closes the progress dialog.
        if(selectedList.isEmpty()){
            loadingDialog.cancel();
            return;
        }
        final VoiceData voice = selectedList.get(0);
        // 格式检测
        String format = MdbHelper.getFileExtension(voice.getUrl());
        // An unsupported extension stops the queue there; the files after it are not uploaded and
        // this screen stays open.
        if(!MdbHelper.isAudioExtension(format)){
            ToastUtils.showShort(this, R.string.mdb_not_support_voice_file);
            loadingDialog.cancel();
            return;
        }
        // Uploads run one at a time, since the next one only starts from this callback.
        voiceService.uploadVoice(deviceId, voice.getName(), voice.getFormat(), voice.getUrl(), new ResultCallback<VoiceData>() {
            @Override
            public void onResultCallback(int result, VoiceData retObj) {
                showUploadResult(result, voice.getName());
                // The finished file is removed whatever the result, so a failed upload does not
                // stop the rest of the queue.
                if(!selectedList.isEmpty()) selectedList.remove(0);
                if(!selectedList.isEmpty()) uploadNext();
                else {
                    loadingDialog.cancel();
                    // After the last upload, even a failed one, the voice manager opens and this
                    // screen closes.
                    ActivityLauncher.openMdbVoiceManager(MdbVoiceSelectActivity.this, deviceId);
                    finish();
                }
            }
        });
    }

    private void showUploadResult(int result, String fileName) {
        // The failure cases prefix their reason with this message, which holds the file name.
        String message = ResourceUtil.getFormattedString(R.string.mdb_upload_file_error_txt, fileName);
        switch (result) {
            case 200:  // success
                Logs.debug("MdbVoiceSelectActivity", getString(R.string.settings_log_upload_success));
                ToastUtils.showShort(this, getString(R.string.settings_log_upload_success));
                break;
            case 6000:
                ToastUtils.showLong(this, message + getString(R.string.voice_synthetic_save_fail_limit));
                break;
            case 6001:
                ToastUtils.showLong(this, message + getString(R.string.service_file_exists));
                break;
            case 1009:
                ToastUtils.showLong(this, message + getString(R.string.mdb_record_voice_file_not_found));
                break;
            case 1001:
                ToastUtils.showShort(this, message + "2131691766");
                break;
            default:
                ToastUtils.showLong(this, fileName + getString(R.string.settings_log_upload_failed));
                break;
        }
    }


    /**
     * Holds the activity only through a weak reference, so pending messages do not keep it alive.
     */
    private static class SelectHandler extends Handler {
        private final WeakReference<MdbVoiceSelectActivity> activityRef;

        public SelectHandler(MdbVoiceSelectActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            System.out.println(msg);
            MdbVoiceSelectActivity activity = this.activityRef.get();
            // Once the activity has been collected, nothing more is done with the message.
            if (activity == null) return;
        }
    }
}
