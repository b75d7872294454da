package com.lorrevio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.offline.WritableDownloadIndex;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.lorrevio.player.offline.SFDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app as Android starts it: MainActivity launched, MainApplication created from the manifest.
 */
public class StartedApp {
  public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
  public final MainActivity activity = controller.get();
  public final MainApplication application = (MainApplication) activity.getApplication();
  public final ReactContext reactContext =
      application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
  public ServiceController<SFDownloadService> downloadService;
  private int startId;

  public StartedApp() {
    connect(ConnectivityManager.TYPE_WIFI);
  }

  /** Puts the device on a network of this type whose internet access Android has validated. */
  public void connect(int networkType) {
    ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        networkType, 0, true, NetworkInfo.State.CONNECTED));
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
  }

  /** The URI of a file of the test DASH content. */
  public static String content(String name) {
    return StartedApp.class.getResource("/dash/").toString().replace("file:/", "file:///") + name;
  }

  /** A JS object as the host hands it over: a map from alternating keys and values. */
  public static WritableNativeMap map(Object... keysAndValues) {
    WritableNativeMap map = new WritableNativeMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /** Records a completed download of this request in the app's download index. */
  public void storeCompleted(DownloadRequest request) throws IOException {
    ((WritableDownloadIndex) application.getDownloadIndex()).putDownload(new Download(request,
        Download.STATE_COMPLETED, 0, 0, 0, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE));
  }

  /** Payloads of the events of this name that reached the JS side, oldest first. */
  public List<Object> events(String name) {
    List<Object> payloads = new ArrayList<>();
    for (Map.Entry<String, Object> event : reactContext.getJSEvents()) {
      if (event.getKey().equals(name)) {
        payloads.add(event.getValue());
      }
    }
    return payloads;
  }

  /** Delivers the intents sent to SFDownloadService, creating it for the first, as Android does. */
  public void deliverServiceIntents() {
    Intent intent;
    while ((intent = shadowOf(application).getNextStartedService()) != null) {
      if (downloadService == null) {
        // media3 keeps one service helper per process, holding the manager of the app that first
        // started the service; each test starts a new app.
        ReflectionHelpers.<Map<?, ?>>getStaticField(DownloadService.class, "downloadManagerHelpers").clear();
        downloadService = Robolectric.buildService(SFDownloadService.class, intent).create();
      }
      downloadService.withIntent(intent).startCommand(0, ++startId);
    }
  }

  /** Runs the main looper, with the service's intents delivered, until the condition holds. */
  public void runUntil(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out");
      }
      deliverServiceIntents();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
  }
}
