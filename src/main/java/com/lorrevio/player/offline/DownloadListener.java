/*
 * Bridges media3 download-manager callbacks and ProgressTracker updates to the event emitter. Each
 * progress update is forwarded one for one. Initialization, pause changes, download changes and
 * removals all trigger a full download-list emit through the emitter's Debouncer. Idle and
 * requirement callbacks are empty, so a change in network requirements emits nothing by itself.
 */
package com.lorrevio.player.offline;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.scheduler.Requirements;

public class DownloadListener implements androidx.media3.exoplayer.offline.DownloadManager.Listener, ProgressTracker.Listener {
  private final DownloadEventEmitter eventEmitter;

  public DownloadListener(DownloadEventEmitter eventEmitter) {
    this.eventEmitter = eventEmitter;
  }


  @Override
  public void progressUpdated(ProgressTracker.Progress progress) {
    eventEmitter.emitProgress(progress);
  }

  @Override
  public void onInitialized(androidx.media3.exoplayer.offline.DownloadManager downloadManager) {
    emitDownloadsState();
  }

  @Override
  public void onDownloadsPausedChanged(androidx.media3.exoplayer.offline.DownloadManager downloadManager, boolean downloadsPaused) {
    emitDownloadsState();
  }

  @Override
  public void onDownloadChanged(androidx.media3.exoplayer.offline.DownloadManager downloadManager, Download download, Exception finalException) {
    emitDownloadsState();
  }

  @Override
  public void onDownloadRemoved(androidx.media3.exoplayer.offline.DownloadManager downloadManager, Download download) {
    emitDownloadsState();
  }

  @Override
  public void onIdle(androidx.media3.exoplayer.offline.DownloadManager downloadManager) {}
  @Override
  public void onRequirementsStateChanged(androidx.media3.exoplayer.offline.DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {}
  @Override
  public void onWaitingForRequirementsChanged(androidx.media3.exoplayer.offline.DownloadManager downloadManager, boolean waitingForRequirements) {}

  private void emitDownloadsState() {
    this.eventEmitter.emitDownloadsState();
  }
}
