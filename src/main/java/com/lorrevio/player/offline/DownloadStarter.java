/*
 * Prepares a DASH download and fetches its offline DRM licence before the download request is
 * handed back. startDownload builds a DownloadHelper with a DRM session manager and a
 * bitrate-capped track selector. Once prepared, it adds the audio and text tracks that match the
 * requested languages, builds the DownloadRequest and releases the helper. It then fetches the
 * licence and stores the key id under the manifest URI before reporting success. Each failure
 * point reports one StartDownloadException with its own type.
 */
package com.lorrevio.player.offline;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import com.lorrevio.player.Exceptions.StartDownloadException;
import com.lorrevio.player.Tracks;
import com.lorrevio.player.Utils;
import com.lorrevio.player.offline.licence.LicenceDownloader;
import com.lorrevio.player.offline.licence.LicenceKeyIdStorage;
import com.lorrevio.player.offline.notification.NotificationTexts;

import java.io.IOException;

public class DownloadStarter {
    private final Context context;
    private final LicenceKeyIdStorage licenceKeyStorage;
    private final LicenceDownloader licenceDownloader;

    DownloadStarter(Context context) {
        this.context = context;
        this.licenceKeyStorage = new LicenceKeyIdStorage(context);
        this.licenceDownloader = new LicenceDownloader(context);
    }

    /**
     * A plain holder filled by DownloadModule, with no validation here. licenceUrl, jwt and the
     * language fields may be null and pass straight into the DRM and track code.
     */
    static class StartParams {
        String licenceUrl;
        String jwt;
        String licenceExpires;
        Uri uri;
        String subtitleLanguage;
        String audioLanguage;
        /**
         * Integer rather than int, so null can mean no bitrate was given.
         */
        Integer bitrate;
        String entitlementExpires;
        NotificationTexts notificationTexts;
        String slug;
    }

    public void startDownload(StartParams params, Callback callback) {
        DefaultDrmSessionManager drmSessionManager = Utils.createDrmSessionManager(params.licenceUrl, params.jwt, context);
        DataSource.Factory dataSourceFactory = Utils.buildDataSourceFactory(context, true);

        Tracks tracks = new Tracks(context);
        // The cap goes into the selector parameters given to the helper below, so it shapes which
        // video tracks are chosen.
        tracks.setMaxVideoBitrate(params.bitrate);

        RenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        androidx.media3.exoplayer.offline.DownloadHelper downloadHelper = androidx.media3.exoplayer.offline.DownloadHelper.forMediaItem(
                new MediaItem.Builder().setUri(params.uri).build(),
                tracks.getSelectorParameters(),
                renderersFactory,
                dataSourceFactory,
                drmSessionManager
        );
        downloadHelper.prepare(new androidx.media3.exoplayer.offline.DownloadHelper.Callback() {
            @Override
            public void onPrepared(androidx.media3.exoplayer.offline.DownloadHelper helper) {
                // Track info is taken from the first period only.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = helper.getMappedTrackInfo(0);
                String[] audioTracks = tracks.getAudioTracks(mappedTrackInfo).toArray(new String[0]);
                String[] textTracks = tracks.getTextTracks(mappedTrackInfo).toArray(new String[0]);


                // Every audio track that matches the requested language prefix is added, so
                // several variants of one language can all be selected.
                for (String track : audioTracks) {
                    if (equalsTrack(params.audioLanguage, track)) {
                        helper.addAudioLanguagesToSelection(track);
                    }
                }

                for (String track : textTracks) {
                    if (equalsTrack(params.subtitleLanguage, track)) {
                        // The true also selects text tracks whose language is undetermined.
                        helper.addTextLanguagesToSelection(true, track);
                    }
                }

                // DownloadData serializes the params into the request's data bytes, which travel
                // with the download request.
                DownloadData downloadData = new DownloadData(params);
                // The slug becomes the request id, the same id ProgressTracker reads back as
                // download.request.id.
                final DownloadRequest downloadRequest = helper.getDownloadRequest(params.slug, downloadData.toByteArray());
                // Released as soon as the request is built, because the licence fetch below does
                // not use the helper.
                helper.release();

                try {
                    licenceDownloader.downloadLicense(params.uri, params.licenceUrl, params.jwt, new LicenceDownloader.Callback() {
                        @Override
                        public void onSuccess(byte[] keyIdOfflineLicense) {
                            // The key id is stored before success is reported, so it is already
                            // saved when the request is passed on.
                            licenceKeyStorage.store(params.uri, keyIdOfflineLicense);
                            callback.onSuccess(downloadRequest);
                        }

                        @Override
                        public void onFailure(DrmSession.DrmSessionException exception) {
                            StartDownloadException error = new StartDownloadException(StartDownloadException.TYPE_DRM_SESSION, exception);
                            callback.onFailure(error);
                        }
                    });
                } catch (IOException e) {
                    // The manifest or format load failed before a new task was created, so this
                    // cancels only an earlier pending task.
                    licenceDownloader.cancelRequest();
                    StartDownloadException error = new StartDownloadException(StartDownloadException.TYPE_DRM_LOAD, e);
                    callback.onFailure(error);
                } catch (InterruptedException e) {
                    licenceDownloader.cancelRequest();
                    StartDownloadException error = new StartDownloadException(StartDownloadException.TYPE_INTERRUPTED, e);
                    callback.onFailure(error);
                }
            }


            @Override
            public void onPrepareError(androidx.media3.exoplayer.offline.DownloadHelper helper, IOException e) {
                // Releases the helper and cancels any earlier licence task before reporting the
                // prepare failure.
                helper.release();
                licenceDownloader.cancelRequest();
                StartDownloadException error = new StartDownloadException(StartDownloadException.TYPE_PREPARE, e);
                callback.onFailure(error);
            }

            private boolean equalsTrack(String locale, String track) {
                // Only the first two characters of the locale are compared. Example: "en-US" gives
                // "en", which matches the tracks "en" and "eng" but not "fr". A null locale
                // matches nothing.
                return locale != null && track.startsWith(locale.substring(0, 2));
            }
        });
    }

    /**
     * The result type for callers that need no DownloadRequest; DownloadModule passes one to
     * DownloadManager.startDownload.
     */
    public interface StartComplete {
        void onSuccess();

        void onFailure(StartDownloadException e);
    }

    /**
     * Reports to startDownload's caller, either with the prepared request or with one typed
     * failure.
     */
    public interface Callback {
        void onSuccess(DownloadRequest downloadRequest);

        void onFailure(StartDownloadException e);
    }
}
