/*
 * Reads the four per-state notification texts (in progress, completed, error, removing) from the
 * "notificationText" map inside the given JSON. It is Serializable with a fixed serialVersionUID,
 * so its stored form stays readable while the fields stay the same.
 */
package com.lorrevio.player.offline.notification;

import com.facebook.react.bridge.ReadableMap;

import java.io.Serializable;

public class NotificationTexts implements Serializable {

  private static final long serialVersionUID = 1L;
  public NotificationText inProgress;
  public NotificationText completed;
  public NotificationText error;
  public NotificationText removing;

  public NotificationTexts(ReadableMap json) {
    ReadableMap notificationText = json.getMap("notificationText");
    this.inProgress = new NotificationText(notificationText.getMap("inProgress"));
    this.completed = new NotificationText(notificationText.getMap("completed"));
    this.error = new NotificationText(notificationText.getMap("error"));
    this.removing = new NotificationText(notificationText.getMap("removing"));
  }
}
