/*
 * Package-private enum naming four kinds of network connection state.
 */
package com.lorrevio.player.offline;

enum ConnectionState {
  Wifi,
  Cellular,
  None,
  Unknown,
}
