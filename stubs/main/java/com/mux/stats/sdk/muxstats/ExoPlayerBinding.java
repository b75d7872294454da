// Stand-in for the Mux stats SDK's ExoPlayerBinding, which ties the monitor to an ExoPlayer.
package com.mux.stats.sdk.muxstats;

public class ExoPlayerBinding {}
