/*
 * Turns a notification message into an intent that opens the album player on one downloadable
 * item. The raw message text is deserialized, then converted to a display message, and that
 * message's title, device id and display URL fill a single media entry.
 */
package com.cydalin.ui.message.notify.action;

import android.content.Context;
import android.content.Intent;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.message.data.MessageManager;
import com.cydalin.ui.message.data.UMessage;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看相册
 */
public class AlbumMediaAction extends GoAction {

    @Override
    public Intent createIntent(Context context, GoMessage message) {
        // If the payload cannot be deserialized, the result is null and no activity is launched
        // for this message.
        SMessage smsg = MessageNotifier.deserialize(message.msgData);
        if (smsg == null) {
            return null;
        }

        UMessage umsg = MessageManager.toUMessage(smsg);

        // The player takes a list, so the one entry built below is wrapped in a single-element
        // list.
        ArrayList<MediaData> mMediaData = new ArrayList<>();
        MediaData media = new MediaData();
        media.setTitle(umsg.title);
        media.setType(6);
        media.setDevId(umsg.deviceId);
        media.setSourceUrl(umsg.displayUrl);
        media.setDownloadable(true);
        mMediaData.add(media);
        return AlbumPlayerActivity.createIntent(context, mMediaData);
    }
}
