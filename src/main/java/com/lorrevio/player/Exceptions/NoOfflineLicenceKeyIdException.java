/*
 * Checked exception with no payload, optionally wrapping a cause.
 */
package com.lorrevio.player.Exceptions;

public class NoOfflineLicenceKeyIdException extends Exception {
  public NoOfflineLicenceKeyIdException() {}

  public NoOfflineLicenceKeyIdException(Throwable ex) {
    super(ex);
  }
}
