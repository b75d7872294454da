/*
 * Registers a single native module with React Native, a new UtilsModule bound to the application
 * context it is given. It adds no view managers, so the package exposes callable methods but no
 * native UI components.
 */
package com.lorrevio.Utils;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the "Utils" native module; it has no view managers.
 */
public class UtilsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.asList(new NativeModule[]{new UtilsModule(reactContext)});
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
