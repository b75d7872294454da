// Stand-in for React Native's ViewManager: creates views, applies a batch of JS props through the
// @ReactProp setters and then onAfterUpdateTransaction, as React Native's UI manager does.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  /** A null value resets the prop to the setter's default. */
  public void updateProperties(T view, Map<String, Object> props) {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop == null || !props.containsKey(prop.name())) {
        continue;
      }
      Object value = props.get(prop.name());
      Class<?> type = method.getParameterTypes()[1];
      // Only int and boolean setters get a default for null here; React Native's ReactProp also
      // has float and double defaults.
      if (value == null && type == int.class) {
        value = prop.defaultInt();
      } else if (value == null && type == boolean.class) {
        value = prop.defaultBoolean();
      } else if (value instanceof Number && (type == int.class || type == Integer.class)) {
        value = ((Number) value).intValue();
      }
      try {
        method.invoke(this, view, value);
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new RuntimeException("Error while updating prop " + prop.name(), e);
      }
    }
    onAfterUpdateTransaction(view);
  }

  protected void onAfterUpdateTransaction(T view) {}

  public void onDropViewInstance(T view) {}

  public void receiveCommand(T root, int commandId, ReadableArray args) {}

  public Map getExportedCustomDirectEventTypeConstants() {
    return null;
  }
}
