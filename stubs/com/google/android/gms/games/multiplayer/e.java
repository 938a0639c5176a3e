/*
 * Stand-in for Play Games' invitation listener: a(invitation) received, a(id) removed.
 */
package com.google.android.gms.games.multiplayer;

public interface e {

    void a(a_2 invitation);

    void a(String invitationId);
}
