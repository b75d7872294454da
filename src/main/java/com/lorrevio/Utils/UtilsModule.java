/*
 * Probes the device for HDR playback and returns the results to JavaScript through the React
 * Native module named "Utils". One method scans the platform decoder list for Dolby Vision and
 * 10-bit HEVC profiles. The other asks the default display whether it reports any HDR type. Both
 * are blocking synchronous methods, so JavaScript gets each value as a direct return rather than
 * through a promise or callback.
 */
package com.lorrevio.Utils;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.Objects;

public class UtilsModule extends ReactContextBaseJavaModule {
  private static final String REACT_CLASS = "Utils";

  private final ReactApplicationContext reactContext;

  public UtilsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Pushes one string for each matching decoder or profile entry and never removes duplicates. Two
   * decoders that both accept Dolby Vision yield "video/dv5" twice, and an HEVC decoder listing
   * Main10 at three levels yields "video/h10" three times. Encoders are skipped, so only decoding
   * capability is reported.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray getSupportedHDRFormatsSync() {
    WritableArray array = new WritableNativeArray();

    MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
    for (MediaCodecInfo info : codecList.getCodecInfos()) {
      if (!info.isEncoder()) {
        for (String type : info.getSupportedTypes()) {
          if (Objects.equals(type, "video/dolby-vision")) {
            array.pushString("video/dv5");
          }
          if (Objects.equals(type, "video/hevc")) {
            for (MediaCodecInfo.CodecProfileLevel profileLevel : info
                .getCapabilitiesForType(type).profileLevels) {
              if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10) {
                array.pushString("video/h10");
              }
              if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus) {
                array.pushString("video/h10p");
              }
            }
          }
        }
      }
    }

    return array;
  }

  /**
   * Returns "video/sdr" when the window service is unavailable. Otherwise any non-empty HDR type
   * list on the default display is enough for "video/hdr", whichever types it holds.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getScreenCapabilitiesSync() {
    WindowManager windowManager = (WindowManager) (this.reactContext != null
        ? this.reactContext.getSystemService(Context.WINDOW_SERVICE)
        : null);
    if (windowManager == null) {
      return "video/sdr";
    }
    Display display = windowManager.getDefaultDisplay();
    Display.HdrCapabilities hdrCapabilities = null;
    int[] hdrTypes = new int[0];
    // HDR capabilities need API 24. Older devices, and displays that report no capabilities, keep
    // the empty array and fall through to SDR.
    if (Build.VERSION.SDK_INT >= 24) {
      hdrCapabilities = display.getHdrCapabilities();
      hdrTypes = hdrCapabilities != null ? hdrCapabilities.getSupportedHdrTypes() : hdrTypes;
    }

    if (hdrCapabilities == null || hdrTypes.length == 0) {
      return "video/sdr";
    }

    return "video/hdr";
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
