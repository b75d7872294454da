/*
 * Robolectric tests of the app as launched. They check that startup registers the Downloader and
 * Utils modules and the Player view manager. They also check that it shows the JS app named
 * "shapeshifter" in a non-Fabric root view over the splash background, and that it initializes the
 * download manager. Further tests cover a base context attached in television mode halving the
 * screen density, configuration changes being rebroadcast, and picture-in-picture changes reaching
 * JS as events. Most of the tests start from a StartedApp, which launches MainActivity and reads
 * the resulting application and React context.
 */
package com.lorrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

  @Test
  public void startRegistersTheModulesAndShowsTheSplash() {
    StartedApp app = new StartedApp();
    ReactInstanceManager instanceManager = app.application.getReactNativeHost().getReactInstanceManager();

    assertNotNull(app.reactContext.getNativeModule("Downloader"));
    assertNotNull(app.reactContext.getNativeModule("Utils"));
    assertNotNull(instanceManager.getViewManager("Player"));
    // The React root view is expected to be the first child of the activity's content frame.
    ReactRootView rootView = (ReactRootView) ((ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("shapeshifter", rootView.getJSModuleName());
    assertFalse(rootView.isFabric());
    assertEquals(R.drawable.background_splash,
        shadowOf(app.activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
    assertTrue(app.application.getDownloadManager().isInitialized());
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void televisionHalvesTheDensityAndOtherModesKeepIt() {
    Context base = RuntimeEnvironment.getApplication().getBaseContext();
    // The xhdpi qualifier gives 320 dpi, and the television-mode application is expected to report
    // half of that, 160.
    assertEquals(320, RuntimeEnvironment.getApplication().getResources().getConfiguration().densityDpi);

    shadowOf(base.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    MainApplication tv = new MainApplication();
    // attachBaseContext is called directly on a new MainApplication, so its density handling runs
    // against the shadowed television UI mode.
    tv.attachBaseContext(base);

    assertEquals(160, tv.getResources().getConfiguration().densityDpi);
  }

  @Test
  public void configurationChangeIsBroadcast() {
    StartedApp app = new StartedApp();
    Configuration landscape = new Configuration(app.activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

    app.controller.configurationChange(landscape);

    List<Intent> broadcasts = shadowOf(app.application).getBroadcastIntents();
    // The last broadcast sent is taken as the one caused by the configuration change.
    Intent sent = broadcasts.get(broadcasts.size() - 1);
    assertEquals("onConfigurationChanged", sent.getAction());
    assertEquals(Configuration.ORIENTATION_LANDSCAPE,
        sent.getParcelableExtra("newConfig", Configuration.class).orientation);
  }

  @Test
  public void pictureInPictureChangesReachJs() {
    StartedApp app = new StartedApp();
    Configuration config = app.activity.getResources().getConfiguration();

    app.activity.onPictureInPictureModeChanged(true, config);
    // Each event is expected exactly once, with a null payload.
    assertEquals(Collections.singletonList(null), app.events("PictureInPicture/Start"));
    app.activity.onPictureInPictureModeChanged(false, config);
    assertEquals(Collections.singletonList(null), app.events("PictureInPicture/Stop"));
  }
}
