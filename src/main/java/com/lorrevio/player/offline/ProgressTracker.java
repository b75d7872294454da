/*
 * Polls the manager's current downloads once a second on a Timer thread and tells one listener
 * when a download's percentage has changed. The last seen percentage for each slug is kept in
 * progresses. A download's first poll therefore only records its value and sends nothing, and
 * later polls send an event when the value differs. addListener starts the polling and
 * removeListener stops it.
 */
package com.lorrevio.player.offline;

import androidx.annotation.Nullable;
import androidx.media3.exoplayer.offline.Download;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressTracker {
    private static final int timeIntervalMs = 1000;
    private final DownloadManager downloadManager;
    /**
     * Keyed by request id (the slug). Entries are never removed here, so finished downloads keep
     * their last value.
     */
    HashMap<String, Float> progresses = new HashMap<>();
    private Listener listener;
    private Timer timer;

    ProgressTracker(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Each call replaces any earlier listener and its timer.
     */
    public void addListener(Listener listener) {
        this.listener = listener;

        startProgressCheck();
    }

    public void removeListener() {
        this.listener = null;

        timer.cancel();
    }

    private void startProgressCheck() {
        // Cancels any running timer first, so only one polls at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                for (Download download : downloadManager.getCurrentDownloads()) {
                    float currentProgress = download.getPercentDownloaded();
                    String slug = download.request.id;
                    sendEventIfProgressChanged(slug, currentProgress);
                    progresses.put(slug, currentProgress);
                }
            }
        }, 0, timeIntervalMs);
    }

    private void sendEventIfProgressChanged(String slug, float currentProgress) {
        @Nullable Float previousProgress = progresses.get(slug);
        // Read once, since removeListener may clear it while a poll runs.
        @Nullable Listener listener = this.listener;
        // previousProgress is unboxed, so the comparison is numeric; a repeated 45.0 sends
        // nothing.
        if (listener != null && previousProgress != null && previousProgress != currentProgress) {
            listener.progressUpdated(new Progress(currentProgress, slug));
        }
    }

    public interface Listener {
        void progressUpdated(Progress progress);
    }

    public class Progress {
        public float progress;
        public String slug;

        Progress(float progress, String slug) {
            // Scales the percentage to a fraction: 45.0 percent becomes 0.45.
            this.progress = progress / 100;
            this.slug = slug;
        }
    }
}
