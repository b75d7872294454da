/*
 * Fetches an offline DRM licence for a DASH stream. It loads the manifest and the first period's
 * DRM-carrying format on the calling thread, then runs a DownloadLicenceTask to fetch the licence
 * in the background. Only the latest task is kept, and starting a new one cancels the one before
 * it.
 */
package com.lorrevio.player.offline.licence;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.media3.common.Format;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.dash.DashUtil;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import com.lorrevio.player.Utils;
import com.lorrevio.player.offline.DownloadDrmSessionEventListener;

import java.io.IOException;

public class LicenceDownloader {
    /**
     * Holds only the most recent task, which is the one cancelRequest acts on.
     */
    private AsyncTask task;
    private final Context context;
    /**
     * One DataSource is created from the shared factory and reused for the manifest and format
     * loads of every call.
     */
    private final DataSource dataSource;

    public LicenceDownloader(Context context) {
        this.context = context;

        DataSource.Factory dataSourceFactory = Utils.buildDataSourceFactory(context, true);
        this.dataSource = dataSourceFactory.createDataSource();
    }

    public void downloadLicense(Uri dashManifestUri, String licenseServerUrl, String jwt, Callback callback) throws IOException, InterruptedException {
        DefaultDrmSessionManager drmSessionManager = Utils.createDrmSessionManager(licenseServerUrl, jwt, context);
        DownloadDrmSessionEventListener eventListener = new DownloadDrmSessionEventListener();
        OfflineLicenseHelper offlineLicenseHelper = new OfflineLicenseHelper(drmSessionManager, eventListener);

        // These are blocking loads. An IOException or InterruptedException from them reaches the
        // caller before any task starts.
        DashManifest manifest = DashUtil.loadManifest(dataSource, dashManifestUri);
        // The licence is requested using only the first period's DRM init data.
        Format format = DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0));

        // cancel(false) lets a running fetch finish and report; a cancelled task that has not run
        // yet reports a failure.
        cancelRequest();
        task = new DownloadLicenceTask(offlineLicenseHelper, callback).execute(format);
    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(false);
        }
    }

    public interface Callback {
        void onSuccess(byte[] keyIdOfflineLicense);

        void onFailure(DrmSession.DrmSessionException error);
    }
}
