package com.lorrevio.player.offline;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.StreamKey;
import androidx.media3.common.util.AtomicFile;
import androidx.media3.exoplayer.offline.DownloadRequest;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the legacy action file that ExoPlayer 2's offline downloads wrote: an int file version
 * (0), an int action count, then each action as its type, its version, uri, remove flag, data,
 * stream keys, custom cache key and id, the later fields only in the versions that have them.
 * Remove actions are skipped.
 */
final class ActionFile {
    private static final int VERSION = 0;
    private static final String TYPE_PROGRESSIVE = "progressive";
    private static final String TYPE_DASH = "dash";
    private static final String TYPE_HLS = "hls";
    private static final String TYPE_SS = "ss";

    private final AtomicFile atomicFile;

    ActionFile(File actionFile) {
        this.atomicFile = new AtomicFile(actionFile);
    }

    boolean exists() {
        return atomicFile.exists();
    }

    void delete() {
        atomicFile.delete();
    }

    DownloadRequest[] load() throws IOException {
        if (!exists()) {
            return new DownloadRequest[0];
        }
        try (InputStream inputStream = atomicFile.openRead()) {
            DataInputStream input = new DataInputStream(inputStream);
            int version = input.readInt();
            if (version > VERSION) {
                throw new IOException("Unsupported action file version: " + version);
            }
            int actionCount = input.readInt();
            List<DownloadRequest> requests = new ArrayList<>();
            for (int i = 0; i < actionCount; i++) {
                DownloadRequest request = readDownloadRequest(input);
                if (request != null) {
                    requests.add(request);
                }
            }
            return requests.toArray(new DownloadRequest[0]);
        }
    }

    /**
     * Returns null for a remove action, which is read to move past it.
     */
    @Nullable
    private static DownloadRequest readDownloadRequest(DataInputStream input) throws IOException {
        String type = input.readUTF();
        int version = input.readInt();
        Uri uri = Uri.parse(input.readUTF());
        boolean isRemoveAction = input.readBoolean();
        int dataLength = input.readInt();
        byte[] data = null;
        if (dataLength != 0) {
            data = new byte[dataLength];
            input.readFully(data);
        }

        boolean isSegmented = TYPE_DASH.equals(type) || TYPE_HLS.equals(type) || TYPE_SS.equals(type);
        // Version 0 progressive actions have no stream keys.
        List<StreamKey> keys = new ArrayList<>();
        if (!(version == 0 && TYPE_PROGRESSIVE.equals(type))) {
            int keyCount = input.readInt();
            for (int i = 0; i < keyCount; i++) {
                // Version 0 HLS and SmoothStreaming keys have no period index.
                int periodIndex = version == 0 && (TYPE_HLS.equals(type) || TYPE_SS.equals(type)) ? 0 : input.readInt();
                keys.add(new StreamKey(periodIndex, input.readInt(), input.readInt()));
            }
        }
        // Segmented actions before version 2 have no custom cache key.
        String customCacheKey = null;
        if (!(version < 2 && isSegmented) && input.readBoolean()) {
            customCacheKey = input.readUTF();
        }
        // Actions before version 3 have no id; it was the cache key, or else the uri.
        String id = version < 3
                ? (customCacheKey != null ? customCacheKey : uri.toString())
                : input.readUTF();
        if (isRemoveAction) {
            return null;
        }

        String mimeType = null;
        if (TYPE_DASH.equals(type)) {
            mimeType = MimeTypes.APPLICATION_MPD;
        } else if (TYPE_HLS.equals(type)) {
            mimeType = MimeTypes.APPLICATION_M3U8;
        } else if (TYPE_SS.equals(type)) {
            mimeType = MimeTypes.APPLICATION_SS;
        }
        return new DownloadRequest.Builder(id, uri)
                .setMimeType(mimeType)
                .setStreamKeys(keys)
                .setCustomCacheKey(customCacheKey)
                .setData(data)
                .build();
    }
}
