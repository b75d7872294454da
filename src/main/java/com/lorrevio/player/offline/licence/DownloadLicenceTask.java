package com.lorrevio.player.offline.licence;

import android.os.AsyncTask;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

/**
 * Fetches the offline licence on a background thread and reports on the main thread.
 */
public class DownloadLicenceTask extends AsyncTask<Format, byte[], byte[]> {
    private final LicenceDownloader.Callback callback;
    private final OfflineLicenseHelper helper;
    private DrmSession.DrmSessionException error;

    public DownloadLicenceTask(OfflineLicenseHelper helper, LicenceDownloader.Callback callback) {
        this.callback = callback;
        this.helper = helper;
    }

    @Override
    protected byte[] doInBackground(Format... formats) {
        try {
            // Only the first format is used.
            return helper.downloadLicense(formats[0]);
        } catch (DrmSession.DrmSessionException e) {
            // The exception is kept and null returned, so the failure reaches the callback on the
            // main thread.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(byte[] keyIdOfflineLicense) {
        helper.release();
        // A null result always means failure, and error then holds the cause (none when the task
        // was cancelled before it ran).
        if (keyIdOfflineLicense == null) {
            callback.onFailure(error);
        } else {
            callback.onSuccess(keyIdOfflineLicense);
        }
    }

    // A cancelled task reports as a finished one does, so every request hears back.
    @Override
    protected void onCancelled(byte[] keyIdOfflineLicense) {
        onPostExecute(keyIdOfflineLicense);
    }
}
