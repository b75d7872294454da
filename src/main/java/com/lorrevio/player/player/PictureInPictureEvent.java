/*
 * Event name strings sent when picture-in-picture starts and stops.
 */
package com.lorrevio.player.player;

public class PictureInPictureEvent {
    public static final String START = "PictureInPicture/Start";

    public static final String STOP = "PictureInPicture/Stop";

}
