/*
 * Lazily builds and holds the shared offline-download objects: one database provider, a
 * never-evicting download cache, a size-capped temporary cache, the notification helper and the
 * media3 DownloadManager. When the manager is first requested, legacy action files are merged into
 * a download index before the manager is created. This means the index the manager opens already
 * holds those old downloads. Storage sits under the app's external files folder, or internal files
 * when that is unavailable. The one database provider backs the index, both caches and the
 * manager.
 */
package com.lorrevio.player.offline;

import android.content.Context;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.ExoDatabaseProvider;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.DownloadIndex;

import com.lorrevio.player.Exceptions.UpgradeActionFileException;
import com.lorrevio.player.Utils;
import com.lorrevio.player.offline.notification.DownloadNotificationHelper;
import com.lorrevio.player.offline.notification.TerminalStateNotificationHelper;

import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;

import kotlin.io.FilesKt;

public class DownloadHelper {
  /**
   * Passed to setMaxParallelDownloads, so at most one download transfers at a time.
   */
  private static final int MAX_PARALLEL_DOWNLOADS = 1;
  private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
  /**
   * The terminal-state listener uses this id plus one, so its notifications never share this id.
   */
  public static final int DOWNLOAD_NOTIFICATION_ID = 1382229229;
  public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
  private androidx.media3.exoplayer.offline.DownloadManager downloadManager;
  private DatabaseProvider databaseProvider;
  private Cache downloadCache;
  private SimpleCache tempCache;
  private File downloadDirectory;
  private static final String DOWNLOAD_ACTION_FILE = "actions";
  private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
  private static final String TEMP_VIDEO_CACHE_DIRECTORY = "temp_video_cache";
  private DownloadNotificationHelper downloadNotificationHelper;
  /**
   * Size cap in megabytes for the temporary cache. It becomes 100 * 1024 * 1024 = 104,857,600
   * bytes in getTemporaryCache, where the trailing L keeps the product in long arithmetic.
   */
  private final static int MAX_MB_TO_CACHE = 100;
  private Context context;


  public DownloadHelper(Context context) {
    this.context = context;
  }
  /**
   * Reads the field directly, so getDownloadManager must have run first or this throws
   * NullPointerException.
   */
  public DownloadIndex getDownloadIndex() {
    return downloadManager.getDownloadIndex();
  }

  public androidx.media3.exoplayer.offline.DownloadManager getDownloadManager() {
    // Initialization is synchronized, so concurrent first calls build only one manager.
    initDownloadManager();
    return downloadManager;
  }

  synchronized private void initDownloadManager() {
    if (downloadManager == null) {
      DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider());
      // The merge runs before the manager exists. Entries from the tracked file go in as
      // completed, and those from the other file go in as queued.
      upgradeActionFile(/* actionFilename= */ DOWNLOAD_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ false);
      upgradeActionFile(/* actionFilename= */ DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ true);
      // The direct executor Runnable::run runs each submitted task synchronously on the thread
      // that submits it.
      downloadManager = new androidx.media3.exoplayer.offline.DownloadManager(
              this.context,
              getDatabaseProvider(),
              getDownloadCache(),
              Utils.buildHttpDataSourceFactory(context),
              // Executor
              Runnable::run);
      downloadManager.setMaxParallelDownloads(MAX_PARALLEL_DOWNLOADS);
      // Clears any manager-wide pause so queued downloads can start once requirements are met.
      downloadManager.resumeDownloads();
      downloadManager.addListener(new TerminalStateNotificationHelper(this.context, getDownloadNotificationHelper(), DOWNLOAD_NOTIFICATION_ID + 1));
    }
  }

  /**
   * Every caller is a synchronized method, so one provider instance is created and shared.
   */
  private DatabaseProvider getDatabaseProvider() {
    if (databaseProvider == null) {
      databaseProvider = new ExoDatabaseProvider(context);
    }
    return databaseProvider;
  }

  private void upgradeActionFile(String actionFilename, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
    try {

      // A null id provider keeps each request's own id. The action file is deleted after a
      // successful merge and also on failure.
      ActionFileUpgradeUtil.upgradeAndDelete(
              new File(getCacheDirectory(), actionFilename),
              /* downloadIdProvider= */ null,
              downloadIndex,
              /* deleteOnFailure= */ true,
              addNewDownloadsAsCompleted);
    } catch (IOException e) {
      // IOExceptions go to Sentry with the folder and file name instead of propagating, so manager
      // creation continues even if a merge fails.
      String cacheDir = "Download dir: " + getCacheDirectory() + ", Filename:" + actionFilename;
      Sentry.captureException(new UpgradeActionFileException(cacheDir, e));
    }
  }

  /**
   * Returns the app's external files folder, falling back to internal files when
   * getExternalFilesDir returns null. The result is cached after the first lookup.
   */
  private File getCacheDirectory() {
    if (downloadDirectory == null) {
      downloadDirectory = this.context.getExternalFilesDir(/* type= */ null);
      if (downloadDirectory == null) {
        downloadDirectory = this.context.getFilesDir();
      }
    }
    return downloadDirectory;
  }

  private File getDownloadDirectory() {
    return new File(getCacheDirectory(),  DOWNLOAD_CONTENT_DIRECTORY);
  }

  /**
   * NoOpCacheEvictor never drops content, so downloaded media stays until removed or the folder is
   * deleted.
   */
  synchronized  public Cache getDownloadCache() {
    if (downloadCache == null) {
      File downloadContentDirectory = getDownloadDirectory();
      downloadCache =
            new SimpleCache(
                    downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
    }
    return downloadCache;
  }

  /**
   * Returns the result of recursively deleting the downloads content folder; the cached
   * downloadCache field is left unchanged.
   */
  synchronized public boolean clearDownloadCache() {
    return FilesKt.deleteRecursively(getDownloadDirectory());
  }

  /**
   * Uses a separate folder with an LRU evictor, so least recently used content is dropped to stay
   * under 100 MB.
   */
  synchronized public Cache getTemporaryCache() {
    if (tempCache == null) {
      File tempVideoCache = new File(getCacheDirectory(), TEMP_VIDEO_CACHE_DIRECTORY);
      tempCache =
              new SimpleCache(
                      tempVideoCache,
                      new LeastRecentlyUsedCacheEvictor(MAX_MB_TO_CACHE * 1024 * 1024L),
                      getDatabaseProvider());
    }

    return tempCache;
  }

  /**
   * Created once with the download channel id; initDownloadManager also passes it to the
   * terminal-state listener.
   */
  public DownloadNotificationHelper getDownloadNotificationHelper() {
    if (downloadNotificationHelper == null) {
      downloadNotificationHelper =
              new DownloadNotificationHelper(this.context, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
    }
    return downloadNotificationHelper;
  }
}
