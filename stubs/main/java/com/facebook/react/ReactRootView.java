// Stand-in for React Native's ReactRootView: the view the JS component would render into.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private boolean isFabric;
  private String jsModuleName;

  public ReactRootView(Context context) {
    super(context);
  }

  public void setIsFabric(boolean isFabric) {
    this.isFabric = isFabric;
  }

  public boolean isFabric() {
    return isFabric;
  }

  public String getJSModuleName() {
    return jsModuleName;
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    this.jsModuleName = moduleName;
    // Only records the name and creates the context; nothing renders here.
    reactInstanceManager.createReactContextInBackground();
  }
}
