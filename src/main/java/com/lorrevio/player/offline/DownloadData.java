/*
 * Serializable snapshot of the entitlement expiry, licence expiry and notification texts copied
 * from start parameters. toByteArray uses Java serialization through commons-lang3, so a non-null
 * NotificationTexts must itself be serializable for it to succeed.
 */
package com.lorrevio.player.offline;

import com.lorrevio.player.offline.notification.NotificationTexts;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class DownloadData implements Serializable {
  private static final long serialVersionUID = 1L;
  public final String entitlementExpires;
  public final String licenceExpires;
  public final NotificationTexts notificationTexts;

  DownloadData(DownloadStarter.StartParams startParams) {
    this.entitlementExpires = startParams.entitlementExpires;
    this.licenceExpires = startParams.licenceExpires;
    this.notificationTexts = startParams.notificationTexts;
  }

  byte[] toByteArray() {
    return SerializationUtils.serialize(this);
  }
}
