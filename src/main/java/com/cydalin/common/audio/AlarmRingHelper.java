/*
 * Plays the device's default ringtone in a loop on the ring stream and can also vibrate, through
 * one shared instance made on the first getInstance call. startRinging starts the vibration
 * pattern and then reuses or creates the MediaPlayer. stopRinging releases the player and cancels
 * the vibration, so the next start builds a fresh player.
 */
package com.cydalin.common.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import java.io.IOException;

/**
 * Summary.
 *     提供铃声和震动的开启和停止
 *     此类有单例模式
 */
public class AlarmRingHelper {

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private Context context;
    /**
     * Created lazily by getInstance and never cleared.
     */
    private static AlarmRingHelper instance;

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static AlarmRingHelper getInstance(Context context) {
        if(instance == null){
            instance = new AlarmRingHelper(context);
        }
        return instance;
    }

    /**
     * @param context 非空
     */
    private AlarmRingHelper(Context context) {
        // Keeping the application context stops the long-lived singleton from holding an activity.
        this.context = context.getApplicationContext();
        if (this.context != null) {
            vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }



    /**
     * 开启报警器，根据情况同时开启震动
     */
    public void startRinging(boolean vibrate){
        try {
            // Without a vibrator service nothing starts, not even the ringtone.
            if ((this.context == null) || this.vibrator == null) {
                return;
            }
            // start vibrate
            if (vibrate) {
                // No initial delay, 1000 ms on, 1000 ms off; repeat index 0 loops the whole
                // pattern until cancel.
                long[] pattern = {0, 1000, 1000};
                this.vibrator.vibrate(pattern, 0);
            }
            // 开启铃声
            if(mediaPlayer==null){
                mediaPlayer = new MediaPlayer();
            } else {
                // reset returns a reused player to idle so that setDataSource is allowed again.
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // prepare is synchronous; if it throws IOException, only the stack trace is printed,
            // no sound plays, and any vibration already started keeps running.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止报警器和震动
     */
    public void stopRinging(){
        try {
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                // Nulling the released player makes the next startRinging create a new one instead
                // of calling reset on it.
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Vibration is cancelled even if stopping the player threw.
        if (this.vibrator != null) {
            this.vibrator.cancel();
        }
    }

}
