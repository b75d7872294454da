// Stand-in for the Mux stats SDK's CustomerData: the player, video, view and custom data together.
package com.mux.stats.sdk.core.model;

/**
 * Unlike Mux's class, only the player data can be read back here.
 */
public class CustomerData {
  private final CustomerPlayerData customerPlayerData;
  private final CustomerVideoData customerVideoData;
  private final CustomerViewData customerViewData;
  private CustomData customData = new CustomData();

  public CustomerData() {
    this(new CustomerPlayerData(), new CustomerVideoData(), new CustomerViewData());
  }

  public CustomerData(CustomerPlayerData playerData, CustomerVideoData videoData, CustomerViewData viewData) {
    this.customerPlayerData = playerData;
    this.customerVideoData = videoData;
    this.customerViewData = viewData;
  }

  public CustomerPlayerData getCustomerPlayerData() {
    return customerPlayerData;
  }

  public void setCustomData(CustomData customData) {
    this.customData = customData;
  }
}
