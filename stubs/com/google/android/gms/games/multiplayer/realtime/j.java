/*
 * Stand-in for Play Games' room update listener.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface j {

    /** Room created. */
    void a(int statusCode, e room);

    /** Room connected (all participants in). */
    void b(int statusCode, e room);

    /** Room joined. */
    void c(int statusCode, e room);

    /** Room left. */
    void a(int statusCode, String roomId);
}
