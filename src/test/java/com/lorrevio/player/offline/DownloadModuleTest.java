/*
 * Robolectric tests of the Downloader native module and the SFDownloadService behind it, run
 * against a StartedApp with local HTTP content and licence servers. Requests are built with the
 * app's own DownloadData payload and sent to the service through DownloadService.sendAddDownload.
 * StartedApp.runUntil then pumps the main looper and delivers the queued service intents until the
 * download index or a JS event shows the expected outcome. Two Application subclasses write
 * ExoPlayer 2 action files before MainApplication.onCreate runs, to test migrating them into the
 * download index.
 */
package com.lorrevio.player.offline;

import static com.lorrevio.StartedApp.content;
import static com.lorrevio.StartedApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.StreamKey;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.Requirements;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeMap;
import com.lorrevio.ContentServer;
import com.lorrevio.MainApplication;
import com.lorrevio.StartedApp;
import com.lorrevio.player.Exceptions.UpgradeActionFileException;
import com.lorrevio.player.offline.notification.NotificationTexts;

import drm.LicenceServer;

import io.sentry.Sentry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadModuleTest {
  /**
   * JUnit creates a new instance for each test method, so each test gets a new app and its own
   * Downloader module.
   */
  private final StartedApp app = new StartedApp();
  private final DownloadModule downloader = (DownloadModule) app.reactContext.getNativeModule("Downloader");

  /**
   * Builds startDownload's argument map as JS would send it. A null dash leaves the manifest map
   * empty, and the licence server URL goes under widevine.licenseServer.
   */
  static WritableNativeMap params(String slug, String dash, String licenceServer) {
    return map("slug", slug, "audioLanguage", "sv-SE", "subtitleLanguage", "sv", "expire", "2099-01-01T00:00:00.000Z",
        "notificationText", map("inProgress", map("title", "Downloading"), "completed", map("title", "Downloaded"),
            "error", map("title", "Failed"), "removing", map("title", "Removing")),
        "playbacktoken", map("jwt", "the-jwt", "expires", "2099-01-01T00:00:00.000Z",
            "widevine", map("licenseServer", licenceServer),
            "manifest", dash == null ? map() : map("default", map("dash", dash))));
  }

  /**
   * Records only whether the promise settled and, on rejection, its code, so a resolved promise
   * leaves code null. The fields are volatile so that the polling in runUntil sees writes made on
   * other threads.
   */
  static class TestPromise implements Promise {
    volatile boolean settled;
    volatile String code;

    @Override
    public void resolve(Object value) {
      settled = true;
    }

    @Override
    public void reject(String code, String message) {
      this.code = code;
      settled = true;
    }
  }

  @Test
  public void startDownloadAsksTheLicenceServerAndIsRefused() throws Exception {
    try (LicenceServer licenceServer = new LicenceServer()) {
      TestPromise promise = new TestPromise();
      downloader.startDownload(params("film", content("widevine.mpd"), licenceServer.getUrl()), promise);
      // The licence request to the local server happens while this loop runs.
      app.runUntil(() -> promise.settled);

      // The server's refusal must surface as DRM_SESSION.
      assertEquals("DRM_SESSION", promise.code);
      // Every licence request carried the playback token's jwt; a set is used because the number
      // of requests is not checked.
      assertEquals(Collections.singleton("the-jwt"), new HashSet<>(licenceServer.getTokens()));
      // The download and licence helpers release their threads once the start has ended.
      app.runUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread ->
          thread.getName().equals("ExoPlayer:DownloadHelper") || thread.getName().equals("ExoPlayer:OfflineLicenseHelper")));
    }
  }

  @Test
  public void startDownloadRejectsMissingArgumentsAndUnreadableManifestsAndResolvesAKnownSlug() throws Exception {
    // A stored download with this slug makes startDownload resolve at once, without waiting on the
    // looper, even though its manifest does not exist.
    store("known", new byte[0]);
    TestPromise known = new TestPromise();
    downloader.startDownload(params("known", content("missing.mpd"), "http://localhost/"), known);
    assertTrue(known.settled && known.code == null);

    // A missing slug, a missing dash manifest and a missing playbacktoken map must each be
    // rejected as INVALID_ARGUMENT.
    TestPromise noSlug = new TestPromise();
    downloader.startDownload(params(null, content("stream.mpd"), "http://localhost/"), noSlug);
    TestPromise noDash = new TestPromise();
    downloader.startDownload(params("film", null, "http://localhost/"), noDash);
    TestPromise noToken = new TestPromise();
    downloader.startDownload(map("slug", "film"), noToken);
    TestPromise unreadable = new TestPromise();
    // For a slug that is not yet stored, an unreadable manifest passes argument checks and fails
    // later while preparing, as PREPARE.
    downloader.startDownload(params("film", content("missing.mpd"), "http://localhost/"), unreadable);
    app.runUntil(() -> unreadable.settled);

    assertEquals("INVALID_ARGUMENT", noSlug.code);
    assertEquals("INVALID_ARGUMENT", noDash.code);
    assertEquals("INVALID_ARGUMENT", noToken.code);
    assertEquals("PREPARE", unreadable.code);
  }

  /**
   * Builds a DASH request carrying DownloadData with the given entitlement expiry, a fixed
   * far-future licence expiry and notification texts read from params. expires is passed through
   * unchecked, so it may be null or not a date.
   */
  static DownloadRequest request(String slug, String uri, String expires) {
    DownloadStarter.StartParams startParams = new DownloadStarter.StartParams();
    startParams.entitlementExpires = expires;
    startParams.licenceExpires = "2099-01-01T00:00:00.000Z";
    startParams.notificationTexts = new NotificationTexts(params(slug, uri, null));
    return new DownloadRequest.Builder(slug, Uri.parse(uri)).setMimeType(MimeTypes.APPLICATION_MPD)
        .setData(new DownloadData(startParams).toByteArray()).build();
  }

  /** The stored state of the download, or -1 when there is none. */
  private int state(String slug) {
    try {
      Download download = app.application.getDownloadIndex().getDownload(slug);
      return download == null ? -1 : download.state;
    } catch (IOException e) {
      // The IOException is rethrown unchecked so that state can be called inside runUntil's
      // BooleanSupplier lambdas.
      throw new UncheckedIOException(e);
    }
  }

  private Notification foreground() {
    // Returns null until the service has been created; after that, the notification most recently
    // passed to startForeground.
    return app.downloadService == null ? null : shadowOf(app.downloadService.get()).getLastForegroundNotification();
  }

  private static String title(Notification notification) {
    return notification.extras.getString(Notification.EXTRA_TITLE);
  }

  @Test
  public void theServiceDownloadsARequestWithNotifications() throws Exception {
    try (ContentServer server = new ContentServer(0)) {
      // The second download is expected to fail, and its notification is the one checked as
      // "Failed".
      add("film", server.url("stream.mpd"), null);
      add("gone", server.url("gone.mpd"), null);
      ShadowNotificationManager notifications = shadowOf(app.application.getSystemService(NotificationManager.class));
      app.runUntil(() -> foreground() != null);
      assertEquals("Downloading", title(foreground()));
      // Outcome notifications are offset from DOWNLOAD_NOTIFICATION_ID: +1 for film's completion
      // and +2 for gone's failure. Waiting for +2 therefore waits for the failure notification to
      // be posted.
      app.runUntil(() -> notifications.getNotification(DownloadHelper.DOWNLOAD_NOTIFICATION_ID + 2) != null);

      assertEquals(Download.STATE_COMPLETED, state("film"));
      assertEquals(Download.STATE_FAILED, state("gone"));
      // The completed download must have left entries in the download cache.
      assertFalse(app.application.getDownloadCache().getKeys().isEmpty());
      assertEquals("Downloaded", title(notifications.getNotification(DownloadHelper.DOWNLOAD_NOTIFICATION_ID + 1)));
      assertEquals("Failed", title(notifications.getNotification(DownloadHelper.DOWNLOAD_NOTIFICATION_ID + 2)));
    }
  }

  private void add(String slug, String uri, String expires) {
    // The false argument asks for no foreground start; the intent is queued for StartedApp to
    // deliver.
    DownloadService.sendAddDownload(app.application, SFDownloadService.class, request(slug, uri, expires), false);
  }

  /** The downloads of the latest "DownloadChanged" event. */
  @SuppressWarnings("unchecked")
  private List<Map<String, Object>> lastDownloadsChanged() {
    List<Object> events = app.events(DownloadEvent.ANDROID_DOWNLOADS_CHANGED);
    // Each event payload is a map whose "downloads" entry is the list; null means no such event
    // has been emitted yet.
    return events.isEmpty() ? null : (List<Map<String, Object>>) ((Map<String, Object>) events.get(events.size() - 1)).get("downloads");
  }

  private boolean lastDownloadsChangedHas(String slug, String state) {
    List<Map<String, Object>> downloads = lastDownloadsChanged();
    // True only if the latest event, not an earlier one, lists the slug in that state.
    return downloads != null && downloads.stream().anyMatch(d -> slug.equals(d.get("slug")) && state.equals(d.get("state")));
  }

  @Test
  public void downloadEventsReportTheListAndMovedProgress() throws Exception {
    // Each response is delayed 700 ms, so the download runs over many looper rounds instead of
    // finishing at once.
    try (ContentServer server = new ContentServer(700)) {
      add("film", server.url("stream.mpd"), null);
      app.runUntil(() -> lastDownloadsChangedHas("film", DownloadState.DOWNLOADED));

      // The DownloadsChanged entry carries progress as a double, 1.0 once done, while the progress
      // event carries it as a String.
      assertEquals(1.0, (double) lastDownloadsChanged().get(0).get("progress"), 0.001);
      Map<String, Object> progress = (Map<String, Object>) app.events(DownloadEvent.ANDROID_PROGRESS).get(0);
      assertEquals("film", progress.get("slug"));
      float fraction = Float.parseFloat((String) progress.get("progress"));
      assertTrue(fraction > 0 && fraction <= 1);
    }
  }

  @Test
  public void pauseAndResumeSetTheStopReason() throws Exception {
    try (ContentServer server = new ContentServer(700)) {
      add("film", server.url("stream.mpd"), null);
      // The test waits until the download is actually running before pausing it.
      app.runUntil(() -> state("film") == Download.STATE_DOWNLOADING);
      TestPromise paused = new TestPromise();
      downloader.pauseDownload(map("slug", "film"), paused);
      app.runUntil(() -> lastDownloadsChangedHas("film", DownloadState.PAUSED));
      assertTrue(paused.settled);
      // Pausing is stored as a stop reason on the still-present download, and resuming resets it
      // to StopReasons.NONE.
      assertEquals(StopReasons.STOP, app.application.getDownloadIndex().getDownload("film").stopReason);

      TestPromise resumed = new TestPromise();
      downloader.resumeDownload(map("slug", "film"), resumed);
      app.runUntil(() -> lastDownloadsChangedHas("film", DownloadState.DOWNLOADED));
      assertTrue(resumed.settled);
      assertEquals(StopReasons.NONE, app.application.getDownloadIndex().getDownload("film").stopReason);
    }
  }

  @Test
  public void deleteRemovesOneDownloadOrAll() throws Exception {
    try (ContentServer server = new ContentServer(0)) {
      add("film", server.url("stream.mpd"), null);
      add("series", server.url("stream.mpd"), null);
      app.runUntil(() -> state("film") == Download.STATE_COMPLETED && state("series") == Download.STATE_COMPLETED);

      // deleteDownload takes no promise, so its completion is observed through the index.
      downloader.deleteDownload(map("slug", "film"));
      app.runUntil(() -> state("film") == -1);
      assertEquals(Download.STATE_COMPLETED, state("series"));
      downloader.deleteAllDownloads();
      // Deleting all must leave no indexed downloads, an empty list in the latest event and no
      // cache keys.
      app.runUntil(() -> state("series") == -1 && lastDownloadsChanged() != null && lastDownloadsChanged().isEmpty());
      assertTrue(app.application.getDownloadCache().getKeys().isEmpty());
    }
  }

  @Test
  public void requestStateUpdateEmitsTheDownloads() throws Exception {
    app.runUntil(() -> app.events(DownloadEvent.ANDROID_DOWNLOADS_CHANGED).size() == 1);
    Thread.sleep(400);

    // requestStateUpdate must add exactly one DownloadsChanged event beyond the one emitted at
    // startup.
    downloader.requestStateUpdate();
    app.runUntil(() -> app.events(DownloadEvent.ANDROID_DOWNLOADS_CHANGED).size() == 2);
  }

  @Test
  public void cellularDownloadsWaitUntilAllowed() throws Exception {
    try (ContentServer server = new ContentServer(0)) {
      // A mobile connection is metered, so under the default requirements the download stays
      // queued with NETWORK_UNMETERED unmet.
      app.connect(ConnectivityManager.TYPE_MOBILE);
      add("film", server.url("stream.mpd"), null);
      app.runUntil(() -> state("film") == Download.STATE_QUEUED);
      // Pending service intents are delivered before the manager's unmet requirements are read.
      app.deliverServiceIntents();
      assertEquals(Requirements.NETWORK_UNMETERED, app.application.getDownloadManager().getNotMetRequirements());

      // Allowing cellular leaves only NETWORK, so the queued download can complete; disallowing it
      // afterwards restores NETWORK_UNMETERED.
      downloader.allowCellularDownloads(map("allowed", true));
      app.runUntil(() -> state("film") == Download.STATE_COMPLETED);
      assertEquals(Requirements.NETWORK, app.application.getDownloadManager().getRequirements().getRequirements());

      downloader.allowCellularDownloads(map("allowed", false));
      app.deliverServiceIntents();
      assertEquals(Requirements.NETWORK | Requirements.NETWORK_UNMETERED,
          app.application.getDownloadManager().getRequirements().getRequirements());
    }
  }

  private void store(String slug, byte[] data) throws IOException {
    // Stores a completed download with the given data bytes directly in the index, bypassing the
    // service.
    app.storeCompleted(new DownloadRequest.Builder(slug, Uri.parse("http://localhost/" + slug)).setData(data).build());
  }

  @Test
  public void hostResumeRemovesExpiredDownloadsAndDestroyStopsTheEvents() throws Exception {
    String valid = "2099-01-01T00:00:00.000Z";
    // The four stored downloads are one with an expired entitlement, one whose expiry is not a
    // date, one whose data is not DownloadData, and one with a far-future expiry.
    store("expired", request("expired", "http://localhost/", "2000-01-01T00:00:00.000Z").data);
    store("undated", request("undated", "http://localhost/", "someday").data);
    store("unreadable", new byte[] {1, 2, 3});
    store("valid", request("valid", "http://localhost/", valid).data);

    // Pausing and resuming the activity triggers the expiry check; only the expired download is
    // removed, so the latest event lists the other three.
    app.controller.pause().resume();
    app.runUntil(() -> state("expired") == -1 && lastDownloadsChanged() != null && lastDownloadsChanged().size() == 3);
    assertEquals(Download.STATE_COMPLETED, state("undated"));
    assertEquals(Download.STATE_COMPLETED, state("unreadable"));
    assertEquals(Download.STATE_COMPLETED, state("valid"));

    // After the activity is destroyed, deleting a download must add no JS events; the sleeps give
    // late emissions time to arrive before the count and the comparison.
    app.controller.pause().stop().destroy();
    Thread.sleep(400);
    int events = app.reactContext.getJSEvents().size();
    downloader.deleteDownload(map("slug", "valid"));
    app.runUntil(() -> state("valid") == -1);
    Thread.sleep(400);
    assertEquals(events, app.reactContext.getJSEvents().size());
  }

  /** The app updated from a version whose downloads wrote ExoPlayer 2's action files. */
  public static class UpdatedApp extends MainApplication {
    @Override
    public void onCreate() {
      // Both files are written before super.onCreate so startup finds them. Per the assertions
      // below, actions yields a queued download and tracked_actions a completed one.
      writeActionFile(new File(getExternalFilesDir(null), "actions"), "queued", 0);
      writeActionFile(new File(getExternalFilesDir(null), "tracked_actions"), "done", 0);
      super.onCreate();
    }
  }

  /** As UpdatedApp, with an action file of an unknown version, and Sentry set up. */
  public static class UnreadableActionFileApp extends MainApplication {
    static final List<Throwable> reported = new ArrayList<>();

    @Override
    public void onCreate() {
      // beforeSend records each event's throwable and returns null, so events are captured in
      // reported instead of being sent.
      Sentry.init(options -> {
        options.setDsn("http://key@localhost/1");
        options.setBeforeSend((event, hint) -> {
          reported.add(event.getThrowable());
          return null;
        });
      });
      // File version 9 is above the version 0 the reader supports, so loading fails.
      writeActionFile(new File(getExternalFilesDir(null), "actions"), "queued", 9);
      super.onCreate();
    }
  }

  /**
   * Writes one DASH action in the legacy layout: file version, count 1, type, action version 3,
   * uri, not a remove action, empty data, one stream key (period 0, group 2, track 1), no custom
   * cache key, and then the id.
   */
  static void writeActionFile(File file, String id, int fileVersion) {
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      out.writeInt(fileVersion);
      out.writeInt(1);
      out.writeUTF("dash");
      out.writeInt(3);
      out.writeUTF("http://localhost/" + id + ".mpd");
      out.writeBoolean(false);
      out.writeInt(0);
      out.writeInt(1);
      out.writeInt(0);
      out.writeInt(2);
      out.writeInt(1);
      out.writeBoolean(false);
      out.writeUTF(id);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Test
  @Config(application = UpdatedApp.class)
  public void legacyActionFilesAreMergedIntoTheIndexAndDeleted() throws Exception {
    // The actions keep their ids in the index, and the stream key survives as (0, 2, 1).
    assertEquals(Download.STATE_QUEUED, state("queued"));
    assertEquals(Download.STATE_COMPLETED, state("done"));
    assertEquals(Collections.singletonList(new StreamKey(0, 2, 1)),
        app.application.getDownloadIndex().getDownload("done").request.streamKeys);
    assertFalse(new File(app.application.getExternalFilesDir(null), "actions").exists());
    assertFalse(new File(app.application.getExternalFilesDir(null), "tracked_actions").exists());
  }

  @Test
  @Config(application = UnreadableActionFileApp.class)
  public void anUnreadableActionFileIsReportedAndDeleted() {
    Sentry.close();

    // The unreadable file yields no download, is still deleted, and its failure reaches Sentry as
    // an UpgradeActionFileException.
    assertEquals(-1, state("queued"));
    assertFalse(new File(app.application.getExternalFilesDir(null), "actions").exists());
    assertTrue(UnreadableActionFileApp.reported.get(0) instanceof UpgradeActionFileException);
  }
}
