/*
 * Turns media event notifications into an album player intent. Messages whose image or capture URL
 * contains "dev/" become a MediaData built from the raw message extras. All others are converted
 * to a display message and wrapped in an IPCAlbumEntry whose type and title follow its media type.
 * Either way the player gets a one-item list starting at index 0. Null is returned when the
 * payload cannot be read or no media is present.
 */
package com.cydalin.ui.message.notify.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.smessage.bean.SMessageBody;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.ipc.IpcHelper;
import com.cydalin.ui.ipc.album.LocationType;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;
import com.cydalin.ui.message.data.MessageExtras;
import com.cydalin.ui.message.data.MessageManager;
import com.cydalin.ui.message.data.UMessage;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 媒体消息事件(视频消息，运动侦测事件)
 */
public class MediaEventAction extends GoAction {

    @Override
    public String[] getEventTypes() {
        return new String[]{"EVENT_CAPT_VIDEO", "EVENT_MOTION_DETECT", "EVENT_RINGING_MOTION", "EVENT_CAPT_IMG", "EVENT_MDB_ALARM"};
    }

    @Override
    public Intent createIntent(Context context, GoMessage message) {
        // An unreadable payload gives null, so nothing is launched.
        SMessage smsg = MessageNotifier.deserialize(message.msgData);
        if (smsg == null) {
            return null;
        }

        Intent i = null;
        String capInfo = MessageExtras.getCapInfo(smsg.getEx());
        String imgUrl = MessageExtras.getImgUrl(smsg.getEx());
        // && binds tighter than ||, so this holds when either URL is non-null and contains "dev/".
        // For example, a null imgUrl with capInfo ".../dev/a.mp4" takes this branch.
        if (imgUrl != null && imgUrl.contains("dev/") || capInfo != null && capInfo.contains("dev/")) {
            //SDbL媒体，转到相册详情
            List<MediaData> datas = new ArrayList<>(1);
            boolean bOutDate = false;
            try {
                // outDate is cast and unboxed. A value that is not a Boolean throws, the exception
                // is logged, and bOutDate stays false.
                if (message.outDate != null && (boolean) message.outDate)
                    bOutDate = true;
            } catch (Exception e) {
                Logs.error(e.getMessage());
            }
            datas.add(buildMediaData(smsg, capInfo, imgUrl, bOutDate));
            i = AlbumPlayerActivity.createIntent(context, message.deviceId, datas, 0);
        } else {
            //非SDbL的多媒体事件消息
            UMessage umsg = MessageManager.toUMessage(smsg);
            // A NONE media type skips this block, so i stays null and null is returned.
            if (umsg.mediaType != UMessage.MediaType.NONE) {
                List<IPCAlbumEntry> mAlbumEntries = new ArrayList<>();
                IPCAlbumEntry albumEntry = new IPCAlbumEntry();
                albumEntry.snapshot = umsg.mediaUrl;
                albumEntry.setUrl(umsg.capInfo);
                albumEntry.setStorageLocationType(LocationType.NONE.ordinal());
                // The entry is added before its type and title are set. The list holds the same
                // object, so the setters below still apply. A media type other than IMAGE or VIDEO
                // leaves both type and title unset.
                mAlbumEntries.add(albumEntry);
                if (umsg.mediaType == UMessage.MediaType.IMAGE) {
                    albumEntry.setType(6);
                    albumEntry.setTitle(context.getString(IpcHelper.getAlbumTypeStringRes(IPCFileType.SceneCaptureImage)));
                } else if (umsg.mediaType == UMessage.MediaType.VIDEO) {
                    albumEntry.setType(5);
                    albumEntry.setTitle(context.getString(IpcHelper.getAlbumTypeStringRes(IPCFileType.SceneCaptureVideo)));
                }

                // With neither a snapshot nor a URL the player has nothing to show, so null is
                // returned instead of an intent.
                if (TextUtils.isEmpty(albumEntry.snapshot) && TextUtils.isEmpty(albumEntry.getUrl()))
                    return null;
                i = AlbumPlayerActivity.createIntent(context, umsg.deviceId, mAlbumEntries, 0);
            }
        }
        return i;
    }

    /**
     * Builds the player item for "dev/" media. cap becomes the source URL in both cases, while
     * snapshot, which is fed from the image URL, becomes the thumbnail only in the second case.
     */
    private MediaData buildMediaData(SMessage smsg, String cap, String snapshot, boolean outdate) {
        MediaData md = new MediaData();
        md.setOutDate(outdate);
        int eventAipUnlock = MessageExtras.getTypeFromExtra(smsg.getEx());
        // An extra type of 1 gives type 4 with no thumbnail; any other value gives type 5 with
        // one. Both cases allow face signing only for the family head.
        if (eventAipUnlock == 1) {
            md.setType(4);
            md.setSourceUrl(cap);
            md.setSignFaceable(FamilyManager.isFamilyHead());
        } else {
            md.setType(5);
            md.setSourceUrl(cap);
            md.setThumbnailUrl(snapshot);
            md.setSignFaceable(FamilyManager.isFamilyHead());
        }

        long createTime = MessageExtras.getPayloadTime(smsg.getEx());
        // -1 means there is no payload time. The message's create time string is parsed instead,
        // and if that also fails the create time stays unset.
        if (createTime != -1)
            md.setCreateTime(createTime);
        else {
            Date date = DateUtils.parseDate(smsg.getCreateTime());
            if (date != null) {
                md.setCreateTime(date.getTime());
            }
        }
        md.setTitle(smsg.getBody().getTitle());
        md.setId(String.valueOf(smsg.getId()));
        md.setStoreType(3);
        md.setDownloadable(true);
        md.setShareable(true);
        md.setAllDayable(true);

        // The face name from the body's text format map is cast to String, so that entry must be a
        // String or null.
        md.setUsername((String) smsg.getBody().getTextFormat().get(SMessageBody.FORMAT_FACE_NAME));
        return md;
    }
}
