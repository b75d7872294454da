// Stand-in for React Native's ReactActivityDelegate: creates the root view, starts the React
// context for the main component and tells the ReactInstanceManager of the host's lifecycle.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected Context getContext() {
    return activity;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  public void onCreate(Bundle savedInstanceState) {
    // Unlike React Native, which loads the app only for a non-null component name, this stub
    // always starts it.
    ReactRootView rootView = createRootView();
    rootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), mainComponentName);
    activity.setContentView(rootView);
  }

  public void onResume() {
    getReactNativeHost().getReactInstanceManager().onHostResume(activity);
  }

  public void onPause() {
    getReactNativeHost().getReactInstanceManager().onHostPause();
  }

  public void onDestroy() {
    getReactNativeHost().getReactInstanceManager().onHostDestroy();
  }
}
