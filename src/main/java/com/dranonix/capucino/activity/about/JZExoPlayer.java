/*
 * A JiaoZi media engine built on ExoPlayer, for videos given by a URI string. prepare builds a
 * player for the current Jzvd's context and sets it to start by itself once buffered. Playback
 * state changes, errors and size changes are passed to the current Jzvd through
 * CustomMediaPlayerAssertFolder.onPlayer. The prepared flag makes sure onPrepared is reported only
 * once per prepare. start, pause, seekTo, setSurface, setVolume and setSpeed use simpleExoPlayer
 * directly, so they need prepare to have built it.
 */
package com.dranonix.capucino.activity.about;

import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;

/**
 * A JiaoZi engine over ExoPlayer, for videos given by URL.
 */
public class JZExoPlayer extends JZMediaInterface implements Player.Listener {

    private SimpleExoPlayer simpleExoPlayer;
    private boolean prepared;

    @Override
    public void prepare() {
        Jzvd jzvd = JzvdMgr.getCurrentJzvd();
        // With no current Jzvd or no data source, prepare returns without building a player.
        // simpleExoPlayer stays as it was, which is null if prepare never got this far.
        if (jzvd == null || jzDataSource == null) return;
        // Reset here so that the first READY state of this preparation is reported as onPrepared.
        prepared = false;
        simpleExoPlayer = new SimpleExoPlayer.Builder(jzvd.getContext()).build();
        simpleExoPlayer.addListener(this);
        simpleExoPlayer.setRepeatMode(jzDataSource.looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        // The current URL is used through its string form, so any object whose toString gives a
        // URI will work. Example: a URL string passed as an object.
        simpleExoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(jzDataSource.getCurrentUrl().toString())));
        // Attaches a surface the manager already holds, if there is one. Surfaces that come later
        // arrive through setSurface.
        if (JZMediaManager.surface != null) simpleExoPlayer.setVideoSurface(JZMediaManager.surface);
        // Starts playback by itself once ready, the same as the MediaPlayer engine, which calls
        // start in onPrepared.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.prepare();
    }

    @Override
    public void start() {
        simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        simpleExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public boolean isPlaying() {
        return simpleExoPlayer != null && simpleExoPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        simpleExoPlayer.seekTo(time);
    }

    @Override
    public void release() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return simpleExoPlayer != null ? simpleExoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return simpleExoPlayer != null ? simpleExoPlayer.getDuration() : 0;
    }

    @Override
    public void setSurface(Surface surface) {
        simpleExoPlayer.setVideoSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // ExoPlayer has a single volume for both channels, so the left value is used and the right
        // value is ignored.
        simpleExoPlayer.setVolume(leftVolume);
    }

    @Override
    public void setSpeed(float speed) {
        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The player goes back to READY after every rebuffer or seek. The flag makes only the
        // first READY count as prepared.
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            CustomMediaPlayerAssertFolder.onPlayer(Jzvd::onPrepared);
        } else if (state == Player.STATE_ENDED) {
            CustomMediaPlayerAssertFolder.onPlayer(Jzvd::onAutoCompletion);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The error's details are not passed on; the Jzvd always gets the fixed pair 1000, 1000.
        CustomMediaPlayerAssertFolder.onPlayer(jzvd -> jzvd.onError(1000, 1000));
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Written to the shared manager before the Jzvd is notified, so its handler can read the
        // new size.
        JZMediaManager.instance().currentVideoWidth = videoSize.width;
        JZMediaManager.instance().currentVideoHeight = videoSize.height;
        CustomMediaPlayerAssertFolder.onPlayer(Jzvd::onVideoSizeChanged);
    }
}
