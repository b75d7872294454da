/*
 * Checked exception that carries only a message string.
 */
package com.lorrevio.player.Exceptions;

public class DrmException extends Exception {
  public DrmException(String msg) {
    super(msg);
  }
}
