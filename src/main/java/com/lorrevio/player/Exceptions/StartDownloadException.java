/*
 * Checked exception that wraps a cause plus a string type tag. The four TYPE_ constants are the
 * tag values declared here, but the constructor accepts any string.
 */
package com.lorrevio.player.Exceptions;

public class StartDownloadException extends Exception {
  public final String type;
  public static final String TYPE_INTERRUPTED = "INTERRUPTED";
  public static final String TYPE_PREPARE = "PREPARE";
  public static final String TYPE_DRM_LOAD = "DRM_LOAD";
  public static final String TYPE_DRM_SESSION = "DRM_SESSION";

  public StartDownloadException(String type, Throwable cause) {
    super(cause);
    this.type = type;
  }
}
