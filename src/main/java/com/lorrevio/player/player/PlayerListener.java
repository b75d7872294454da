/*
 * Forwards ExoPlayer callbacks to the PlayerView. While the player is playing, a timer pushes a
 * player state update every second. State changes toggle keep-screen-on and send the playback
 * state, and errors and track changes are passed on.
 */
package com.lorrevio.player.player;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import java.util.Timer;
import java.util.TimerTask;

class PlayerListener implements Player.Listener {
    private final PlayerView playerView;
    private Timer timer;

    public PlayerListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying)
            startProgressCheck();
        else
            stopProgressCheck();

        playerView.updateUi();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The screen stays on only while the player wants to play and is neither idle nor ended.
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady)
            playerView.setKeepScreenOn(false);
        else
            playerView.setKeepScreenOn(true);

        playerView.sendPlayBackStateChanged();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        playerView.sendOnPlayBackError(error.errorCode, error.getMessage());
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        playerView.sendOnTracksChanged(tracks);
    }

    private void stopProgressCheck() {
        // cancel stops future runs, purge drops the cancelled tasks, and the null marks that no
        // timer is running.
        timer.cancel();
        timer.purge();
        timer = null;
    }

    private void startProgressCheck() {
        // Cancels any existing timer first, so that only one timer sends updates.
        if (timer != null) {
            stopProgressCheck();
        }

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                playerView.sendPlayerStateUpdated();
            }
        };
        // Runs once at once and then every 1000 ms on the Timer's own background thread, not the
        // UI thread.
        timer.schedule(timerTask, 0, 1000);
    }
}
