/*
 * React Native view manager, registered as "Player", that creates PlayerView instances, maps JS
 * props onto them, handles two commands and registers direct events. React applies a batch of
 * props and then calls onAfterUpdateTransaction. There the view is prepared once, and any pending
 * seek is applied after it, so a seek sent with a new src is applied after preparation. The
 * pending seek lives on the manager and is shared by all views it manages. It is set during a
 * view's prop update and cleared at the end of that same update.
 */
package com.lorrevio.player.player;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.mux.stats.sdk.core.model.CustomData;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;
import com.mux.stats.sdk.core.model.CustomerViewData;
import com.lorrevio.player.OptionalReadableMap;

import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerManager extends ViewGroupManager<PlayerView> {
    ReactApplicationContext context;
    /**
     * Command IDs that JS sends to receiveCommand. Each ID selects one case there.
     */
    public static final int COMMAND_SET_IMMERSIVE_MODE = 0;
    public static final int COMMAND_START_PICTURE_IN_PICTURE = 1;
    /**
     * Name that JS uses to find this native component.
     */
    private static final String REACT_CLASS = "Player";
    /**
     * Pending seek position; null means there is no seek to apply.
     */
    private Integer seek;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    PlayerManager(ReactApplicationContext context) {
        this.context = context;
    }

    @Override
    protected PlayerView createViewInstance(ThemedReactContext themedReactContext) {
        return new PlayerView(themedReactContext);
    }

    @Override
    public void onDropViewInstance(PlayerView playerView) {
        // When React drops a view, its playback is stopped and its resources are released.
        playerView.stopAndRelease();
    }

    @ReactProp(name = "src")
    public void setSrc(PlayerView view, ReadableMap data) {
        String id = data.getString("slug");
        ReadableMap playbacktoken = data.getMap("playbacktoken");
        String manifestUrl = playbacktoken.getMap("manifest").getMap("default").getString("dash");

        if (!playbacktoken.hasKey("widevine")) {
            view.setSrc(id, manifestUrl, null, null);
        } else {
            String licenseUrl = playbacktoken.getMap("widevine").getString("licenseServer");
            String jwt = playbacktoken.getString("jwt");
            playbacktoken.getString("expires");
            view.setSrc(id, manifestUrl, licenseUrl, jwt);
        }
    }

    @ReactProp(name = "preferredSubtitleLanguage")
    public void setPreferredSubtitleLanguage(PlayerView view, String language) {
        view.setTextLanguage(language);
    }

    @ReactProp(name = "preferredAudioLanguage")
    public void setPreferredAudioLanguage(PlayerView view, String language) {
        view.setAudioLanguage(language);
    }

    /**
     * If the prop is removed, it resets to mode 0.
     */
    @ReactProp(defaultInt = 0, name = "fullscreenMode")
    public void setFullscreenMode(PlayerView view, int mode) {
        view.setAspectRatioMode(mode);
    }

    /**
     * With a default of false, removing the prop pauses playback.
     */
    @ReactProp(defaultBoolean = false, name = "playing")
    public void setPlaying(PlayerView view, boolean isPlaying) {
        if (isPlaying) {
            view.play();
        } else {
            view.pause();
        }
    }

    @ReactProp(defaultBoolean = false, name = "debug")
    public void debug(PlayerView view, boolean isDebug) {
        // Each change of the prop ends the view's earlier timer.
        if (view.debugTimer != null) {
            view.debugTimer.cancel();
        }
        if (isDebug) {
            // Send debug data every second
            Timer timer = view.debugTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    view.sendOnDebugDataChanged();
                }
            };
            timer.schedule(timerTask, 0, 1000);
        }
    }

    @ReactProp(name = "muxData")
    public void setMuxData(PlayerView view, ReadableMap data) {
        CustomerPlayerData playerData = new CustomerPlayerData();
        OptionalReadableMap muxData = new OptionalReadableMap(data);

        CustomerVideoData videoData = new CustomerVideoData();
        CustomData customData = new CustomData();
        CustomerViewData viewData = new CustomerViewData();

        // customerData --> customerPlayerData
        playerData.setEnvironmentKey(muxData.getString("env_key"));
        playerData.setPlayerName(muxData.getString("player_name"));
        playerData.setPlayerVersion(muxData.getString("player_version"));
        // Read as a double, since an epoch time in milliseconds is beyond int.
        playerData.setPlayerInitTime((long) muxData.getDouble("player_init_time"));
        playerData.setViewerUserId(muxData.getString("viewer_user_id"));
        playerData.setExperimentName(muxData.getString("experiment_name"));

        // muxCustomData --> customerVideoData
        videoData.setVideoId(muxData.getString("video_id"));
        videoData.setVideoStreamType(muxData.getString("video_type"));
        videoData.setVideoTitle(muxData.getString("video_title"));
        videoData.setVideoSeries(muxData.getString("video_series"));
        videoData.setVideoContentType(muxData.getString("video_content_type"));
        videoData.setVideoDuration((long) muxData.getInt("video_duration"));
        videoData.setVideoStreamType(muxData.getString("video_stream_type"));
        videoData.setVideoCdn(muxData.getString("video_cdn"));
        videoData.setVideoIsLive(muxData.getBoolean("video_is_live"));
        videoData.setVideoEncodingVariant(muxData.getString("video_encoding_variant"));
        videoData.setVideoLanguageCode(muxData.getString("video_language_code"));
        videoData.setVideoProducer(muxData.getString("video_producer"));
        videoData.setVideoVariantName(muxData.getString("video_variant_name"));
        videoData.setVideoVariantId(muxData.getString("video_variant_id"));

        // The DRM type follows the stream type: "Trailer" gives "none", and any other value gives
        // "widevine". A missing value also gives "widevine", because Objects.equals accepts null.
        if (Objects.equals(muxData.getString("video_stream_type"), "Trailer")) {
            viewData.setViewDrmType("none");
        } else {
            viewData.setViewDrmType("widevine");
        }

        // customData
        customData.setCustomData1(muxData.getString("custom_1"));
        customData.setCustomData2(muxData.getString("custom_2"));
        customData.setCustomData3(muxData.getString("custom_3"));
        customData.setCustomData4(muxData.getString("custom_4"));
        customData.setCustomData5(muxData.getString("custom_5"));
        customData.setCustomData6(muxData.getString("custom_6"));
        customData.setCustomData7(muxData.getString("custom_7"));
        customData.setCustomData8(muxData.getString("custom_8"));
        customData.setCustomData9(muxData.getString("custom_9"));
        customData.setCustomData10(muxData.getString("custom_10"));

        CustomerData customerData = new CustomerData(playerData, videoData, viewData);
        customerData.setCustomData(customData);

        view.setCustomerData(customerData);
    }

    @Override
    public void receiveCommand(PlayerView playerView, int commandId, ReadableArray args) {
        switch (commandId) {
            case COMMAND_SET_IMMERSIVE_MODE:
                if(args != null) {
                    playerView.setImmersiveMode(args.getBoolean(0));
                }
                break;
            case COMMAND_START_PICTURE_IN_PICTURE:
                playerView.startPictureInPicture();
                break;
            default:
                throw new IllegalStateException("Unexpected command: " + commandId);
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                PlayerEvent.onPlayerStateChanged, MapBuilder.of("registrationName", PlayerEvent.onPlayerStateChanged),
                PlayerEvent.onPlayBackStateChanged, MapBuilder.of("registrationName", PlayerEvent.onPlayBackStateChanged),
                PlayerEvent.onPlayBackError, MapBuilder.of("registrationName", PlayerEvent.onPlayBackError),
                PlayerEvent.onLoadError, MapBuilder.of("registrationName", PlayerEvent.onLoadError),
                PlayerEvent.onMediaChunkLoadCompleted, MapBuilder.of("registrationName", PlayerEvent.onMediaChunkLoadCompleted),
                PlayerEvent.onTracksChanged, MapBuilder.of("registrationName", PlayerEvent.onTracksChanged),
                PlayerEvent.onDebugDataChanged, MapBuilder.of("registrationName", PlayerEvent.onDebugDataChanged)
        );
    }

    @Override
    protected void onAfterUpdateTransaction(PlayerView view) {
        super.onAfterUpdateTransaction(view);

        // prepare runs only while view.isPrepared is false, so later prop batches do not prepare
        // again.
        if (!view.isPrepared) {
            view.prepare();
        }

        // The seek runs after prepare, and the field is cleared so it is not applied again on
        // later updates.
        if (seek != null) {
            view.seekTo(seek);
            seek = null;
        }
    }

    @ReactProp(name = "seek")
    public void setSeek(PlayerView view, Integer position) {
        this.seek = position;
    }
}
