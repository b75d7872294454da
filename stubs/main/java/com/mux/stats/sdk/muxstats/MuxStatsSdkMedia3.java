// Stand-in for the Mux stats SDK's media3 monitor. It keeps what it is given and sends nothing
// anywhere.
package com.mux.stats.sdk.muxstats;

import android.content.Context;
import android.view.View;

import androidx.media3.common.Player;

import com.mux.stats.sdk.core.model.CustomerData;

public class MuxStatsSdkMedia3<P extends Player> {
  private final String environmentKey;
  private final CustomerData customerData;
  private boolean released;

  public MuxStatsSdkMedia3(Context context, String environmentKey, CustomerData customerData, P player, View playerView, ExoPlayerBinding binding) {
    this.environmentKey = environmentKey;
    this.customerData = customerData;
  }

  public void setScreenSize(int width, int height) {}

  public void setPlayerView(View playerView) {}

  public String getEnvironmentKey() {
    return environmentKey;
  }

  public CustomerData getCustomerData() {
    return customerData;
  }

  public boolean isReleased() {
    return released;
  }

  public void release() {
    released = true;
  }
}
