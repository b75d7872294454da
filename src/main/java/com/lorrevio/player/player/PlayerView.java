/*
 * Wraps an ExoPlayer in a FrameLayout for React Native and reports its state to JavaScript. The
 * constructor builds the player, its Tracks-based track selector and load control. setSrc builds
 * the media source, and prepare then attaches that source to the player, registers the listeners
 * and adds the player view. The send methods turn player state, errors and debug data into
 * WritableMaps and push them through pushEvent, keyed by this view's id. stopAndRelease ends the
 * player's life, so the view cannot play again afterwards.
 */
package com.lorrevio.player.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.CaptionStyleCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.mux.stats.sdk.core.model.CustomerData;
import com.lorrevio.player.Exceptions.DrmException;
import com.lorrevio.player.Exceptions.NoOfflineLicenceKeyIdException;
import com.lorrevio.player.MediaSourceFactory;
import com.lorrevio.player.Tracks;

import java.io.IOException;
import java.util.Timer;

public class PlayerView extends FrameLayout {
    private final ReactContext context;
    private ExoPlayer exoPlayer;
    /**
     * prepare sets this only once a media source exists; stopAndRelease does not clear it.
     */
    public boolean isPrepared = false;
    private MediaSource videoSource;
    private androidx.media3.ui.PlayerView exoPlayerView;
    final Tracks tracks;
    private final DefaultLoadControl loadControl;
    private MuxPlayer muxPlayer;
    /**
     * prepare hands MuxPlayer whatever object this field holds at that moment, so setCustomerData
     * must run before prepare to take effect.
     */
    private CustomerData customerData = new CustomerData();
    /** Sends debug data while the debug prop is on; set by PlayerManager. */
    Timer debugTimer;

