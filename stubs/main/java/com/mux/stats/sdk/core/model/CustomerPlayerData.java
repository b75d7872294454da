// Stand-in for the Mux stats SDK's CustomerPlayerData.
package com.mux.stats.sdk.core.model;

/**
 * Unlike Mux's class, only the environment key has a getter here.
 */
public class CustomerPlayerData extends BaseQueryData {
  public void setEnvironmentKey(String value) { put("env_key", value); }
  public String getEnvironmentKey() { return (String) get("env_key"); }
  public void setPlayerName(String value) { put("player_name", value); }
  public void setPlayerVersion(String value) { put("player_version", value); }
  public void setPlayerInitTime(Long value) { put("player_init_time", value); }
  public void setViewerUserId(String value) { put("viewer_user_id", value); }
  public void setExperimentName(String value) { put("experiment_name", value); }
}
