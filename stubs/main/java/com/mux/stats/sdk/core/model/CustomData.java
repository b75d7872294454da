// Stand-in for the Mux stats SDK's CustomData.
package com.mux.stats.sdk.core.model;

/**
 * No getters here, unlike Mux's class; values are read back with BaseQueryData.get.
 */
public class CustomData extends BaseQueryData {
  public void setCustomData1(String value) { put("c1", value); }
  public void setCustomData2(String value) { put("c2", value); }
  public void setCustomData3(String value) { put("c3", value); }
  public void setCustomData4(String value) { put("c4", value); }
  public void setCustomData5(String value) { put("c5", value); }
  public void setCustomData6(String value) { put("c6", value); }
  public void setCustomData7(String value) { put("c7", value); }
  public void setCustomData8(String value) { put("c8", value); }
  public void setCustomData9(String value) { put("c9", value); }
  public void setCustomData10(String value) { put("c10", value); }
}
