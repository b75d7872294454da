package com.lorrevio.player.offline;

import androidx.media3.common.C;
import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;

import java.io.File;
import java.io.IOException;

public final class ActionFileUpgradeUtil {
  /**
   * Callback for determining the id of downloads being loaded from an action file.
   */
  public interface DownloadIdProvider {
    /**
     * Returns the id for the download that will be loaded from the provided request.
     */
    String getId(DownloadRequest request);
  }

  private ActionFileUpgradeUtil() {}

  /**
   * Loads the action file, merges it into an already existing {@link DefaultDownloadIndex}, and
   * deletes it if the merge is successful.
   *
   * @param actionFile The action file to be loaded.
   * @param idProvider A {@link DownloadIdProvider} for determining download ids from requests. If
   *     null then {@link DownloadRequest#id} is used.
   * @param downloadIndex The index into which the action file is to be merged.
   * @param deleteOnFailure Whether the action file should be deleted if the merge fails.
   * @param addNewDownloadsAsCompleted Whether downloads should be added with {@link
   *     Download#STATE_COMPLETED} if they are not already present in the download index. Downloads
   *     are added with {@link Download#STATE_QUEUED} if this parameter is {@code false}.
   */
  public static void upgradeAndDelete(
      File actionFile,
      DownloadIdProvider idProvider,
      DefaultDownloadIndex downloadIndex,
      boolean deleteOnFailure,
      boolean addNewDownloadsAsCompleted)
      throws IOException {
    ActionFile loadableActionFile = new ActionFile(actionFile);
    // With no action file there is nothing to merge, so the index is left untouched.
    if (!loadableActionFile.exists()) {
      return;
    }
    try {
      // One timestamp for the whole file, so every merged download gets the same start and update
      // time.
      long nowMs = System.currentTimeMillis();
      DownloadRequest[] requests = loadableActionFile.load();
      for (DownloadRequest request : requests) {
        if (idProvider != null) {
          // The id keys the index lookup in mergeRequest, so requests that map to an existing id
          // merge into that download.
          request = request.copyWithId(idProvider.getId(request));
        }
        mergeRequest(request, downloadIndex, addNewDownloadsAsCompleted, nowMs);
      }
    } catch (Throwable e) {
      if (deleteOnFailure) {
        loadableActionFile.delete();
      }
      throw e;
    }
    // Reached only after every request merged, so a complete file is deleted only once its
    // contents are in the index.
    loadableActionFile.delete();
  }

  /* package */ static void mergeRequest(
      DownloadRequest request,
      DefaultDownloadIndex downloadIndex,
      boolean addNewDownloadAsCompleted,
      long nowMs)
      throws IOException {
    Download download = downloadIndex.getDownload(request.id);
    if (download != null) {
      // An existing download keeps its own stop reason instead of taking one from the action file.
      download = mergeRequest(download, request, download.stopReason, nowMs);
    } else {
      // A new download has no known length yet and a zero stop reason, so it is not stopped.
      download =
          new Download(
              request,
              addNewDownloadAsCompleted ? Download.STATE_COMPLETED : Download.STATE_QUEUED,
              /* startTimeMs= */ nowMs,
              /* updateTimeMs= */ nowMs,
              /* contentLength= */ C.LENGTH_UNSET,
              /* stopReason= */ 0,
              Download.FAILURE_REASON_NONE);
    }
    downloadIndex.putDownload(download);
  }

  /* package */ static Download mergeRequest(
      Download download, DownloadRequest newRequest, int newStopReason, long nowMs) {
    boolean isRemoving = download.state == Download.STATE_REMOVING;
    // Removing or terminal downloads restart their clock at nowMs; all others keep their original
    // start time.
    boolean isFailed = download.isTerminalState();
    long startTimeMs = isRemoving || isFailed ? nowMs : download.startTimeMs;
    // Removing or restarting becomes RESTARTING; otherwise a non-zero stop reason gives STOPPED
    // and zero gives QUEUED.
    @Download.State
    int state =
        download.state == Download.STATE_REMOVING || download.state == Download.STATE_RESTARTING
            ? Download.STATE_RESTARTING
            : (newStopReason != 0 ? Download.STATE_STOPPED : Download.STATE_QUEUED);
    // Content length is reset and failure reason cleared, because the merged request may describe
    // different content.
    return new Download(
        download.request.copyWithMergedRequest(newRequest),
        state,
        startTimeMs,
        /* updateTimeMs= */ nowMs,
        /* contentLength= */ C.LENGTH_UNSET,
        /* stopReason= */ newStopReason,
        /* failureReason= */ Download.FAILURE_REASON_NONE);
  }
}
