/*
 * Holds one title and optional message read from a JS map. The message is null when the "message"
 * key is absent, and then no big-text style is shown.
 */
package com.lorrevio.player.offline.notification;

import com.facebook.react.bridge.ReadableMap;

import java.io.Serializable;

public class NotificationText implements Serializable {
  private static final long serialVersionUID = 1L;
  public String title;
  public String message;

  NotificationText(ReadableMap notificationText) {
    this.title = notificationText.getString("title");
    this.message = notificationText.hasKey("message") ? notificationText.getString("message") : null;
  }
}
