/*
 * Forwards every completed media load from the player's analytics events to the PlayerView, which
 * pushes a full state snapshot to JS.
 */
package com.lorrevio.player.player;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

class VideoAnalyticsListener implements AnalyticsListener {

    private PlayerView playerView;

    public VideoAnalyticsListener( PlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * Fires for any finished load, so JS receives one snapshot per loaded chunk.
     */
    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Callback to JS on new media chunk loaded
        playerView.sendOnMediaChunkLoadCompleted();
    }
}
