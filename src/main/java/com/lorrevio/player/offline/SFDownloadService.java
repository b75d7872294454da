/*
 * A foreground download service run by the media3 download framework. It supplies the shared
 * download manager from Utils, a JobScheduler-based scheduler and a progress notification built by
 * the application's notification helper.
 */
package com.lorrevio.player.offline;

import android.app.Notification;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;
import androidx.media3.exoplayer.scheduler.Scheduler;

import com.lorrevio.MainApplication;
import com.lorrevio.R;
import com.lorrevio.player.Utils;

import java.util.List;

public class SFDownloadService extends DownloadService {
    /**
     * The job id given to PlatformScheduler.
     */
    private static final int JOB_ID = 1;

    public SFDownloadService() {
        // Uses the notification id and channel shared with DownloadHelper, the channel named by
        // app_name. The final 0 gives the channel no description.
        super(DownloadHelper.DOWNLOAD_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, DownloadHelper.DOWNLOAD_NOTIFICATION_CHANNEL_ID, R.string.app_name, 0);
    }

    @Override
    protected androidx.media3.exoplayer.offline.DownloadManager getDownloadManager() {
        return Utils.getDownloadManager(this);
    }

    @Override
    @Nullable
    protected Scheduler getScheduler() {
        // PlatformScheduler is used only from API 21 on; older devices get null and therefore no
        // scheduler.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // The notification is built from the download list alone; notMetRequirements is not passed
        // on.
        return ((MainApplication) getApplication()).getDownloadNotificationHelper().buildProgressNotification(downloads);
    }
}
