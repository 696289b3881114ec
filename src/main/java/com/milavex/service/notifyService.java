/*
 * Plays an alarm sound. Each start command carries a raw resource id under extra "mp3", and the
 * service loops that sound until onDestroy releases the player.
 */
package com.milavex.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * 预警提示音服务：循环播放 extra "mp3" 指定的 raw 声音，直到服务被停止
 */
public class notifyService extends Service {
    private MediaPlayer mediaPlayer;
    private int playing;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int mp3 = intent == null ? 0 : intent.getIntExtra("mp3", 0);
        // An id of 0 or a null intent is ignored. So is a repeat of the sound already playing, so
        // re-sending the same alarm does not restart it. If create answers null, nothing plays.
        if (mp3 != 0 && (mediaPlayer == null || mp3 != playing)) {
            release();
            mediaPlayer = MediaPlayer.create(this, mp3);
            if (mediaPlayer != null) {
                playing = mp3;
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }
        return START_NOT_STICKY;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
