/*
 * String labels for download states. Each constant's value equals its own name, so the strings
 * compare directly.
 */
package com.lorrevio.player.offline;

public class DownloadState {
    public static final String DOWNLOADING = "DOWNLOADING";
    public static final String DOWNLOADED = "DOWNLOADED";
    public static final String REMOVING = "REMOVING";
    public static final String QUEUED = "QUEUED";
    public static final String FAILED = "FAILED";
    public static final String PAUSED = "PAUSED";
}
