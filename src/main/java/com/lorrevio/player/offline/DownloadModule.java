/*
 * A React Native module, registered under the name "Downloader", that turns JavaScript calls into
 * calls on one DownloadManager. startDownload reads the params map and rejects early when the slug
 * or the DASH manifest URL is missing. Otherwise it passes a filled StartParams to the manager and
 * settles the promise from the manager's callback. The other methods take a slug or a flag from
 * the map and forward it. The manager is built in initialize, so every React method relies on
 * initialize having run first.
 */
package com.lorrevio.player.offline;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lorrevio.player.Exceptions.StartDownloadException;
import com.lorrevio.player.offline.notification.NotificationTexts;

public class DownloadModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "Downloader";
    private final ReactApplicationContext context;
    /**
     * Null until initialize runs; it is not created in the constructor.
     */
    private DownloadManager downloadManager;

    public DownloadModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initialize() {
        super.initialize();

        downloadManager = new DownloadManager(context);
    }

    @ReactMethod
    public void startDownload(ReadableMap params, final Promise promise) {
        DownloadStarter.StartParams downloadParams = new DownloadStarter.StartParams();

        @Nullable ReadableMap playbackToken = params.getMap("playbacktoken");
        downloadParams.subtitleLanguage = params.getString("subtitleLanguage");
        downloadParams.audioLanguage = params.getString("audioLanguage");
        @Nullable ReadableMap manifest = playbackToken != null ? playbackToken.getMap("manifest") : null;

        downloadParams.slug = params.getString("slug");
        // The rejection happens before any network or DRM work starts, so no download state is
        // created for a call without a slug.
        if (downloadParams.slug == null) {
            promise.reject("INVALID_ARGUMENT", "slug missing");
            return;
        }
        downloadParams.entitlementExpires = params.getString("expire");

        // A missing key and an explicit null both leave bitrate as null rather than 0, and it is
        // passed on as is.
        downloadParams.bitrate = params.hasKey("bitrate") && !params.isNull("bitrate") ? params.getInt("bitrate") : null;
        // Without a playback token there is no manifest either, so the dash check below rejects.
        @Nullable ReadableMap widevine = playbackToken != null ? playbackToken.getMap("widevine") : null;
        downloadParams.licenceUrl = widevine != null ? widevine.getString("licenseServer") : null;
        downloadParams.jwt = playbackToken != null ? playbackToken.getString("jwt") : null;
        downloadParams.licenceExpires = playbackToken != null ? playbackToken.getString("expires") : null;

        // The path read is playbacktoken.manifest.default.dash, and a null at any step gives a
        // null dashSrc. Example: {playbacktoken:{manifest:{default:{}}}} ends in null and is
        // rejected with "dash src is missing".
        @Nullable ReadableMap manifestDefaults = manifest != null ? manifest.getMap("default") : null;
        @Nullable String dashSrc = manifestDefaults != null ? manifestDefaults.getString("dash") : null;
        if (dashSrc == null) {
            promise.reject("INVALID_ARGUMENT", "dash src is missing");
            return;
        }
        downloadParams.uri = Uri.parse(dashSrc);


        // NotificationTexts reads its own keys from the same params map.
        downloadParams.notificationTexts = new NotificationTexts(params);

        downloadManager.startDownload(downloadParams, new DownloadStarter.StartComplete() {
            @Override
            public void onSuccess() {
                promise.resolve(null);
            }

            @Override
            public void onFailure(StartDownloadException error) {
                // The exception's type becomes the promise rejection code, so JavaScript can tell
                // a prepare failure from a DRM or interrupt failure.
                promise.reject(error.type, error.getMessage());
            }
        });
    }

    @ReactMethod
    public void deleteDownload(ReadableMap params) {
        String slug = params.getString("slug");
        downloadManager.deleteDownload(slug);
    }

    @ReactMethod
    public void pauseDownload(ReadableMap params, final Promise promise) {
        String slug = params.getString("slug");
        downloadManager.pauseDownload(slug);
        // Resolved with no value as soon as the manager call returns.
        promise.resolve(null);
    }

    @ReactMethod
    public void resumeDownload(ReadableMap params, final Promise promise) {
        String slug = params.getString("slug");
        downloadManager.resumeDownload(slug);
        promise.resolve(null);
    }

    @ReactMethod
    public void requestStateUpdate() {
        // The state arrives through whatever emitState sends, not as a return value.
        downloadManager.emitState();
    }

    @ReactMethod
    public void deleteAllDownloads() {
        downloadManager.deleteAllDownloads();
    }

    @ReactMethod
    public void allowCellularDownloads(ReadableMap params) {
        boolean allowed = params.getBoolean("allowed");
        downloadManager.allowCellularDownloads(allowed);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
