/*
 * Integer stop reasons: NONE is zero and STOP is one.
 */
package com.lorrevio.player.offline;

public class StopReasons {
    public static final int STOP = 1;
    public static final int NONE = 0;
}
