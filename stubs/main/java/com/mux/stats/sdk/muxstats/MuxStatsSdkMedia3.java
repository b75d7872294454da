// Stand-in for the Mux stats SDK's media3 monitor. It keeps its environment key and whether it
// was released, and sends nothing anywhere.
package com.mux.stats.sdk.muxstats;

import android.content.Context;
import android.view.View;

import androidx.media3.common.Player;

import com.mux.stats.sdk.core.model.CustomerData;

public class MuxStatsSdkMedia3<P extends Player> {
  private final String environmentKey;
  private boolean released;

  public MuxStatsSdkMedia3(Context context, String environmentKey, CustomerData customerData, P player, View playerView, ExoPlayerBinding binding) {
    this.environmentKey = environmentKey;
  }

  public void setScreenSize(int width, int height) {}

  public void setPlayerView(View playerView) {}

  public String getEnvironmentKey() {
    return environmentKey;
  }

  public boolean isReleased() {
    return released;
  }

  public void release() {
    released = true;
  }
}
