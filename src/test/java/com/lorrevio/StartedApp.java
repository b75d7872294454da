package com.lorrevio;

import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app as Android starts it: MainActivity launched, MainApplication created from the manifest.
 */
public class StartedApp {
  public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
  public final MainActivity activity = controller.get();
  public final MainApplication application = (MainApplication) activity.getApplication();
  public final ReactContext reactContext =
      application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

  /** Payloads of the events of this name that reached the JS side, oldest first. */
  public List<Object> events(String name) {
    List<Object> payloads = new ArrayList<>();
    for (Map.Entry<String, Object> event : reactContext.getJSEvents()) {
      if (event.getKey().equals(name)) {
        payloads.add(event.getValue());
      }
    }
    return payloads;
  }
}
