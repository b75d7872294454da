/*
 * Registers this player with React Native. It exposes one native module, DownloadModule, and one
 * view manager, PlayerManager, both built with the app's React context. The host app must add this
 * package for JS to reach either of them.
 */
package com.lorrevio.player.player;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorrevio.player.offline.DownloadModule;

import java.util.Arrays;
import java.util.List;

public class PlayerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new NativeModule[]{new DownloadModule(reactContext)});
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(new ViewManager[]{new PlayerManager(reactContext)});
    }
}
