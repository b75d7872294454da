// Stand-in for the Mux stats SDK's CustomerViewData.
package com.mux.stats.sdk.core.model;

public class CustomerViewData extends BaseQueryData {
  public void setViewDrmType(String value) { put("view_drm_type", value); }
}
