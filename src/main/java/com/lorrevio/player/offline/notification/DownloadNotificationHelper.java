/*
 * Builds the Android notifications for offline downloads: an ongoing progress notification for the
 * active download, a removing notification while one is being deleted, and dismissible completed
 * and failed notifications. The texts for each state come from the download's deserialized
 * DownloadData, so each method that shows text decodes that data first. Every path ends in
 * buildNotification, which rewrites the fields of one shared NotificationCompat.Builder before
 * calling build, so settings from one notification do not leak into the next. The progress path
 * swallows errors and falls back to a blank notification, while the completed and failed builders
 * pass InvalidDownloadDataException to their caller.
 */
package com.lorrevio.player.offline.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media3.exoplayer.offline.Download;

import com.lorrevio.MainActivity;
import com.lorrevio.R;
import com.lorrevio.player.InvalidDownloadDataException;
import com.lorrevio.player.Utils;
import com.lorrevio.player.offline.DownloadData;

import java.util.List;

@SuppressWarnings("UnusedMethod")
public final class DownloadNotificationHelper {

  private final Context context;
  /**
   * Reused for every notification this helper builds; its channel is fixed when the helper is
   * constructed.
   */
  private final NotificationCompat.Builder notificationBuilder;

  public DownloadNotificationHelper(Context context, @SuppressWarnings("SameParameterValue") String channelId) {
    this.context = context.getApplicationContext();
    this.notificationBuilder = new NotificationCompat.Builder(context, channelId);
  }

  /**
   * Picks the active download with Utils.getActiveDownload. If there is none, or if building its
   * notification throws for any reason, a blank indeterminate progress notification is returned
   * instead of an exception.
   */
  public Notification buildProgressNotification(List<Download> downloads) {
    Download download = Utils.getActiveDownload(downloads);
    if (download == null) {
      return buildEmptyNotification();
    }

    try {
      return (download.state == Download.STATE_REMOVING)
        ? buildRemovingNotification(download)
        : buildInProgressNotification(download);
    } catch (Exception ignored) {
      return buildEmptyNotification();
    }
  }

  private Notification buildInProgressNotification(Download download)
    throws InvalidDownloadDataException {
    // The percentage is truncated to a whole number on a 0 to 100 bar, so 42.7 becomes 42. The bar
    // stays indeterminate until the first byte has been downloaded.
    int progress = (int) download.getPercentDownloaded();
    boolean indeterminate = (download.getBytesDownloaded() == 0);

    DownloadData downloadData = Utils.deserializeDownloadData(download);
    String contentTitle = downloadData.notificationTexts.inProgress.title;
    String contentText = downloadData.notificationTexts.inProgress.message;
    // A tap opens the downloads screen through a deep link. The PendingIntent is immutable because
    // Android 12 and later require a mutability flag.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lorrevio://downloads"));
    PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

    return buildNotification(
      R.drawable.ic_download,
      contentIntent,
      contentText,
      contentTitle,
      100,
      progress,
      indeterminate,
      /* showProgress */ true,
      /* showWhen */ false);
  }

  private Notification buildRemovingNotification(Download download)
    throws InvalidDownloadDataException {
    DownloadData downloadData = Utils.deserializeDownloadData(download);
    NotificationText notificationText = downloadData.notificationTexts.removing;
    String contentTitle = notificationText.title;
    String contentText = notificationText.message;

    // Has no tap action and uses an indeterminate bar at 0 of 100, since removal reports no
    // progress. Like the in-progress notification, it stays ongoing.
    return buildNotification(
      R.drawable.ic_download,
      null,
      contentText,
      contentTitle,
      100,
      0,
      true,
      /* showProgress */ true,
      /* showWhen */ false);
  }

  public Notification buildDownloadCompletedNotification(Download download)
    throws InvalidDownloadDataException {
    DownloadData downloadData = Utils.deserializeDownloadData(download);
    String contentText = downloadData.notificationTexts.completed.message;
    String contentTitle = downloadData.notificationTexts.completed.title;

    return buildEndStateNotification(R.drawable.ic_download_done, contentText, contentTitle);
  }

  public Notification buildDownloadFailedNotification(Download download)
    throws InvalidDownloadDataException {
    DownloadData downloadData = Utils.deserializeDownloadData(download);
    String contentText = downloadData.notificationTexts.error.message;
    String contentTitle = downloadData.notificationTexts.error.title;

    return buildEndStateNotification(R.drawable.ic_download_done, contentText, contentTitle);
  }

  /**
   * A max and progress of 0 with indeterminate false removes the progress bar. The notification is
   * not ongoing, shows its post time and opens MainActivity when tapped.
   */
  @SuppressWarnings("SameParameterValue")
  private Notification buildEndStateNotification(int iconResourceId, String contentText, String contentTitle) {
    Intent intent = new Intent(context, MainActivity.class);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

    return buildNotification(
      iconResourceId,
      contentIntent,
      contentText,
      contentTitle,
      0,
      0,
      /* indeterminateProgress */ false,
      /* showProgress */ false,
      /* showWhen */ true);
  }

  private Notification buildNotification(
    int iconResourceId,
    @Nullable PendingIntent contentIntent,
    @Nullable String message,
    @Nullable String contentTitle,
    int maxProgress,
    int currentProgress,
    boolean indeterminateProgress,
    boolean showProgress,
    boolean showWhen) {
    notificationBuilder.setSmallIcon(iconResourceId);
    notificationBuilder.setContentTitle(contentTitle);
    notificationBuilder.setContentIntent(contentIntent);
    notificationBuilder.setColor(Color.parseColor("#f18900"));

    // A null message clears any big-text style left on the builder by the previous build.
    // Otherwise the message is shown only as expandable big text, never as separate content text.
    notificationBuilder.setStyle(
      message == null ? null : new NotificationCompat.BigTextStyle().bigText(message));
    notificationBuilder.setProgress(maxProgress, currentProgress, indeterminateProgress);
    // Notifications that show progress are made ongoing, so the user cannot swipe them away while
    // a download or removal is running.
    notificationBuilder.setOngoing(showProgress);
    notificationBuilder.setShowWhen(showWhen);
    notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);

    return notificationBuilder.build();
  }

  @SuppressLint("PrivateResource")
  private Notification buildEmptyNotification() {
    return buildNotification(
      R.drawable.ic_download,
      null,
      null,
      null,
      100,
      0,
      /* indeterminateProgress */ true,
      /* showProgress */ true,
      /* showWhen */ false);
  }
}
