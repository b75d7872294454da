/*
 * Ties player pieces to the application. Caches, the download index and the download manager all
 * come from the MainApplication instance. Data source factories read through one of those caches
 * with HTTP as upstream, and DRM session managers send licence requests over HTTP with the token
 * in a header. Download reads turn index entries into DownloadObject snapshots, which other
 * helpers filter or convert into React Native bridge arrays.
 */
package com.lorrevio.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.lorrevio.MainApplication;
import com.lorrevio.player.Exceptions.ReadDownloadsException;
import com.lorrevio.player.offline.DownloadData;
import com.lorrevio.player.offline.DownloadState;

import io.sentry.Sentry;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

public class Utils {
  /**
   * True only when an active network exists and reports itself connected; no active network gives
   * false.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE
    );
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null
        && activeNetworkInfo.isConnected();
  }

  public static HttpMediaDrmCallback createMediaDrmCallback(
      String licenseUrl,
      String jwt,
      Context context
  ) {
    String[] keyRequestProperties = getKeyRequestProperties(jwt);
    HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(
        licenseUrl,
        Utils.buildHttpDataSourceFactory(context)
    );
    // Consumes the array as name/value pairs. The bound length - 1 stops before a trailing name
    // with no value, so with the current pair exactly one header is set.
    for (int i = 0; i < keyRequestProperties.length - 1; i += 2) {
      drmCallback.setKeyRequestProperty(keyRequestProperties[i], keyRequestProperties[i + 1]);
    }
    return drmCallback;
  }

  /**
   * Each call returns a new factory; media reads and licence requests both use one built here.
   */
  public static HttpDataSource.Factory buildHttpDataSourceFactory(Context context) {
    String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
    return new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
  }

  // Header name/value pairs sent with licence requests
  private static String[] getKeyRequestProperties(String jwt) {
    return new String[] { "X-AxDRM-Message", jwt };
  }

  /**
   * Whichever cache is chosen, cache misses are read from the HTTP upstream built here.
   */
  public static DataSource.Factory buildDataSourceFactory(Context context, boolean hasBeenDownloaded) {
    DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(
        context,
        buildHttpDataSourceFactory(context)
    );

    Cache cache = hasBeenDownloaded
        ? getDownloadCache(context)
        : getTemporaryCache(context);

    return buildReadOnlyCacheDataSource(upstreamFactory, cache);
  }

  /**
   * FLAG_IGNORE_CACHE_ON_ERROR makes a cache error bypass the cache and read from upstream instead
   * of failing the request.
   */
  private static CacheDataSource.Factory buildReadOnlyCacheDataSource(
      DataSource.Factory upstreamFactory,
      Cache cache) {
    return new CacheDataSource.Factory()
        .setCache(cache)
        .setUpstreamDataSourceFactory(upstreamFactory)
        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
  }

  public static ReadableArray toBridgeFriendlyArray(List<DownloadObject> downloads) {
    WritableArray array = Arguments.createArray();
    for (DownloadObject download : downloads) {
      array.pushMap(download.toBridgeFriendly());
    }
    return array;
  }

  /**
   * Reads the index for all seven states through a cursor that try-with-resources closes. An
   * IOException is reported to Sentry and not rethrown, so callers get whatever entries were read
   * before the error, possibly none.
   */
  public static List<DownloadObject> getDownloads(Context context) {
    List<DownloadObject> downloadObjects = new ArrayList<>();
    try (DownloadCursor cursor = getDownloadManager(context).getDownloadIndex()
        .getDownloads(Constants.allDownloadStates)) {
      while (cursor.moveToNext()) {
        downloadObjects.add(new DownloadObject(cursor.getDownload()));
      }
    } catch (IOException e) {
      Sentry.captureException(new ReadDownloadsException(e));
    }
    return downloadObjects;
  }

