/*
 * Player-wide constants: a storage name for licence key ids, Widevine as the DRM scheme, and every
 * download state, passed to index queries so no download is filtered out.
 */
package com.lorrevio.player;

import androidx.media3.common.C;
import androidx.media3.exoplayer.offline.Download;

import java.util.UUID;

public class Constants {

    public static final String LICENCE_KEY_STORAGE_FILE = "LICENCE_KEY_STORAGE";
    public static final UUID DRM_SCHEME = C.WIDEVINE_UUID;
    public static final int[] allDownloadStates = new int[] {
            Download.STATE_QUEUED, Download.STATE_STOPPED, Download.STATE_DOWNLOADING, Download.STATE_COMPLETED, Download.STATE_FAILED, Download.STATE_REMOVING, Download.STATE_RESTARTING
    };

}
