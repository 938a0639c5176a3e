/*
 * Stand-in for Play Games' GamesStatusCodes: the status codes the in-process real-time rooms
 * report.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {

    /** Status of a message that reached its recipient. */
    public static final int STATUS_OK = 0;

    /** Status of a message that found no recipient in the room. */
    public static final int STATUS_REAL_TIME_MESSAGE_SEND_FAILED = 7001;

    private GamesStatusCodes() {
    }
}