    public PlayerView(ReactContext context) {
        super(context);
        this.context = context;
        tracks = new Tracks(context);
        // With the minimum equal to the maximum, loading aims to keep a steady 50 s buffered; with
        // time not prioritised over size, loading also stops once the default target byte size is
        // reached, even below 50 s.
        loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        50000, // 50 seconds min buffer
                        50000, // 50 seconds max buffer
                        2500,  // 2.5 seconds playback buffer
                        5000   // 5 seconds rebuffer
                )
                .setPrioritizeTimeOverSizeThresholds(false)
                .build();
        // The player shares the Tracks selector, so language changes made through tracks apply to
        // this player.
        exoPlayer = new ExoPlayer.Builder(context).setTrackSelector(tracks.getSelector())
                .setLoadControl(loadControl)
                .build();
        // The UI view is created here but is added to the layout and bound to the player only in
        // prepare.
        exoPlayerView = new androidx.media3.ui.PlayerView(context);

    }


    /**
     * Leaves immersive mode before stopping. muxPlayer exists only once prepare() has run.
     */
    protected void stopAndRelease() {
        // Steps run in order: immersive mode off, playback stopped, MuxPlayer and debug timer shut
        // down, and the player released last, after which this view cannot play again.
        setImmersiveMode(false);
        exoPlayer.stop();
        if (muxPlayer != null) {
            muxPlayer.release();
        }
        if (debugTimer != null) {
            debugTimer.cancel();
        }
        exoPlayer.release();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sends a first state snapshot once the view is attached; the send is posted, so it runs
        // on the UI thread after attachment completes.
        sendPlayerStateUpdated();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Immersive mode follows window focus: gaining focus hides the system bars, and losing it
        // restores a stable layout.
        setImmersiveMode(hasWindowFocus);
    }

    public void setImmersiveMode(boolean on) {
        if (on) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * If building the source throws, videoSource keeps its earlier value, which is null on a first
     * call, so a later prepare does nothing.
     */
    public void setSrc(String slug, String manifestUrl, String licenceUrl, String jwt) {
        try {
            MediaSourceFactory mediaSourceFactory = new MediaSourceFactory(slug, licenceUrl, jwt, manifestUrl, context);
            videoSource = mediaSourceFactory.get();

        } catch (NoOfflineLicenceKeyIdException e) {
            e.printStackTrace();
            sendOnLoadError("NoOfflineLicenceKeyIdException", e.getMessage());
        } catch (DrmException e) {
            e.printStackTrace();
            sendOnLoadError("DrmException", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            sendOnLoadError("IOException", e.getMessage());
        }
    }

    /**
     * Returns true without querying on API 28 and below; on newer devices it fails when either
     * Widevine HDCP property is empty or "Unprotected". For example, hdcpLevel "Unprotected" sends
     * onLoadError and returns false.
     */
    public boolean isHDCPCapable() {

        // HDCP levels are not checked up to API 28
        if (Build.VERSION.SDK_INT <= 28) return true;

        // try-with-resources closes the MediaDrm on every path; this line only runs above API 28.
        try (MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID)) {
            String connectedHdcpLevel = mediaDrm.getPropertyString("hdcpLevel");
            String maxHdcpLevel = mediaDrm.getPropertyString("maxHdcpLevel");

            if (TextUtils.isEmpty(connectedHdcpLevel) || TextUtils.isEmpty(maxHdcpLevel)
                    || "Unprotected".equals(connectedHdcpLevel) || "Unprotected".equals(maxHdcpLevel)) {

                sendOnLoadError("DrmException", "HDCP Unauthorized. Content Disabled. Please ensure all connections are HDCP-compliant to view this content.");

                return false; // HDCP check failed
            }

            return true; // HDCP check passed
        } catch (Exception e) {
            if (e instanceof UnsupportedSchemeException) {
                Log.e("PlayerView", "UnsupportedSchemeException: " + e.getLocalizedMessage());
                sendOnLoadError("DrmException", "UnsupportedSchemeException: " + e.getLocalizedMessage());
            } else {
                Log.e("PlayerView", "An unexpected error occurred: " + e.getLocalizedMessage());
                sendOnLoadError("DrmException", "An unexpected error occurred: " + e.getLocalizedMessage());
            }
            return false;
        }

    }

    /**
     * Meant to run once per view: a second call would add exoPlayerView again, which Android
     * rejects because the view already has a parent.
     */
    public void prepare() {
        // Without a media source (setSrc sent onLoadError instead) there is nothing to prepare yet.
        if (videoSource == null) {
            return;
        }
        isPrepared = true;
        muxPlayer = new MuxPlayer(context, exoPlayer, exoPlayerView, customerData);
        exoPlayer.setMediaSource(videoSource);
        exoPlayer.prepare();
        // This snapshot is sent before the listeners below are registered, so JS still gets the
        // state right after prepare.
        sendPlayerStateUpdated();

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).setUsage(C.USAGE_MEDIA).build();
        // Seeks snap to the nearest sync frame, which is faster than an exact seek but can land
        // away from the requested time.
        exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);

        // Passing true lets the player manage audio focus itself, pausing or ducking when another
        // app takes it.
        exoPlayer.setAudioAttributes(audioAttributes, true);

        exoPlayerView.setPlayer(exoPlayer);
        // The built-in controls are off; playback is driven from JS through play, pause and
        // seekTo.
        exoPlayerView.setUseController(false);
        exoPlayerView.requestFocus();

        exoPlayer.addAnalyticsListener(new VideoAnalyticsListener(this));

        exoPlayer.addListener(new PlayerListener(this));

        setSubtitleStyle();

        // Index 0 places the video beneath any other children of this layout.
        addView(exoPlayerView, 0);
    }

    /**
     * Re-measures and lays out with the view's current bounds, so changes inside exoPlayerView,
     * such as a new resize mode, show without waiting for a layout pass from outside.
     */
    private final Runnable measureAndLayout = () -> {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    public void updateUi() {
        post(measureAndLayout);
    }

    public void sendPlayerStateUpdated() {
        // Posting defers reading the player state to the UI thread's queue, so the snapshot is
        // taken when the message runs, not when this method is called.
        post(() -> pushEvent(PlayerEvent.onPlayerStateChanged, PlayerState.toWritableMap(exoPlayer, tracks)));
    }


    public void sendPlayBackStateChanged() {
        post(() -> pushEvent(PlayerEvent.onPlayBackStateChanged, PlayerState.toWritableMap(exoPlayer, tracks)));
    }

    /**
     * Unlike the state events, this is sent at once on the caller's thread, and errorId is
     * numeric, while onLoadError uses string ids.
     */
    public void sendOnPlayBackError(int errorId, String errorText) {
        WritableMap event = Arguments.createMap();
        event.putInt("errorId", errorId);
        event.putString("errorText", errorText);
        pushEvent(PlayerEvent.onPlayBackError, event);
    }

    /**
     * Nothing is sent until the player has both a video and an audio format; before the first
     * formats are selected, or for audio-only media, no event fires.
     */
    public void sendOnDebugDataChanged() {
        post(() -> {
            Format videoFormat = getPlayerVideoDebugData();
            Format audioFormat = getPlayerAudioDebugData();

            if (videoFormat != null && audioFormat != null) {
                Display display = getWindowManager().getDefaultDisplay();
                int[] supportedHdrTypes = {};
                // getHdrCapabilities needs API 24; older devices, and displays that report no
                // capabilities, report an empty HDRSupport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
                    if (hdrCapabilities != null) {
                        supportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
                    }
                }

                // For a display reporting HDR10 and HLG, the loop below yields "HDR10, HLG, ", and
                // with no capabilities the value stays empty.
                String supportedHdrFormats = "";

                // Every name keeps its trailing ", ", including the last; unknown types are
                // skipped.
                for (int hdrType : supportedHdrTypes) {
                    switch (hdrType) {
                        case Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION:
                            supportedHdrFormats += "Dolby Vision, ";
                            break;
                        case Display.HdrCapabilities.HDR_TYPE_HDR10:
                            supportedHdrFormats += "HDR10, ";
                            break;
                        case Display.HdrCapabilities.HDR_TYPE_HLG:
                            supportedHdrFormats += "HLG, ";
                            break;
                        case Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS:
                            supportedHdrFormats += "HDR10+, ";
                            break;
                    }
                }

                WritableMap event = Arguments.createMap();

                event.putString("VideoId", videoFormat.id);
                event.putString("ContainerMimeType", videoFormat.containerMimeType);
                event.putString("videoMimeType", videoFormat.sampleMimeType);
                event.putString("VideoCodecs", videoFormat.codecs);
                event.putInt("Height", videoFormat.height);
                event.putInt("Width", videoFormat.width);
                event.putInt("VideoBitrate", videoFormat.bitrate);
                event.putInt("AverageVideoBitrate", videoFormat.averageBitrate);
                event.putInt("PeakVideoBitrate", videoFormat.peakBitrate);
                event.putInt("EncoderDelay", videoFormat.encoderDelay);
                event.putDouble("FrameRate", videoFormat.frameRate);

                event.putString("AudioId", audioFormat.id);
                event.putString("Language", audioFormat.language);
                event.putString("AudioCodecs", audioFormat.codecs);
                event.putInt("AudioBitrate", audioFormat.bitrate);
                event.putInt("AverageAudioBitrate", audioFormat.averageBitrate);
                event.putInt("PeakAudioBitrate", audioFormat.peakBitrate);
                event.putInt("AudioChannelCount", audioFormat.channelCount);

                event.putString("HDRSupport", supportedHdrFormats);

                // getDrmInfo returns null when the device has no Widevine support, so DRMInfo is
                // then null.
                event.putMap("DRMInfo", getDrmInfo());


                pushEvent(PlayerEvent.onDebugDataChanged, event);
            }

        });
    }

    public void sendOnLoadError(String errorId, String errorText) {
        WritableMap event = Arguments.createMap();
        event.putString("errorId", errorId);
        event.putString("errorText", errorText);
        pushEvent(PlayerEvent.onLoadError, event);
    }

    public void sendOnMediaChunkLoadCompleted() {
        // Not posted: the state is read immediately on whatever thread the analytics callback runs
        // on.
        pushEvent(PlayerEvent.onMediaChunkLoadCompleted, PlayerState.toWritableMap(exoPlayer, tracks));
    }

    /**
     * Builds a map with a single "audio" key, and each matching group overwrites it, so with
     * English and French audio groups in that order the result is the French language. The
     * parameter hides the tracks field.
     */
    public void sendOnTracksChanged(androidx.media3.common.Tracks tracks) {

        WritableMap event = Arguments.createMap();

        for (int i = 0; i < tracks.getGroups().size(); i++) {
            androidx.media3.common.Tracks.Group group = tracks.getGroups().get(i);

            if (group != null) {
                // Only the first format of each group is examined.
                Format trackFormat = group.getTrackFormat(0);
                if (trackFormat != null) {
                    String language = trackFormat.language;
                    String containerMimeType = trackFormat.containerMimeType;

                    // Groups count as audio only by container MIME type, compared
                    // case-insensitively, and groups without a language are skipped.
                    if (containerMimeType != null && containerMimeType.toLowerCase().startsWith("audio") && language != null) {
                        event.putString("audio", language);
                    }
                }
            }
        }

        pushEvent(PlayerEvent.onTracksChanged, event);
    }


    private WindowManager getWindowManager(){
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Opens its own Widevine MediaDrm, copies the property strings into a map and releases it.
     * Only a missing Widevine scheme is caught, giving null.
     */
    private WritableMap getDrmInfo() {
        try {
            MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);

            WritableMap drmInfo = Arguments.createMap();
            drmInfo.putString("Vendor", mediaDrm.getPropertyString("vendor"));
            drmInfo.putString("Version", mediaDrm.getPropertyString("version"));
            drmInfo.putString("Description", mediaDrm.getPropertyString("description"));
            drmInfo.putString("Algorithms", mediaDrm.getPropertyString("algorithms"));
            drmInfo.putString("SecurityLevel", mediaDrm.getPropertyString("securityLevel"));
            drmInfo.putString("SystemId", mediaDrm.getPropertyString("systemId"));
            drmInfo.putString("HDCPLevel", mediaDrm.getPropertyString("hdcpLevel"));
            drmInfo.putString("MaxHDCPLevel", mediaDrm.getPropertyString("maxHdcpLevel"));
            drmInfo.putString("UsageReportingSupport", mediaDrm.getPropertyString("usageReportingSupport"));
            drmInfo.putString("MaxNumberOfSessions", mediaDrm.getPropertyString("maxNumberOfSessions"));
            drmInfo.putString("NumberOfOpenSessions", mediaDrm.getPropertyString("numberOfOpenSessions"));

            mediaDrm.release();
            return drmInfo;

        } catch (UnsupportedSchemeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Events go to the JS component whose React tag equals this view's id.
     */
    private void pushEvent(String eventName, WritableMap event) {
        context
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), eventName, event);
    }

    /**
     * The int widens to the player's long position, so targets are limited to what fits in an int
     * of milliseconds.
     */
    public void seekTo(int ms) {
        exoPlayer.seekTo(ms);
    }

    public void play() {
        // Playback begins once enough media is buffered, not necessarily at once.
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public Format getPlayerVideoDebugData() {
        return exoPlayer.getVideoFormat();
    }

    public Format getPlayerAudioDebugData() {
        return exoPlayer.getAudioFormat();
    }

    public void setAudioLanguage(String language) {
        tracks.setAudioLanguage(language);
    }

    public void setTextLanguage(String language) {
        tracks.setTextLanguage(language);
    }

    public void setAspectRatioMode(int ratioMode) {

        // The value is passed straight to the Media3 view as a resize mode, then a relayout is
        // posted so it shows.
        exoPlayerView.setResizeMode(ratioMode);

        updateUi();
    }

    /**
     * Below API 26 no style is applied and the subtitle view keeps its default look, though the
     * font asset is still loaded.
     */
    private void setSubtitleStyle() {
        int backgroundColor = Color.TRANSPARENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The float overload of Color.argb needs API 26; the result is black at 20 % opacity
            // behind captions.
            backgroundColor = Color.argb(0.2f, 0.0f, 0.0f, 0.0f);
        }

        Typeface customFontBold = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Roboto-Medium.ttf");

        CaptionStyleCompat captionStyle = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            captionStyle = new CaptionStyleCompat(
                    Color.WHITE,
                    backgroundColor,
                    Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
                    Color.BLACK,
                    customFontBold
            );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            exoPlayerView.getSubtitleView().setStyle(captionStyle);
        }
    }

    /**
     * Needs API 24; below that, or when no activity is current, the call does nothing.
     */
    public void startPictureInPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = context.getCurrentActivity();
            if (activity == null) {
                return;
            }
            activity.enterPictureInPictureMode();
        }
    }

    public void setCustomerData(CustomerData customerData) {
        this.customerData = customerData;
    }
}
