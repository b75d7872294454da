// Stand-in for React Native's ReactApplication (react-android cannot load on this JVM).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
