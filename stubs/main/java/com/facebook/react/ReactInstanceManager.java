// Stand-in for React Native's ReactInstanceManager: creates the React context with the packages'
// native modules and view managers, and passes the host activity's lifecycle on to it. No
// JavaScript runs; the context's JS side records what is sent to it.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final Context applicationContext;
  private final List<ReactPackage> packages;
  private final Map<String, ViewManager> viewManagers = new HashMap<>();
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    this.applicationContext = applicationContext;
    this.packages = packages;
  }

  public List<ReactPackage> getPackages() {
    return packages;
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  public ViewManager getViewManager(String name) {
    return viewManagers.get(name);
  }

  /** React Native does this on a background thread; here it happens at once. */
  public void createReactContextInBackground() {
    if (currentReactContext != null) {
      return;
    }
    ReactApplicationContext context = new ReactApplicationContext(applicationContext);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      modules.addAll(reactPackage.createNativeModules(context));
      for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
        viewManagers.put(viewManager.getName(), viewManager);
      }
    }
    context.initializeWithModules(modules);
    currentReactContext = context;
  }

  public void onHostResume(Activity activity) {
    currentReactContext.onHostResume(activity);
  }

  public void onHostPause() {
    currentReactContext.onHostPause();
  }

  public void onHostDestroy() {
    currentReactContext.onHostDestroy();
  }
}
