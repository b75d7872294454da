/*
 * Checked exception pairing a descriptive message with its cause.
 */
package com.lorrevio.player.Exceptions;

public class UpgradeActionFileException extends Exception {

  public UpgradeActionFileException(String message, Throwable cause) {
    super(message, cause);
  }
}
