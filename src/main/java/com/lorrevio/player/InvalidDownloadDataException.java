/*
 * Checked exception signalling that a download's stored request data could not be deserialized.
 */
package com.lorrevio.player;

public class InvalidDownloadDataException extends Exception {}