  /**
   * Rereads the whole index on each call. Only a COMPLETED entry counts, so a paused or failed
   * download of the same slug gives false.
   */
  public static boolean hasBeenDownloaded(Context context, String slug) {
    for (DownloadObject download : getDownloads(context)) {
      if (
          download.slug.equals(slug)
              && download.state == Download.STATE_COMPLETED
      ) {
        return true;
      }
    }
    return false;
  }

  /**
   * SerializationException becomes the checked InvalidDownloadDataException. The bytes must hold a
   * serialized DownloadData, since the result is returned as that type.
   */
  public static DownloadData deserializeDownloadData(Download download)
      throws InvalidDownloadDataException {
    try {
      return SerializationUtils.deserialize(download.request.data);
    } catch (SerializationException e) {
      throw new InvalidDownloadDataException();
    }
  }

  /**
   * Parses a UTC timestamp with exactly three fraction digits and a literal Z; a string without
   * the milliseconds throws ParseException. A moment equal to now is not yet expired, because
   * before is strict.
   */
  public static boolean hasExpired(String date) throws ParseException {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date parsedDate = sdf.parse(date);
    Date now = Calendar.getInstance().getTime();
    return parsedDate.before(now);
  }

  public static Cache getDownloadCache(Context context) {
    return getMainApplication(context).getDownloadCache();
  }

  public static Cache getTemporaryCache(Context context) {
    return getMainApplication(context).getTemporaryCache();
  }

  public static DownloadIndex getDownloadIndex(Context context) {
    return getMainApplication(context).getDownloadIndex();
  }

  public static DownloadManager getDownloadManager(Context context) {
    return getMainApplication(context).getDownloadManager();
  }

  /**
   * Casts the application context, so these helpers only work when the application class is
   * MainApplication; any other class throws ClassCastException.
   */
  private static MainApplication getMainApplication(Context context) {
    return (MainApplication) context.getApplicationContext();
  }

  /**
   * Single-session Widevine manager on the platform MediaDrm, sending licence requests through the
   * token-bearing HTTP callback.
   */
  public static DefaultDrmSessionManager createDrmSessionManager(
      String licenseUrl,
      String jwt, Context context) {
    HttpMediaDrmCallback httpMediaDrmCallback = Utils.createMediaDrmCallback(
        licenseUrl,
        jwt,
        context
    );
    return new DefaultDrmSessionManager.Builder()
        .setUuidAndExoMediaDrmProvider(Constants.DRM_SCHEME, FrameworkMediaDrm.DEFAULT_PROVIDER)
        .setMultiSession(false)
        .build(httpMediaDrmCallback);
  }

  /**
   * Returns the first download in list order that is removing, downloading or restarting. Queued,
   * stopped, completed and failed downloads are ignored, and an empty list gives null.
   */
  public static Download getActiveDownload(List<Download> downloads) {
    ArrayList<Integer> states = new ArrayList<>(Arrays.asList(
        Download.STATE_REMOVING,
        Download.STATE_DOWNLOADING,
        Download.STATE_RESTARTING
    ));

    for (Download download : downloads) {
      if (states.contains(download.state)) {
        return download;
      }
    }
    return null;
  }

  public static ReadableArray toReadableArray(ArrayList<String> languageCodes) {
    WritableArray array = Arguments.createArray();

    for (String lang : languageCodes) {
      array.pushString(lang);
    }
    return array;
  }

  /**
   * Stopped and restarting both report as paused. An unrecognised state gives null, which
   * toBridgeFriendly then stores in the map as a null string.
   */
  public static String toDownloadState(int state) {
    switch (state) {
      case Download.STATE_COMPLETED:
        return DownloadState.DOWNLOADED;
      case Download.STATE_DOWNLOADING:
        return DownloadState.DOWNLOADING;
      case Download.STATE_STOPPED:
      case Download.STATE_RESTARTING:
        return DownloadState.PAUSED;
      case Download.STATE_FAILED:
        return DownloadState.FAILED;
      case Download.STATE_REMOVING:
        return DownloadState.REMOVING;
      case Download.STATE_QUEUED:
        return DownloadState.QUEUED;
      default:
        return null;
    }
  }
}
