// Stand-in for React Native's WritableNativeArray: a plain ArrayList here, since the JNI array
// behind the real one cannot load on this JVM.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
  @Override
  public boolean getBoolean(int index) {
    return (Boolean) get(index);
  }

  @Override
  public void pushString(String value) {
    add(value);
  }

  @Override
  public void pushMap(ReadableMap value) {
    add(value);
  }
}
