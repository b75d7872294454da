package com.lorrevio.player.player;

/**
 * Names of the direct events sent to JS. Each one must also be listed in
 * PlayerManager.getExportedCustomDirectEventTypeConstants, or it never reaches JS.
 */
public class PlayerEvent {
    /**
     * Event sent when a new value becomes available
     */
    public static final String onPlayerStateChanged = "onPlayerStateChanged";

    /**
     * Event sent when a new value becomes available
     */
    public static final String onPlayBackStateChanged = "onPlayBackStateChanged";

    /**
     * Event sent when a playback error occurs.
     */
    public static final String onPlayBackError = "onPlayBackError";

    /**
     * Event sent when a load error occurs.
     */
    public static final String onLoadError = "onLoadError";

    /**
     * Event sent when a video chunk completed downloading
     */
    public static final String onMediaChunkLoadCompleted = "onMediaChunkLoadCompleted";

    /**
     * Event sent when tracks change.
     */
    public static final String onTracksChanged = "onTracksChanged";

    /**
     * Event sent when some new debug data is made available.
     */
    public static final String onDebugDataChanged = "onDebugDataChanged";

}
