/*
 * Plays alert sounds and vibration for incoming calls and reports stream volumes. All playback
 * goes through one static MediaPlayer. Either playSound overload returns early if that player is
 * playing; otherwise it releases the old player, loads a new source through setSoundData and
 * starts it with play. stopAndRelease tears down both the player and the vibrator, and a
 * non-looping sound calls it itself when it finishes. The volume helpers query AudioManager
 * through the application context and do not depend on the player.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

/**
 * 声音相关管理类
 */

public class SoundUtils {

    /**
     * The one player instance. It is null when idle and replaced for each new sound, so at most
     * one sound plays at a time.
     */
    private static MediaPlayer mMediaPlayer;
    private static Vibrator mVibrator;
    /**
     * Default ringtone URI, resolved once when the class loads and reused by every incoming-call
     * alert.
     */
    private static Uri mAlertUri;

    static {
        mAlertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * 来电 振动+循环播放系统默认铃声
     *
     * @param context
     */
    public static void playComingPhoneAlert(final Context context) {
        // Sound starts before vibration. The URI overload of playSound leaves any running
        // vibration alone, and doVibrate then cancels it and starts the pattern again.
        playSound(context, mAlertUri, true);
        doVibrate(context);
    }

    /**
     * 根据自定义id播放
     *
     * @param rawId
     */
    public static void playSound(Context context, int rawId,
                                 boolean isNeedLooping) {
        // A sound that is already playing wins, so the new request is dropped rather than
        // interrupting it.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return;
        }
        // Unlike the URI overload, this path goes through stopAndRelease, which also cancels any
        // running vibration.
        checkSoundOccupation();
        setSoundData(context, rawId);
        play(isNeedLooping);
    }

    /**
     * 如有其他占用，停掉其他占用
     */
    private static void checkSoundOccupation() {
        if(mMediaPlayer != null){
            stopAndRelease();
        }
    }

    /**
     * 指定音源播放
     *
     * @param uri
     */
    public static void playSound(Context context, Uri uri,boolean isNeedLooping) {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setSoundData(context,uri);
        play(isNeedLooping);
    }

    /**
     * 停止并释放播放器
     */
    public static void stopAndRelease() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    /**
     * 根据资源id设置
     * @param rawId
     */
    private static void setSoundData(Context context,int rawId){
        // A fresh player is assigned before the descriptor opens. If opening fails, the field
        // holds an unconfigured player; play then fails at prepare and logs the error, and the
        // next playSound releases that player.
        mMediaPlayer = new MediaPlayer();
        AssetFileDescriptor file;
        try {
            file = context.getResources().openRawResourceFd(rawId);
            if (file == null)
                return;
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            // The descriptor can be closed once setDataSource has taken its file descriptor,
            // offset and length.
            file.close();
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * 根据文件位置设置
     * @param uri 文件路径
     */
    private static void setSoundData(Context context, Uri uri){
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, uri);
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    private static void play(boolean isNeedLooping){
        try {
            // Uses the ring stream, so loudness follows the device ringer volume rather than the
            // media volume.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setLooping(isNeedLooping);
            // A synchronous prepare, which must come after setDataSource and before start. Any
            // failure here or in start is caught and logged.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Only one-shot sounds release themselves. A looping ringtone keeps playing until
            // stopAndRelease is called from outside.
            if (!isNeedLooping) {
                mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopAndRelease();
                            }
                        });
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * 手机震动
     * @param context
     */
    private static void doVibrate(Context context) {
        try {
            if (mVibrator == null) {
                mVibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Cancels any vibration this app started before the new pattern begins.
            if (mVibrator.hasVibrator()) {
                mVibrator.cancel();
            }
            // The pattern alternates off and on times in milliseconds: wait 800, vibrate 150,
            // pause 400, vibrate 130. Repeat index 2 loops from the 400 ms pause, so after the
            // first pulse it alternates 400 off and 130 on until cancelled.
            long[] vibratePattern = new long[]{800, 150, 400, 130};
            mVibrator.vibrate(vibratePattern, 2);
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * 获取当前音量
     * @param streamType
     * @return
     */
    public static int getVolume(int streamType){
        AudioManager audioManager = (AudioManager) QApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(streamType);
    }

    /**
     * 获取音量最大值
     * @param streamType
     * @return
     */
    public static int getMaxVolume(int streamType){
        AudioManager audioManager = (AudioManager) QApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(streamType);
    }

    /**
     * 获取音量比 当前音量/最大值
     * @param streamType
     * @return
     */
    public static String getVolumeRate(int streamType){
        // For example, a current level of 5 with a maximum of 15 gives "5/15".
        return getVolume(streamType) + "/" + getMaxVolume(streamType);
    }

    /**
     * 获取所有通道音量比
     * @return
     */
    public static String getAllVolumeRate(){
        // Joins three streams into one string, for example "VoiceCall_4/5|System_5/7|Music_8/15".
        return "VoiceCall_" + getVolumeRate(AudioManager.STREAM_VOICE_CALL) + "|" +
                "System_" + getVolumeRate(AudioManager.STREAM_SYSTEM) + "|" +
                "Music_" + getVolumeRate(AudioManager.STREAM_MUSIC);
    }

    private static PowerManager.WakeLock wakeLocker;

    /**
     * 点亮并解锁屏幕
     * @param context
     * @param status
     */
    private static void wakeAndUnlock(Context context, boolean status){
        // true acquires a wake lock that brightens the screen and turns it on; false releases the
        // lock held in wakeLocker. wakeLocker keeps only the lock from the latest true call, and
        // that is the lock a false call releases.
        if(status){
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLocker = pm.newWakeLock(
                    (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "bright");
            wakeLocker.acquire();
        }else if (wakeLocker != null) {
            wakeLocker.release();
            wakeLocker = null;
        }
    }
}
