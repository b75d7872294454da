/*
 * String event names for emitting download list and progress events.
 */
package com.lorrevio.player.offline;

public class DownloadEvent {
    public static final String ANDROID_DOWNLOADS_CHANGED = "DownloadChanged";
    public static final String ANDROID_PROGRESS = "DownloadProgress";
}
