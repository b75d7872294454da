/*
 * Pushes download events to React Native JavaScript through the device event emitter. Progress is
 * emitted at once, one event per call. Full download-list snapshots are wrapped in a Debouncer
 * call. Because the list is read from the owning DownloadManager inside the lambda, each snapshot
 * reflects the manager's state when the Debouncer runs it, not when it was requested.
 */
package com.lorrevio.player.offline;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lorrevio.Debouncer;

public class DownloadEventEmitter {
  private final ReactContext context;
  private final DownloadManager downloadManager;
  private final Debouncer debouncer;

  public DownloadEventEmitter(ReactContext reactContext, DownloadManager downloadManager) {
    context = reactContext;
    this.downloadManager = downloadManager;
    // Every list emit from this instance shares this one Debouncer, so calls from the listener and
    // from DownloadManager.emitState are handled together.
    debouncer = new Debouncer("EmitCurrentDownloads", 300);
  }

  private DeviceEventManagerModule.RCTDeviceEventEmitter getEmitter() {
    return context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
  }

  public void emitProgress(ProgressTracker.Progress progress) {
    WritableMap progressMap = Arguments.createMap();
    // Progress is sent as a string, so the JavaScript side receives text rather than a number.
    progressMap.putString("progress", String.valueOf(progress.progress));
    progressMap.putString("slug", progress.slug);
    getEmitter().emit(DownloadEvent.ANDROID_PROGRESS, progressMap);
  }

  public void emitDownloadsState() {
    debouncer.call(() -> {
      ReadableArray downloads = this.downloadManager.getAllDownloadsBridgeFriendly();
      WritableMap params = Arguments.createMap();
      params.putArray("downloads", downloads);
      getEmitter().emit(DownloadEvent.ANDROID_DOWNLOADS_CHANGED, params);
    });
  }
}
