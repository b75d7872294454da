/*
 * Checked exception that only wraps an underlying cause throwable.
 */
package com.lorrevio.player.Exceptions;

public class ReadDownloadsException extends Exception {
  public ReadDownloadsException(Throwable ex) {
    super(ex);
  }
}
