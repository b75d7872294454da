// Stand-in for Expo's ReactNativeHostWrapper: hands everything to the wrapped host.
package expo.modules;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * Forwards to the wrapped host and adds no Expo module packages, unlike Expo's wrapper.
 */
public class ReactNativeHostWrapper extends ReactNativeHost {
  private final ReactNativeHost host;

  public ReactNativeHostWrapper(Application application, ReactNativeHost host) {
    super(application);
    this.host = host;
  }

  @Override
  public ReactInstanceManager getReactInstanceManager() {
    return host.getReactInstanceManager();
  }

  @Override
  public boolean getUseDeveloperSupport() {
    return host.getUseDeveloperSupport();
  }

  @Override
  protected List<ReactPackage> getPackages() {
    return host.getReactInstanceManager().getPackages();
  }
}
