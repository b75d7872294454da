/*
 * Drives the Player view manager inside a Robolectric app the way React would: each test sets
 * props in one updateProperties batch or sends a command, then waits on the app's recorded JS
 * events or on the ExoPlayer inside the view. The constructor registers shadow AVC and AAC
 * decoders so the media in the DASH manifests can be decoded on the JVM. Each test starts with one
 * view already mounted under tag 7. Events are found by polling app.events through runUntil, and
 * private fields of the view are read by reflection where no getter reaches them.
 */
package com.lorrevio.player.player;

import static com.lorrevio.StartedApp.content;
import static com.lorrevio.StartedApp.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.ui.AspectRatioFrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lorrevio.StartedApp;
import com.lorrevio.player.offline.licence.LicenceKeyIdStorage;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3;

import drm.LicenceServer;
import drm.ShadowMediaDrm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own app, manager and mounted
   * view.
   */
  private final StartedApp app = new StartedApp();
  /**
   * Looked up by the name "Player" in the instance manager's registry, which is filled only once
   * the React context has been created.
   */
  private final PlayerManager manager =
      (PlayerManager) app.application.getReactNativeHost().getReactInstanceManager().getViewManager("Player");
  /**
   * Field initializers run in textual order, so app and manager exist before mount needs them.
   */
  private final PlayerView view = mount(7);

  /** The device's AVC and AAC decoders, which hand their input on as output. */
  public PlayerViewTest() {
    // The constructor body runs after the field initializers, so the view is already mounted when
    // the decoders are registered; they only need to exist before a src prop makes the player
    // choose codecs.
    addDecoder("avc.decoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 32, 32),
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
    // No color formats are passed for audio, so addDecoder gives the capabilities builder null for
    // them.
    addDecoder("aac.decoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1));
  }

  /** A Player view that React created with this tag and put in the root view. */
  private PlayerView mount(int tag) {
    // createView sets the tag as the view's id, and the themed context wraps the app's React
    // context, so the view's JS events go through that context.
    PlayerView view = manager.createView(tag, new ThemedReactContext((ReactApplicationContext) app.reactContext, app.activity));
    ((ViewGroup) ((ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0)).addView(view);
    return view;
  }

  /**
   * Registers each codec twice: in the codec list, so codec selection can find the name, and as a
   * shadow decoder with 100,000-byte input and output buffers.
   */
  private static void addDecoder(String name, MediaFormat format, int... colorFormats) {
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
            .setColorFormats(colorFormats.length == 0 ? null : colorFormats).build())
        .build());
    ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
  }

  /**
   * Builds the src prop; for example, src("stream.mpd", null) gives slug "film" and a playback
   * token holding only manifest.default.dash = content("stream.mpd"), while a non-null
   * licenceServer also adds a JWT and widevine.licenseServer.
   */
  static WritableNativeMap src(String manifest, String licenceServer) {
    WritableNativeMap token = map("manifest", map("default", map("dash", content(manifest))));
    if (licenceServer != null) {
      // This fixed JWT is the one the refused-licence test expects the licence server to have
      // received.
      token.putString("jwt", "the-jwt");
      token.putMap("widevine", map("licenseServer", licenceServer));
    }
    return map("slug", "film", "playbacktoken", token);
  }

  private androidx.media3.ui.PlayerView exoPlayerView() {
    // The view's first child is the Media3 PlayerView, whose player is the ExoPlayer the tests
    // inspect.
    return (androidx.media3.ui.PlayerView) view.getChildAt(0);
  }

  private ExoPlayer player() {
    return (ExoPlayer) exoPlayerView().getPlayer();
  }

  private MuxStatsSdkMedia3<?> monitor() {
    // Reaches the Mux monitor through two private fields: muxPlayer on the view, then player
    // inside it.
    return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "muxPlayer"), "player");
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> event(String name, String key, Object value) throws InterruptedException {
    Object[] found = new Object[1];
    app.runUntil(() -> app.events(name).stream()
        .anyMatch(e -> (value == null || value.equals(((Map<String, Object>) e).get(key))) && (found[0] = e) != null));
    return (Map<String, Object>) found[0];
  }

  @Test
  public void theClearStreamPlays() throws Exception {
    manager.updateProperties(view, map("src", src("stream.mpd", null), "playing", true));

    Map<String, Object> state = event(PlayerEvent.onPlayerStateChanged, "playBackState", Player.STATE_READY);
    // These values describe stream.mpd: a duration of 2000, audio in en and sv, and subtitles only
    // in sv.
    assertEquals(2000, state.get("duration"));
    assertEquals(Arrays.asList("en", "sv"), state.get("availableAudioLanguages"));
    assertEquals(Collections.singletonList("sv"), state.get("availableSubtitleLanguages"));
  }

  @Test
  public void aRefusedWidevineLicenceIsAPlaybackError() throws Exception {
    // try-with-resources closes the licence server even when an assertion fails.
    try (LicenceServer licenceServer = new LicenceServer()) {
      manager.updateProperties(view, map("src", src("widevine.mpd", licenceServer.getUrl()), "playing", true));

      event(PlayerEvent.onPlayBackError, "errorId", PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED);
      // Tokens go into a set, so several licence requests that all carry the JWT still pass, while
      // any other token fails.
      assertEquals(Collections.singleton("the-jwt"), new HashSet<>(licenceServer.getTokens()));
    }
  }

  @Test
  public void downloadsWithoutAKeyAndDevicesWithoutWidevineAreLoadErrors() throws Exception {
    // A completed download of the film is stored with no licence key set id, so loading src is
    // expected to end in a load error.
    app.storeCompleted(new DownloadRequest.Builder("film", Uri.parse(content("widevine.mpd"))).build());
    manager.updateProperties(view, map("src", src("widevine.mpd", "http://localhost/")));
    // A null key and value take the first onLoadError event whatever its payload.
    assertEquals("NoOfflineLicenceKeyIdException", event(PlayerEvent.onLoadError, null, null).get("errorId"));
    manager.onDropViewInstance(view);

    // A key set id is stored as the CDM's bytes, which need not be text.
    byte[] keySetId = {'k', (byte) 0xc3, (byte) 0x28, (byte) 0xff};
    LicenceKeyIdStorage storage = new LicenceKeyIdStorage(app.application);
    storage.store(Uri.parse(content("widevine.mpd")), keySetId);
    // The stored key set id must come back byte for byte.
    assertArrayEquals(keySetId, storage.get(content("widevine.mpd")));
    // A second view under tag 8; with a key set id now stored, loading is expected to get past the
    // offline key check and end in a playback error instead.
    PlayerView next = mount(8);
    manager.updateProperties(next, map("src", src("widevine.mpd", "http://localhost/"), "playing", true));
    event(PlayerEvent.onPlayBackError, null, null);

    // The Widevine flag is set through a static method of the DRM shadow, so the finally block
    // restores it for later tests even when the wait fails.
    ShadowMediaDrm.setWidevineSupported(false);
    try {
      manager.updateProperties(next, map("src", src("widevine.mpd", "http://localhost/")));
      event(PlayerEvent.onLoadError, "errorId", "DrmException");
    } finally {
      ShadowMediaDrm.setWidevineSupported(true);
    }
  }

  @Test
  public void propsApplyPerBatch() throws Exception {
    // Every prop arrives in one batch, as React would send them at mount; the asserts after ready
    // check that none is lost to the order in which the setters run.
    manager.updateProperties(view, map("src", src("stream.mpd", null), "playing", false, "seek", 1000,
        "preferredAudioLanguage", "sv", "preferredSubtitleLanguage", "sv", "fullscreenMode",
        AspectRatioFrameLayout.RESIZE_MODE_ZOOM, "muxData", map("env_key", "mux-env", "player_init_time", 1765000000000.0),
        "debug", true));
    app.runUntil(() -> player().getPlaybackState() == Player.STATE_READY);

    // With playing false the player should not advance, so the seek of 1000 ms must still hold at
    // ready.
    assertEquals(1000, player().getCurrentPosition());
    assertEquals(Collections.singletonList("sv"), view.tracks.getSelectorParameters().preferredTextLanguages);
    assertEquals("sv", player().getAudioFormat().language);
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, exoPlayerView().getResizeMode());
    assertEquals("mux-env", monitor().getEnvironmentKey());
    CustomerData customerData = ReflectionHelpers.getField(view, "customerData");
    assertEquals(1765000000000L, customerData.getCustomerPlayerData().get("player_init_time"));
    // The debug prop is expected to make the view send onDebugDataChanged; this takes the first
    // such event.
    Map<String, Object> debug = event(PlayerEvent.onDebugDataChanged, null, null);
    assertEquals("video/avc", debug.get("videoMimeType"));
    assertEquals("sv", debug.get("Language"));

    // A batch holding only playing leaves the other props as they were; the player must start,
    // then stop on the next batch.
    manager.updateProperties(view, map("playing", true));
    app.runUntil(() -> player().isPlaying());
    manager.updateProperties(view, map("playing", false));
    // playWhenReady is read straight after the update, with no wait, so the pause must take effect
    // synchronously.
    assertFalse(player().getPlayWhenReady());
  }

  @Test
  public void playbackSendsStateChunkAndTrackEvents() throws Exception {
    manager.updateProperties(view, map("src", src("stream.mpd", null), "playing", true));

    // Each event call scans all events recorded so far, so these two waits check that both states
    // arrive, not their order.
    event(PlayerEvent.onPlayBackStateChanged, "playBackState", Player.STATE_READY);
    event(PlayerEvent.onPlayBackStateChanged, "playBackState", Player.STATE_ENDED);
    assertEquals(Arrays.asList("en", "sv"),
        event(PlayerEvent.onMediaChunkLoadCompleted, "duration", 2000).get("availableAudioLanguages"));
    assertEquals("sv", event(PlayerEvent.onTracksChanged, null, null).get("audio"));
  }

  @Test
  public void commandsSetImmersiveModeAndStartPictureInPicture() throws Exception {
    // The immersive-mode command reads its flag from the first element of the argument array.
    WritableNativeArray on = new WritableNativeArray();
    on.add(true);
    manager.receiveCommand(view, PlayerManager.COMMAND_SET_IMMERSIVE_MODE, on);
    assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, view.getSystemUiVisibility());
    WritableNativeArray off = new WritableNativeArray();
    off.add(false);
    manager.receiveCommand(view, PlayerManager.COMMAND_SET_IMMERSIVE_MODE, off);
    // Leaving immersive mode is expected to keep a stable layout with navigation hidden rather
    // than clear every flag.
    assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, view.getSystemUiVisibility());

    // The picture-in-picture command takes no arguments, so null is passed.
    manager.receiveCommand(view, PlayerManager.COMMAND_START_PICTURE_IN_PICTURE, null);
    assertTrue(app.activity.isInPictureInPictureMode());
    // The mode-change callback is invoked directly; afterwards exactly one START event with a null
    // payload must be recorded.
    app.activity.onPictureInPictureModeChanged(true, app.activity.getResources().getConfiguration());
    assertEquals(Collections.singletonList(null), app.events(PictureInPictureEvent.START));
  }

  @Test
  public void droppingTheViewStopsThePlayerAndReleasesTheMonitor() throws Exception {
    manager.updateProperties(view, map("src", src("stream.mpd", null), "playing", true));
    app.runUntil(() -> player().isPlaying());

    manager.onDropViewInstance(view);

    // The helpers still reach the same player and monitor after the drop, so their released state
    // can be checked.
    assertEquals(Player.STATE_IDLE, player().getPlaybackState());
    assertTrue(player().isReleased());
    assertTrue(monitor().isReleased());
  }
}
