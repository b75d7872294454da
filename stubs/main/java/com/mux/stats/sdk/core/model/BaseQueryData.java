// Stand-in for the Mux stats SDK's data holders: each field is kept by its query key.
package com.mux.stats.sdk.core.model;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseQueryData {
  private final Map<String, Object> values = new HashMap<>();

  protected void put(String key, Object value) {
    values.put(key, value);
  }

  public Object get(String key) {
    return values.get(key);
  }
}
