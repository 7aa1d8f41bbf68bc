/*
 * Holds the fixed text shown as the player's error message.
 */
package com.drarafen.library.sdk;

public class ErrorMessage {

    public static final String PLAYER_ERROR_MESSAGE = "Loading";

}
