// Stand-in for React Native's ReactContext. It holds the native modules, passes the host's
// lifecycle to LifecycleEventListeners, and stands for the JS side: every event sent to an
// RCTDeviceEventEmitter or RCTEventEmitter is recorded, by name and payload, in getJSEvents().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
  private final List<Map.Entry<String, Object>> jsEvents = new CopyOnWriteArrayList<>();
  private final JSSide jsSide = new JSSide();
  private List<NativeModule> nativeModules = new ArrayList<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void initializeWithModules(List<NativeModule> modules) {
    nativeModules = modules;
    for (NativeModule module : modules) {
      module.initialize();
    }
  }

  public NativeModule getNativeModule(String name) {
    for (NativeModule module : nativeModules) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    return null;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    // One recorder of the two emitter types serves every interface, so other JS modules throw
    // ClassCastException here.
    return jsInterface.cast(jsSide);
  }

  public List<Map.Entry<String, Object>> getJSEvents() {
    return jsEvents;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    // Unlike React Native, a listener added while the host is resumed is not told onHostResume
    // here.
    lifecycleEventListeners.add(listener);
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    currentActivity = null;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostDestroy();
    }
  }

  private class JSSide implements DeviceEventManagerModule.RCTDeviceEventEmitter, RCTEventEmitter {
    @Override
    public void emit(String eventName, Object data) {
      jsEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
      jsEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, event));
    }
  }
}
