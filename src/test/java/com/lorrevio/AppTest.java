package com.lorrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

  @Test
  public void startRegistersTheModulesAndShowsTheSplash() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    MainApplication application = (MainApplication) activity.getApplication();
    ReactInstanceManager instanceManager = application.getReactNativeHost().getReactInstanceManager();
    ReactContext reactContext = instanceManager.getCurrentReactContext();

    assertNotNull(reactContext.getNativeModule("Downloader"));
    assertNotNull(reactContext.getNativeModule("Utils"));
    assertNotNull(instanceManager.getViewManager("Player"));
    ReactRootView rootView = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("shapeshifter", rootView.getJSModuleName());
    assertFalse(rootView.isFabric());
    assertEquals(R.drawable.background_splash,
        shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
    assertTrue(application.getDownloadManager().isInitialized());
  }
}
