/*
 * Tests UtilsModule's synchronous HDR queries against Robolectric's shadowed codec list and
 * default display, taking the module from a freshly started app. The codec helper builds a
 * 1920x1080 video codec description from a MIME type, an encoder flag and a list of profiles,
 * which is enough for the module to inspect.
 */
package com.lorrevio.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.view.Display;

import com.lorrevio.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsModuleTest {

  private static MediaCodecInfo codec(String name, String type, boolean encoder, int... profiles) {
    CodecProfileLevel[] levels = new CodecProfileLevel[profiles.length];
    for (int i = 0; i < profiles.length; i++) {
      levels[i] = new CodecProfileLevel();
      // Only the profile is set, and each level keeps its default value.
      levels[i].profile = profiles[i];
    }
    return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(android.media.MediaFormat.createVideoFormat(type, 1920, 1080))
            .setIsEncoder(encoder).setProfileLevels(levels)
            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
        .build();
  }

  @Test
  public void hdrFormatsComeFromTheDevicesDecodersOnly() {
    UtilsModule utils = (UtilsModule) new StartedApp().reactContext.getNativeModule("Utils");
    // The encoder advertises Main10 but must contribute nothing, since only decoders count.
    ShadowMediaCodecList.addCodec(codec("hevc.encoder", "video/hevc", true, CodecProfileLevel.HEVCProfileMain10));
    ShadowMediaCodecList.addCodec(codec("dv.decoder", "video/dolby-vision", false, CodecProfileLevel.DolbyVisionProfileDvheSt));
    ShadowMediaCodecList.addCodec(codec("hevc.decoder", "video/hevc", false,
        CodecProfileLevel.HEVCProfileMain, CodecProfileLevel.HEVCProfileMain10, CodecProfileLevel.HEVCProfileMain10HDR10Plus));

    // One format appears per matching decoder profile, in this order; the plain Main profile and
    // the Main10 encoder add none.
    assertEquals(Arrays.asList("video/dv5", "video/h10", "video/h10p"), utils.getSupportedHDRFormatsSync());
  }

  @Test
  public void screenCapabilitiesFollowTheDisplaysHdrTypes() {
    UtilsModule utils = (UtilsModule) new StartedApp().reactContext.getNativeModule("Utils");
    ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

    assertEquals("video/sdr", utils.getScreenCapabilitiesSync());
    // HDR capabilities that list no HDR types still give video/sdr; only once an HDR10 type is
    // added does the answer become video/hdr.
    display.setDisplayHdrCapabilities(Display.DEFAULT_DISPLAY, 500f, 500f, 0f);
    assertEquals("video/sdr", utils.getScreenCapabilitiesSync());

    display.setDisplayHdrCapabilities(Display.DEFAULT_DISPLAY, 500f, 500f, 0f, Display.HdrCapabilities.HDR_TYPE_HDR10);
    assertEquals("video/hdr", utils.getScreenCapabilitiesSync());
  }
}
