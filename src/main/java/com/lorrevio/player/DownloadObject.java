/*
 * Wraps a download index entry as a snapshot of progress, state and slug for the React Native
 * bridge, and checks expiry from the DownloadData serialized in the request's data bytes.
 */
package com.lorrevio.player;

import androidx.media3.exoplayer.offline.Download;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lorrevio.player.offline.DownloadData;

import java.text.ParseException;

public class DownloadObject {
  private final Download download;
  public float progress;
  public int state;
  public String slug;

  public DownloadObject(Download download) {
    this.download = download;
    // The 0–100 percentage becomes a fraction, so 42.5 percent is stored as 0.425.
    this.progress = download.getPercentDownloaded() / 100;
    this.state = download.state;
    this.slug = download.request.id;
  }

  public ReadableMap toBridgeFriendly() {
    WritableMap map = Arguments.createMap();
    map.putDouble("progress", this.progress);
    map.putString("state", Utils.toDownloadState(this.state));
    map.putString("slug", this.slug);
    return map;
  }

  public boolean expired() throws InvalidDownloadDataException, ParseException {
    DownloadData data = Utils.deserializeDownloadData(this.download);

    boolean entitlementExpired = Utils.hasExpired(data.entitlementExpires);
    boolean licenceExpired = Utils.hasExpired(data.licenceExpires);

    // Non-short-circuit OR: both dates are always parsed, so a malformed licence date throws even
    // when the entitlement has already expired.
    return entitlementExpired | licenceExpired;
  }
}
