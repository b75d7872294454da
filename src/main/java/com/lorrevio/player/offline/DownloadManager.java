/*
 * Facade the React layer uses to manage offline downloads by slug. Add, remove, stop-reason and
 * requirement changes are not applied directly; they are sent as DownloadService requests to
 * SFDownloadService. Listing reads DownloadObjects through Utils rather than from the media3
 * manager. The constructor registers one listener with both the media3 manager and the progress
 * tracker, and requires an unmetered network by default. It also hooks the React lifecycle so that
 * expired downloads are removed and state is re-emitted on every resume, and listeners are
 * detached on destroy.
 */
package com.lorrevio.player.offline;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.Requirements;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.lorrevio.player.DownloadObject;
import com.lorrevio.player.Exceptions.StartDownloadException;
import com.lorrevio.player.InvalidDownloadDataException;
import com.lorrevio.player.Utils;

import java.text.ParseException;
import java.util.List;

public class DownloadManager {
  private final androidx.media3.exoplayer.offline.DownloadManager exoDownloadManager;
  private final ReactApplicationContext context;
  private final ProgressTracker progressTracker;
  private final DownloadListener listener;
  private final DownloadStarter downloadsStarter;
  private final DownloadEventEmitter eventEmitter;

  public DownloadManager(ReactApplicationContext reactContext) {
    context = reactContext;
    exoDownloadManager = Utils.getDownloadManager(reactContext);

    progressTracker = new ProgressTracker(this);
    downloadsStarter = new DownloadStarter(reactContext);
    eventEmitter = new DownloadEventEmitter(reactContext, this);
    listener = new DownloadListener(eventEmitter);
    exoDownloadManager.addListener(listener);
    // Default rule: downloads wait for an unmetered network; allowCellularDownloads can relax it.
    setRequirements(new Requirements(Requirements.NETWORK_UNMETERED));
    progressTracker.addListener(listener);
    context.addLifecycleEventListener(new LifeCycleEventListener());
  }

  public void removeListeners() {
    exoDownloadManager.removeListener(listener);
    progressTracker.removeListener();
  }

  public void deleteDownload(String slug) {
    // An unknown slug still gets a fresh state emit; the remove request is sent regardless.
    if (getDownload(slug) == null) {
      emitState();
    }
    DownloadService.sendRemoveDownload(context, SFDownloadService.class, slug, /* foreground= */ false);
  }

  public void pauseDownload(String slug) {
    // Precondition: the slug must exist, because the state is read from getDownload's result
    // directly. An already stopped download gets an immediate state emit.
    if (getDownload(slug).state == Download.STATE_STOPPED) {
      emitState();
    }
    // Any non-zero stop reason stops a download.
    DownloadService.sendSetStopReason(context, SFDownloadService.class, slug, StopReasons.STOP, /* foreground= */ false);
  }

  public void resumeDownload(String slug) {
    // Same precondition as pauseDownload; an already downloading item gets an immediate state
    // emit.
    if (getDownload(slug).state == Download.STATE_DOWNLOADING) {
      emitState();
    }
    // Download.STOP_REASON_NONE is zero, which clears the stop.
    DownloadService.sendSetStopReason(context, SFDownloadService.class, slug, Download.STOP_REASON_NONE, /* foreground= */ false);
  }

  private void setRequirements(Requirements requirements) {
    DownloadService.sendSetRequirements(context, SFDownloadService.class, requirements, /* foreground= */ false);
  }

  /**
   * Read through Utils from the app context each call, not cached.
   */
  public List<DownloadObject> getDownloads() {
    return Utils.getDownloads(context);
  }

  public List<Download> getCurrentDownloads() {
    return exoDownloadManager.getCurrentDownloads();
  }

  public ReadableArray getAllDownloadsBridgeFriendly() {
    return Utils.toBridgeFriendlyArray(getDownloads());
  }

  /**
   * Linear scan over a freshly read list; returns null when no download has this slug.
   */
  public DownloadObject getDownload(String slug) {
    for(DownloadObject download: getDownloads()) {
      if (download.slug.equals(slug)) {
        return download;
      }
    }

    return null;
  }

  /**
   * Sends one remove request per download, and each deleteDownload call rereads the list.
   */
  public void deleteAllDownloads() {
    for(DownloadObject download: getDownloads()) {
      deleteDownload(download.slug);
    }
  }

  public void startDownload(DownloadStarter.StartParams startParams, DownloadStarter.StartComplete callback) {
    // A slug already present counts as success. State is re-emitted and the starter is skipped, so
    // a duplicate start adds nothing.
    if (getDownload(startParams.slug) != null) {
      emitState();
      callback.onSuccess();
      return;
    }
    // The request is sent to the service only after the starter succeeds; failures reach the
    // caller unchanged.
    this.downloadsStarter.startDownload(startParams, new DownloadStarter.Callback() {
      @Override
      public void onSuccess(DownloadRequest request) {
        DownloadService.sendAddDownload(DownloadManager.this.context, SFDownloadService.class, request, /* foreground= */ false);
        callback.onSuccess();
      }

      @Override
      public void onFailure(StartDownloadException e) {
        callback.onFailure(e);
      }
    });
  }

  /**
   * A download whose expiry cannot be checked or parsed is kept, and state is re-emitted instead.
   */
  private void removeExpiredDownloads() {
    for(DownloadObject download: getDownloads()) {
      try {
        if (download.expired()) {
          deleteDownload(download.slug);
        }
      } catch (InvalidDownloadDataException invalidDownloadDataException) {
        emitState();
      } catch (ParseException parseException) {
        emitState();
      }
    }
  }


  private class LifeCycleEventListener implements LifecycleEventListener {
    @Override
    public void onHostResume() {
      // Expired downloads are removed first, then state is emitted.
      removeExpiredDownloads();
      emitState();
    }

    @Override
    public void onHostPause() {}

    @Override
    public void onHostDestroy() {
      // Detaches both listeners; the lifecycle listener itself stays registered.
      removeListeners();
    }
  }

  public void allowCellularDownloads(Boolean allow) {
    // True allows any network; false restores the unmetered-only default.
    setRequirements(new Requirements(allow ? Requirements.NETWORK : Requirements.NETWORK_UNMETERED));
  }

  /**
   * Every state emit in this class goes through the emitter's Debouncer.
   */
  public void emitState() {
    this.eventEmitter.emitDownloadsState();
  }
}
