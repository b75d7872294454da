// Stand-in for SoLoader, which only loads React Native's native libraries. The stand-in host has
// none, and the real SoLoader fails under Robolectric (no nativeLibraryDir), so init does nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {}
}
