/*
 * Sets up the process: builds the React Native host with Hermes, no developer support and the old
 * architecture, adding the player and utils packages to the autolinked list. On TV devices the
 * base context is swapped for one at half the density. On start it loads native libraries, clears
 * the download cache on TV or when there are no downloads, then notifies Expo lifecycle listeners.
 * The download manager, caches, index and notification helper all come from one DownloadHelper
 * held by the application.
 */
package com.lorrevio;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import androidx.media3.datasource.cache.Cache;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.lorrevio.Utils.UtilsPackage;
import com.lorrevio.player.Utils;
import com.lorrevio.player.offline.DownloadHelper;
import com.lorrevio.player.offline.notification.DownloadNotificationHelper;
import com.lorrevio.player.player.PlayerPackage;

import expo.modules.ApplicationLifecycleDispatcher;
import expo.modules.ReactNativeHostWrapper;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Built during field initialization, before attachBaseContext, so the helper gets the
   * application before its context is attached; each getter below delegates to it.
   */
  private DownloadHelper downloadHelper = new DownloadHelper(this);

  private final ReactNativeHost mReactNativeHost = new ReactNativeHostWrapper(
    this,
    new DefaultReactNativeHost(this) {
      @Override
      protected List<ReactPackage> getPackages() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        List<ReactPackage> packages = new PackageList(this).getPackages();
        // Appended after the autolinked packages returned by PackageList.
        packages.add(new PlayerPackage());
        packages.add(new UtilsPackage());
        return packages;
      }

      @Override
      protected Boolean isHermesEnabled() { return true; }

      @Override
      protected String getJSMainModuleName() { return ".expo/.virtual-metro-entry"; }

      @Override
      public boolean getUseDeveloperSupport() { return false; }

      @Override
      protected boolean isNewArchEnabled(){
        return false;
      }
    }
  );

  @Override
  protected void attachBaseContext(Context base) {
    // This runs before onCreate, so isTv must query the incoming base because the application's
    // own context is not attached yet.
    base = isTv(base) ? getTvScaledContext(base) : base;

    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, false);
    releaseVideoCache(getBaseContext());
    ApplicationLifecycleDispatcher.onApplicationCreate(this);
  }

  public DownloadManager getDownloadManager() {
    return this.downloadHelper.getDownloadManager();
  }

  public Cache getDownloadCache() { return this.downloadHelper.getDownloadCache(); }

  public Cache getTemporaryCache() { return this.downloadHelper.getTemporaryCache(); }

  public DownloadIndex getDownloadIndex() { return this.downloadHelper.getDownloadIndex(); }

  public DownloadNotificationHelper getDownloadNotificationHelper() { return this.downloadHelper.getDownloadNotificationHelper(); }

  private Context getTvScaledContext(Context base) {
    Configuration overrideConfig = new Configuration(base.getResources().getConfiguration());
    // Integer division: 320 dpi becomes 160, so a 100dp view takes 100 px instead of 200 and more
    // content fits on screen.
    overrideConfig.densityDpi = overrideConfig.densityDpi / 2 ;

    return base.createConfigurationContext(overrideConfig);
  }

  public boolean isTv(Context base) {
    UiModeManager uiModeManager = (UiModeManager) base.getSystemService(Context.UI_MODE_SERVICE);
    return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
  }

  private void releaseVideoCache(Context base) {
    // Runs on every application start, so on TV the download cache is cleared each time regardless
    // of stored downloads.
    if (this.isTv(base) || Utils.getDownloads(base).size() == 0) {
      downloadHelper.clearDownloadCache();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
