/*
 * Attaches Mux stats monitoring to an ExoPlayer and its PlayerView. The monitor is built from the
 * environment key in the customer data and given the default display size and the video surface
 * view. release ends the monitoring and should be called when the player is discarded.
 */
package com.lorrevio.player.player;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;

import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.muxstats.ExoPlayerBinding;
import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3;

@UnstableApi
public class MuxPlayer {

  private final MuxStatsSdkMedia3 player;

  MuxPlayer(Context context, ExoPlayer player, androidx.media3.ui.PlayerView playerView, CustomerData customerData) {

    String environmentKey = customerData.getCustomerPlayerData().getEnvironmentKey();
    ExoPlayerBinding binding = new ExoPlayerBinding();

    this.player = new MuxStatsSdkMedia3<>(context, environmentKey,
      customerData,
      player,
      playerView,
      binding);

    // set screen size
    Point size = new Point();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // The display size in pixels is reported to the SDK as the screen size.
    wm.getDefaultDisplay().getSize(size);
    this.player.setScreenSize(size.x, size.y);

    // set player view
    this.player.setPlayerView(playerView.getVideoSurfaceView());
  }

  public void release() {
    player.release();
  }
}
