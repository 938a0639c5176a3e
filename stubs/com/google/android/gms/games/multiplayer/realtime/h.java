/*
 * Stand-in for Play Games' room status listener.
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface h {

    /** Peers invited. */
    void a(e room, List<String> participantIds);

    /** Peers declined. */
    void b(e room, List<String> participantIds);

    /** Peers joined. */
    void c(e room, List<String> participantIds);

    /** Peers left. */
    void d(e room, List<String> participantIds);

    /** Peers connected. */
    void e(e room, List<String> participantIds);

    /** Peers disconnected. */
    void f(e room, List<String> participantIds);

    /** Connected to the room. */
    void b(e room);

    /** Disconnected from the room. */
    void c(e room);

    /** Room connecting. */
    void d(e room);

    /** Room auto-matching. */
    void e(e room);

    /** Peer-to-peer link up. */
    void b(String participantId);

    /** Peer-to-peer link down. */
    void c(String participantId);
}
