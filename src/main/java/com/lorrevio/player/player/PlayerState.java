package com.lorrevio.player.player;

import androidx.media3.exoplayer.ExoPlayer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lorrevio.player.Tracks;
import com.lorrevio.player.Utils;

public class PlayerState {
    /**
     * Positions are milliseconds narrowed to int, whose maximum of 2147483647 ms is about 24.8
     * days. Content position is used, so ads do not advance currentTime. An unknown duration is
     * sent as 0.
     */
    public static WritableMap toWritableMap(ExoPlayer player, Tracks tracks) {
        WritableMap data = Arguments.createMap();
        data.putInt("currentTime", (int) player.getContentPosition());
        data.putInt("duration", (int) Math.max(0, player.getDuration()));
        data.putInt("playBackState", player.getPlaybackState());
        data.putInt("bufferedPosition", (int) player.getBufferedPosition());
        data.putBoolean("isPlaying", player.isPlaying());
        data.putArray("availableSubtitleLanguages", Utils.toReadableArray(tracks.getTextTracks()));
        data.putArray("availableAudioLanguages", Utils.toReadableArray(tracks.getAudioTracks()));

        return data;
    }
}
