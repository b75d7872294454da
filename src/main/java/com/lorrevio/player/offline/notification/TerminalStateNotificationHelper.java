/*
 * Listens to the DownloadManager and posts one separate notification each time a download reaches
 * the completed or failed state. Other states are ignored, and a download whose data cannot be
 * decoded gets no notification. Each post uses a new ID, counting up from the first ID given, so
 * later notifications never replace earlier ones.
 */
package com.lorrevio.player.offline.notification;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.media3.common.util.NotificationUtil;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;

import com.lorrevio.player.InvalidDownloadDataException;

public final class TerminalStateNotificationHelper implements DownloadManager.Listener {

  private final Context context;
  private final DownloadNotificationHelper notificationHelper;
  private int nextNotificationId;

  public TerminalStateNotificationHelper(
    Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
    this.context = context.getApplicationContext();
    this.notificationHelper = notificationHelper;
    nextNotificationId = firstNotificationId;
  }

  @Override
  public void onDownloadChanged(
    DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
    Notification notification;
    try {
      if (download.state == Download.STATE_COMPLETED) {
        notification = notificationHelper.buildDownloadCompletedNotification(download);
      } else if (download.state == Download.STATE_FAILED) {
        notification = notificationHelper.buildDownloadFailedNotification(download);
      } else {
        return;
      }
    } catch (InvalidDownloadDataException e) {
      return;
    }
    // The post-increment gives each notification its own ID: starting at 10, the first post uses
    // 10 and the next uses 11.
    NotificationUtil.setNotification(context, nextNotificationId++, notification);
  }
}
