package com.lorrevio.player;

import com.facebook.react.bridge.ReadableMap;

/**
 * Tolerates a null map and absent keys. Strings and booleans come back null and numbers come
 * back 0, so a stored 0 cannot be told apart from a missing key.
 */
public class OptionalReadableMap {
  private ReadableMap map;

  public OptionalReadableMap(ReadableMap map) {
    this.map = map;
  }

  public String getString(String key) {
    if (this.map == null) {
      return null;
    }

    return this.map.hasKey(key) ? this.map.getString(key) : null;
  }

  public Boolean getBoolean(String key) {
    if (this.map == null) {
      return null;
    }

    // Boxed so that a missing key stays null instead of becoming false.
    return this.map.hasKey(key) ? this.map.getBoolean(key) : null;
  }

  public double getDouble(String key) {
    if (this.map == null) {
      return 0;
    }

    return this.map.hasKey(key) ? this.map.getDouble(key) : 0;
  }

  public int getInt(String key) {
    if (this.map == null) {
      return 0;
    }

    return this.map.hasKey(key) ? this.map.getInt(key) : 0;
  }
}
