// Stand-in for React Native's ReadableMap.
package com.facebook.react.bridge;

/**
 * Far fewer getters than React Native's.
 */
public interface ReadableMap {
  boolean hasKey(String name);

  boolean isNull(String name);

  String getString(String name);

  ReadableMap getMap(String name);

  int getInt(String name);

  double getDouble(String name);

  boolean getBoolean(String name);
}
