/*
 * Media3 DRM event dispatcher subclass in which every override only calls the superclass. Listener
 * registration, per-window parameter copies and the dispatch of acquired, keys loaded, restored
 * and removed, error and release events therefore behave exactly as in the base dispatcher.
 */
package com.lorrevio.player.offline;

import android.os.Handler;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaSource;

public class DownloadDrmSessionEventListener extends DrmSessionEventListener.EventDispatcher {

  @Override
  public DrmSessionEventListener.EventDispatcher withParameters(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    return super.withParameters(windowIndex, mediaPeriodId);
  }

  @Override
  public void addEventListener(Handler handler, DrmSessionEventListener eventListener) {
    super.addEventListener(handler, eventListener);
  }

  @Override
  public void removeEventListener(DrmSessionEventListener eventListener) {
    super.removeEventListener(eventListener);
  }

  @Override
  public void drmSessionAcquired(int state) {
    super.drmSessionAcquired(state);
  }

  @Override
  public void drmKeysLoaded() {
    super.drmKeysLoaded();
  }

  /**
   * The error is handed to registered listeners by the base dispatcher; nothing is thrown or
   * logged here.
   */
  @Override
  public void drmSessionManagerError(Exception error) {
    super.drmSessionManagerError(error);
  }

  @Override
  public void drmKeysRestored() {
    super.drmKeysRestored();
  }

  @Override
  public void drmKeysRemoved() {
    super.drmKeysRemoved();
  }

  @Override
  public void drmSessionReleased() {
    super.drmSessionReleased();
  }
}
