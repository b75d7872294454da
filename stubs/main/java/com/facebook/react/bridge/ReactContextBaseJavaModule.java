// Stand-in for React Native's ReactContextBaseJavaModule.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  /**
   * The context is not kept here.
   */
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {}

  @Override
  public void initialize() {}
}
