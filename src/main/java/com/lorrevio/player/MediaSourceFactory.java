/*
 * Builds the DASH MediaSource for one title from a slug, a playback URL, a licence URL and a
 * token. The data source factory is fixed at construction from the title's download status. get()
 * then picks one of three paths: clear playback when no licence URL is given, offline DRM playback
 * when the download index holds the slug, and streaming DRM with licences fetched over HTTP
 * otherwise.
 */
package com.lorrevio.player;

import android.content.Context;
import android.media.MediaDrm;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.source.MediaSource;

import com.lorrevio.player.Exceptions.DrmException;
import com.lorrevio.player.Exceptions.NoOfflineLicenceKeyIdException;
import com.lorrevio.player.offline.licence.LicenceKeyIdStorage;

import java.io.IOException;

public class MediaSourceFactory {
  private final Uri uri;
  private final String licenceUrl;
  private final String jwt;
  private final Context context;
  private final LicenceKeyIdStorage licenceKeyStorage;
  private final String slug;
  private DataSource.Factory dataSourceFactory;

  public MediaSourceFactory(
      String slug,
      String licenceUrl,
      String jwt,
      String playbackUrl,
      Context context
  ) {
    this.slug = slug;
    this.uri = Uri.parse(playbackUrl);
    this.licenceUrl = licenceUrl;
    this.jwt = jwt;
    this.context = context;
    // A completed download for the slug means reads come from the download cache, anything else
    // means the temporary cache. The choice is made once here, so a download that completes after
    // construction is not seen by this instance.
    this.dataSourceFactory = Utils.buildDataSourceFactory(
        context,
        Utils.hasBeenDownloaded(context, slug)
    );
    this.licenceKeyStorage = new LicenceKeyIdStorage(context);
  }

  public MediaSource get()
      throws NoOfflineLicenceKeyIdException,
      DrmException, IOException {
    // A null licence URL is the only trigger for unprotected playback; the token is not used on
    // that path.
    if (this.licenceUrl == null) {
      return createTrailerMediaSource();
    } else {
      return createDrmMediaSource();
    }
  }

  private MediaSource createTrailerMediaSource() {
    return new DashMediaSource.Factory(this.dataSourceFactory)
        .createMediaSource(
            new MediaItem.Builder()
                .setUri(this.uri)
                .build()
        );
  }

  private MediaSource createDrmMediaSource()
      throws NoOfflineLicenceKeyIdException, DrmException, IOException {
    // Checked before any session manager is built, so a device without the scheme gets a
    // DrmException from get().
    if (!MediaDrm.isCryptoSchemeSupported(Constants.DRM_SCHEME)) {
      throw new DrmException("Unsupported scheme");
    }
    DrmSessionManagerProvider drmSessionManagerProvider;

    DefaultDrmSessionManager drmSessionManager = Utils.createDrmSessionManager(
        this.licenceUrl,
        this.jwt,
        this.context
    );
    DownloadIndex downloadIndex = Utils.getDownloadIndex(this.context);

    // Any index entry for the slug takes the offline path, whatever its state, whereas the data
    // source choice in the constructor needs a completed download.
    Download download = downloadIndex.getDownload(this.slug);

    if (download != null) {
      // Play the downloaded content with the stored offline licence
      drmSessionManager.setMode(
          DefaultDrmSessionManager.MODE_PLAYBACK,
          this.licenceKeyStorage.get(this.uri.toString())
      );
      // The source is built from the stored download request. The manager already carries the
      // saved key set from setMode, so it restores the stored licence rather than requesting a new
      // one.
      return DownloadHelper.createMediaSource(
          download.request,
          this.dataSourceFactory,
          drmSessionManager
      );
    }

    // Streaming path: for each media item, the provider builds a fresh single-session Widevine
    // manager whose licence requests carry the token header.
    drmSessionManagerProvider = mediaItem -> {
      HttpMediaDrmCallback callback = Utils.createMediaDrmCallback(
          this.licenceUrl,
          this.jwt,
          this.context
      );
      return new DefaultDrmSessionManager.Builder()
          .setUuidAndExoMediaDrmProvider(Constants.DRM_SCHEME, FrameworkMediaDrm.DEFAULT_PROVIDER)
          .setMultiSession(false)
          .build(callback);
    };

    return new DashMediaSource.Factory(this.dataSourceFactory)
        .setDrmSessionManagerProvider(drmSessionManagerProvider)
        .createMediaSource(new MediaItem.Builder().setUri(this.uri).build());
  }
}
