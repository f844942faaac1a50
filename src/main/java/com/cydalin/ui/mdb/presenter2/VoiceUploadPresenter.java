/*
 * Imports a user's audio clip into the device's voice list. A clip is found either from a picked
 * content Uri or as the newest file in the phone's system recorder folder. Its MediaStore row is
 * checked for type, duration and size, then the file is moved into the app's record folder under a
 * unique name and uploaded through VoiceManager. Rejected clips are handed to
 * FileUtils.deleteFile. A boolean in AppSettings also records whether a dialog may be shown.
 */
package com.cydalin.ui.mdb.presenter2;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.mdb.constant.MdbPaths;
import com.cydalin.ui.mdb.contract.SettingsContracts;

import java.io.File;
import java.util.List;

//上传声音
public class VoiceUploadPresenter extends Presenter<SettingsContracts.SettingsView> implements SettingsContracts.SettingsPresenter {
    private static final String TAG = "MdbAddVoiceActivity";
    /**
     * Cached copy of the attached view, refreshed from getAttachedView at each entry point and in
     * the upload callback; the constructor does not set it, so it is null until one of those runs.
     */
    private SettingsContracts.SettingsView view;

    public VoiceUploadPresenter(SettingsContracts.SettingsView view) {
        super(view);
    }

    @Override
    public void setDialogAllowed(boolean isAllow) {
        saveDialogAllowed(isAllow);
    }

    @Override
    public boolean isDialogAllowed() {
        return readDialogAllowed();
    }


    @Override
    public void onVoiceSelected(Intent data, String mdbSn) {
        if (!isAttached()) {
            return;
        }
        view = getAttachedView();
        // data must be non-null; the columns queried are exactly the ones importCursor reads.
        Uri find = data.getData();
        Cursor c = view.getContext().getContentResolver().query(find, new String[]{MediaStore.Audio.Media.DATA
                , MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC}
                , null, null, null);
        try {
            // With isRename true, the clip is named from a fixed resource string rather than its
            // file name, made unique by buildVoiceName.
            importCursor(c, mdbSn, true);
        } catch (Exception e) {
            Logs.error(TAG, Log.getStackTraceString(e));
            view.showToast(R.string.mdb_voice_music_sys_err);
            // On the normal path importCursor closes the cursor itself; this close covers a
            // failure part-way through.
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void findRecentRecording(long recSartTime,String mdbSn) {
        if (!isAttached()) {
            return;
        }
        view = getAttachedView();
        //系统录音目录下的所有文件
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getRecorderFolder());
        // listFiles returns null when the folder is missing or unreadable, which is handled the
        // same as finding no recording.
        File[] files = file.listFiles();

        //选择一个最新的资源
        File lastFile = null;
        if (files != null && files.length > 0) {
            for (File f : files) {
                Logs.debug(TAG, "audio == " + f.getName());
                // Only files modified at or after recSartTime count, and the latest of them wins;
                // on equal times the first one listed is kept. Example: start 1000 with files at
                // 900, 1200 and 1500 picks the 1500 one.
                if (f.lastModified() >= recSartTime) {
                    if (lastFile == null) {
                        lastFile = f;
                    } else if (lastFile.lastModified() < f.lastModified()) {
                        lastFile = f;
                    }
                }
            }
        }


        if (lastFile != null) {
            //有最新的资源，进行进一步筛选
            Cursor c = view.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , new String[]{MediaStore.Audio.Media.DATA
                            , MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC}
                    , MediaStore.Audio.Media.DATA + "=? "
                    , new String[]{lastFile.getAbsolutePath()}
                    , null);

            try {
                // With isRename false, the recording keeps its own file name, minus the extension,
                // as the voice name.
                importCursor(c, mdbSn, false);
            } catch (Exception e) {
                Logs.error(TAG, Log.getStackTraceString(e));
                //删除该文件
                view.showToast(R.string.mdb_voice_music_sys_err);
                // Unlike a picked clip, a recording that fails to import is also passed to
                // deleteFile.
                FileUtils.deleteFile(lastFile);
                if (c != null) {
                    c.close();
                }
            }

        } else {
            //无数据
            Logs.debug(TAG, "no audio");
        }
    }

