/*
 * Hosts the React Native UI named "shapeshifter" in a single activity, wrapping its delegate so
 * the root view is created with Fabric turned off. Before the superclass onCreate runs, it touches
 * the shared Cast context and paints the window background with the splash drawable. Configuration
 * changes are rebroadcast as an intent whose action is "onConfigurationChanged", and
 * picture-in-picture changes reach JavaScript as START or STOP device events.
 */
package com.lorrevio;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.cast.framework.CastContext;
import com.lorrevio.player.player.PictureInPictureEvent;

import expo.modules.ReactActivityDelegateWrapper;

public class MainActivity extends ReactActivity {

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Configuration is Parcelable, so the whole new configuration travels as the "newConfig" extra
    // to any registered receiver.
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    sendBroadcast(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    initiateCastApiIfAvailable();
    showSplashScreenUntilLoadingFinished();
    // Null is passed instead of savedInstanceState, so the superclass never restores saved state.
    super.onCreate(null);
  }

  @Override
  protected String getMainComponentName() {
    return "shapeshifter";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegateWrapper(this, false, new MainActivityDelegate(this, getMainComponentName()));
  }

  public static class MainActivityDelegate extends ReactActivityDelegate {
      public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
          super(activity, mainComponentName);
      }

      @Override
      protected ReactRootView createRootView() {
          ReactRootView reactRootView = new ReactRootView(getContext());
          // Keeps the root view on the old renderer, matching isNewArchEnabled returning false in
          // MainApplication.
          reactRootView.setIsFabric(false);
          return reactRootView;
      }
  }

  private void showSplashScreenUntilLoadingFinished() {
    View decor = getWindow().getDecorView();
    // The drawable set on the next line replaces this plain color as the decor background.
    decor.setBackgroundColor(getResources().getColor(R.color.background));
    decor.setBackground(ContextCompat.getDrawable(this, R.drawable.background_splash));
  }

  /**
   * Initializes the shared CastContext early; failures are ignored.
   */
  private void initiateCastApiIfAvailable() {
    try {
      CastContext.getSharedInstance(this);
    } catch (Exception ignored) {}
  }

  @Override
  public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration conf) {
    ReactContext reactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    // The context is null until React has loaded, and the event is then simply dropped.
    if (reactContext == null) {
      return;
    }

    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(isInPictureInPictureMode ? PictureInPictureEvent.START : PictureInPictureEvent.STOP, null);
  }
}
