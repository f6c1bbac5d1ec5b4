/*
 * Plays a video stored in the app's assets through Android's MediaPlayer, as one JiaoZi media
 * engine. prepare builds a new player, registers this object as every MediaPlayer listener, and
 * starts preparation in the background. Each MediaPlayer callback is passed through onPlayer to
 * whichever Jzvd is current, on the main thread. The mediaPlayer field is shared by all methods.
 * start, pause, seekTo, setSurface and setVolume use it without a null check, so they need prepare
 * to have run. isPlaying, getCurrentPosition, getDuration and release accept a null player.
 * JZExoPlayer reuses onPlayer for its own callbacks.
 */
package com.dranonix.capucino.activity.about;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;

/**
 * Plays a video bundled in assets: the data source holds the AssetFileDescriptor.
 */
public class CustomMediaPlayerAssertFolder extends JZMediaInterface implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public MediaPlayer mediaPlayer;

    @Override
    public void prepare() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(jzDataSource.looping);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // The data source's current URL must be an AssetFileDescriptor. Any other type throws
            // ClassCastException, which the catch below only prints, and the player then never
            // prepares.
            AssetFileDescriptor fd = (AssetFileDescriptor) jzDataSource.getCurrentUrl();
            // An asset's descriptor points into the package file, so the start offset and length
            // limit playback to this asset's bytes.
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // This returns at once; onPrepared is called later, when the player is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        mediaPlayer.seekTo((int) time);
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes a second release do nothing. It also makes isPlaying return
            // false and the position and duration return 0 afterwards.
            mediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setSpeed(float speed) {
    }

    /** Runs the action on the main thread with the player now playing, if any. */
    static void onPlayer(JzvdAction action) {
        // The current Jzvd is looked up when the posted task runs, not when it is posted. If the
        // player has changed or been cleared in the meantime, the action goes to the new one or is
        // dropped.
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            Jzvd jzvd = JzvdMgr.getCurrentJzvd();
            if (jzvd != null) action.run(jzvd);
        });
    }

    interface JzvdAction {
        void run(Jzvd jzvd);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation ends, before the Jzvd is told that the player is
        // prepared.
        mp.start();
        onPlayer(Jzvd::onPrepared);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlayer(Jzvd::onAutoCompletion);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onPlayer(jzvd -> jzvd.onError(what, extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        onPlayer(jzvd -> jzvd.onInfo(what, extra));
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size is stored in the shared manager before the Jzvd is notified, so the Jzvd's
        // handler can read the new values.
        JZMediaManager.instance().currentVideoWidth = width;
        JZMediaManager.instance().currentVideoHeight = height;
        onPlayer(Jzvd::onVideoSizeChanged);
    }
}