    private void importCursor(Cursor cursor, String mdbSn, boolean isRename) {
        // Only the first row is read, and the cursor is closed in both branches before any further
        // work.
        if (cursor != null && cursor.moveToFirst()) {
            //找到这个地址
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            String is_music = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
            cursor.close();
            Logs.debug(TAG, "uri path == " + path);

            // Only an IS_MUSIC value equal to the empty string is rejected here; a null value
            // passes. setRecordSaved(true) is called only on this path.
            if (is_music != null && is_music.equals("")) {
                view.showToast(R.string.mdb_not_support_voice_file);
                view.setRecordSaved(true);//允许弹窗
                FileUtils.deleteFile(path);
                return;
            }

            //检测音乐时长
            if (duration >= 60 * 1000) {//时长不能达到60秒
                view.showToast(R.string.mdb_voice_to_long);
                FileUtils.deleteFile(path);
                return;
            } else if (size >= 10 * 1024 * 1024) {//文件大小不可能超过10M
                view.showToast(R.string.mdb_voice_to_big);
                FileUtils.deleteFile(path);
                return;
            }


            File file = new File(path);
            //获取文件名称
            String name;
            if (isRename) {
                name = buildVoiceName(ResourceUtil.getString(R.string.mdb_record_voice));
            } else {
                // A name with no dot makes lastIndexOf return -1 and substring throw, which the
                // caller's catch turns into the error toast.
                name = file.getName().substring(0, file.getName().lastIndexOf("."));
                name = buildVoiceName(name);
            }


            //1.文件转储
            File finalFile = moveToRecordings(file, name);
            //2.音频上传
            uploadVoice(finalFile, name, mdbSn);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    //文件转储
    private File moveToRecordings(File f, String name) {
        //先确保目标文件夹存在
        FileUtils.createDirectory(MdbPaths.recordDir);
        //定义file
        File file = new File(MdbPaths.recordDir + name + ".mp3");
        // An existing file of the same name is replaced.
        if (file.exists()) {
            Logs.error(TAG, "has file ,delete");
            file.delete();
        }
        //转储文件
        if (!f.renameTo(file)) {
            Logs.error(TAG, "rename failed, use original file");
            return f;
        }
        return file;
    }

    private void uploadVoice(final File newFile,String name, String deviceId) {
        if (!isAttached()) {
            return;
        }
        view = getAttachedView();
        view.showMessage(ResourceUtil.getString(R.string.mdb_add_voice_uploading));
        // deviceId here is the mdbSn passed in by the entry points.
        VoiceManager.getInstance().uploadVoice(deviceId, name, "mp3", newFile.getAbsolutePath(), new ResultCallback<VoiceData>() {
            @Override
            public void onResultCallback(int code, final VoiceData voiceData) {
                // The result may arrive after the screen is gone, so the view is checked and
                // reread before use.
                if (!isAttached()) {
                    return;
                }
                view = getAttachedView();
                view.hideLoading();
                if (code == 200) {
                    //删除原始文件
                    FileUtils.deleteFile(newFile);
                    view.showToast(R.string.mdb_voice_music_success);
                    view.showVoiceManager();
                } else {
                    view.showToast(R.string.mdb_voice_music_error);
                    Logs.debug(TAG, "reqUploadingAudio err code == " + code);
                }
            }
        });
    }

    /**
     * Counts stored voice names that contain name as a substring, not only exact matches, and
     * appends that count in brackets. Example: name Rec with stored names Rec, Rec(1) and Record
     * gives 3 and returns Rec(3). With no stored data, the name is returned unchanged.
     */
    private String buildVoiceName(String name) {
        List<VoiceData> dataList;
        //获取声音列表
        String dataStr = readVoiceData();
        int index = 0;
        if (!TextUtils.isEmpty(dataStr)) {
            //不为空
            dataList = new Gson().fromJson(dataStr, new TypeToken<List<VoiceData>>() {
            }.getType());
            //匹配 文件名
            for (VoiceData voiceData : dataList) {
                String name2 = voiceData.getName();
                if (!TextUtils.isEmpty(name2)) {
                    if (name2.contains(name)) {
                        index++;
                    }
                }
            }
        }

        if (index > 0) {
            //重复
            return name + "(" + index + ")";
        }
        return name;
    }

    private boolean readDialogAllowed() {
        // Defaults to false when nothing has been stored.
        return AppSettings.getInstance().getBoolean(0, IAppSettingManager.ModuleType.APP, "is_allow_showDialog", false);
    }

    private void saveDialogAllowed(boolean isAllow) {
        AppSettings.getInstance().putBoolean(0, IAppSettingManager.ModuleType.APP, "is_allow_showDialog", isAllow);
    }


    private static String readVoiceData() {
        // A JSON list of VoiceData entries, parsed by buildVoiceName.
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.APP, "voice_data");
    }

    //各品牌手机的系统录音目录
    private String getRecorderFolder() {

        // String.contains is case-sensitive, so each brand must appear exactly as written; the
        // first match wins and any other brand gets null.
        if (android.os.Build.BRAND.contains("Meizu")) {//魅族手机
            return "Recorder";
        } else if (android.os.Build.BRAND.contains("OPPO")) {//oppo
            return "Recordings";
        } else if (android.os.Build.BRAND.contains("vivo")) {
            // This brand uses one folder name up to API level 23 (M) and another above it.
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                return "录音";
            } else {
                return "Record";
            }
        } else if (android.os.Build.BRAND.contains("xiaomi")) {
            return "MIUI" + File.separator + "sound_recorder";
        } else if (android.os.Build.BRAND.contains("huawei")) {
            return "Sounds";
        }

        return null;
    }

    @Override
    public void start() {

    }
}
